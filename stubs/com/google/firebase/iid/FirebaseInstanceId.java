// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), because its push token is
// issued by Firebase's servers, which are not here; only the members the app calls.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out one token per process, made here in place of the server-issued one. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken = "stand-in-fcm-token:" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
