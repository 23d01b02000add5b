/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

/**
 * No user for the e-mail address, or a credential of another user than the signed-in one.
 */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
