/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), because that library is not
 * served and its bucket is on Google's servers; objects are files in a local folder. Called members only.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage sInstance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
