/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

/**
 * A wrong password or SMS code, or a malformed e-mail address or phone number.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
