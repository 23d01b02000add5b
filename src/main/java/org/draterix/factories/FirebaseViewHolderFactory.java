/*
 * Holder factory for Firebase-backed lists: subclasses turn each raw DataSnapshot into a
 * FirebaseModel, and model() hands typed conversion to FirebaseHelper.
 */
package org.draterix.factories;

import com.google.firebase.database.DataSnapshot;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;

public abstract class FirebaseViewHolderFactory extends ViewHolderFactory<FirebaseModel> {
    public abstract FirebaseModel getModel(DataSnapshot ds);

    public <T extends FirebaseModel> T model(DataSnapshot ds, Class<T> clazz) {
        return FirebaseHelper.model(ds, clazz);
    }
}
