/*
 * Converts a database snapshot into an instance of the given model class and copies the snapshot's
 * key onto it; null or missing snapshots yield null.
 */
package org.draterix.utils;

import com.google.firebase.database.DataSnapshot;

import org.draterix.models.FirebaseModel;

public class FirebaseHelper {
    public static <T extends FirebaseModel> T model(DataSnapshot snapshot, Class<T> clazz) {
        if (snapshot == null || !snapshot.exists()) return null;

        T model = snapshot.getValue(clazz);
        model.setKey(snapshot.getKey());
        return model;
    }
}
