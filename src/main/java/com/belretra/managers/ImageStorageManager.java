/*
 * Returns a Firebase Storage reference for a path under the default bucket's root.
 */
package com.belretra.managers;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ImageStorageManager {

    public static StorageReference getStorageReference(String path) {
        return FirebaseStorage.getInstance()
                .getReference()
                .child(path);

    }
}
