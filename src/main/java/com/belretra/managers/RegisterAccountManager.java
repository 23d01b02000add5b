/*
 * Writes a newly registered user's profile to the Realtime Database under users/<uid>.
 * onUserRegistered replaces the whole record with a filled-in User model.
 * onUserAnonymousRegistered instead patches selected fields of the existing record when an
 * anonymous account becomes a regular one.
 */
package com.belretra.managers;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.belretra.models.User;

import java.util.HashMap;

public class RegisterAccountManager {


    /**
     * Auth data wins for email, but a name already on the model is kept over the display name. A
     * Facebook photo URL also sets the facebook flag. setValue overwrites everything at
     * users/<uid>, and the listener receives the result of the write.
     */
    public static void onUserRegistered(FirebaseUser firebaseUser, User user, String facebookPhotoUrl, DatabaseReference.CompletionListener listener) {

        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference childRef = mDatabase.getReference().child("users");

        if (firebaseUser.getEmail() != null) user.setEmail(firebaseUser.getEmail());
        if (firebaseUser.isAnonymous()) user.setAnonymous(true);

        if (firebaseUser.getDisplayName() != null && user.getName() == null) user.setName(firebaseUser.getDisplayName());
        if (facebookPhotoUrl != null) {
            user.setPhotoUrl(facebookPhotoUrl);
            user.setFacebook(true);
        }

        user.setCreatedTimestamp();
        user.setUpdatedTimestamp();

        childRef.child(firebaseUser.getUid()).setValue(user, listener);
    }

    public static void onUserAnonymousRegistered(FirebaseUser firebaseUser, User user, String facebookPhotoUrl, DatabaseReference.CompletionListener completionListener) {
        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference ref = mDatabase.getReference();
        final String userPath = "users/" + firebaseUser.getUid() + "/";

        HashMap<String, Object> update = new HashMap<>();
        // updateChildren with full paths changes only these fields and leaves the rest of the
        // record in place. A null value, such as a missing email, removes that field.
        update.put(userPath + "anonymous", false);
        update.put(userPath + "email", firebaseUser.getEmail());
        update.put(userPath + "updated_at", ServerValue.TIMESTAMP);

        // Here the auth display name takes precedence over the model's name, the reverse of
        // onUserRegistered.
        if (firebaseUser.getDisplayName() != null) update.put(userPath + "name", firebaseUser.getDisplayName());
        else if (user != null) update.put(userPath + "name", user.getName());

        if (facebookPhotoUrl != null) update.put(userPath + "photo_url", facebookPhotoUrl);

        if (user != null){
            update.put(userPath + "gender", user.getGender());
            update.put(userPath + "country_id", user.getCountryId());
            // Birthdate is written only when positive and the phone number only when non-null, so
            // unset values do not clear stored ones.
            if (user.getBirthdate() > 0) update.put(userPath + "birthdate", user.getBirthdate());
            if (user.getPhoneNumber() != null) update.put(userPath + "phone_number", user.getPhoneNumber());
        }

        ref.updateChildren(update, completionListener);
    }
}
