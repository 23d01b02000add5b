/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

/**
 * What a user proves who they are with. It is checked only when used, as with the real service.
 */
public abstract class AuthCredential {

    /** "password", "phone" or "facebook.com". */
    final String mProvider;
    /** The e-mail address, the phone verification id or the Facebook access token. */
    final String mId;
    /** The password or the SMS code; null for Facebook. */
    final String mSecret;

    AuthCredential(String provider, String id, String secret) {
        mProvider = provider;
        mId = id;
        mSecret = secret;
    }
}
