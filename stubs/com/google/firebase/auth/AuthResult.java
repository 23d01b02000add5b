/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
