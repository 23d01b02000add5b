// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; an in-memory tree per process with only the members the app calls.
package com.google.firebase.database;

import java.util.Collections;

import backend.Backend;

public class FirebaseDatabase {
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();
    /** The real back end is always there: its stand-in starts with the database, and again after a reset. */
    private static boolean sBackendStarted;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (!sBackendStarted) {
            sBackendStarted = true;
            Backend.start(sInstance);
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** For tests sharing one JVM: clears the tree and drops every listener. */
    public static void resetForTests() {
        Repo.reset();
        synchronized (FirebaseDatabase.class) {
            sBackendStarted = false;
        }
    }
}
