/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

/**
 * A verification id paired with the code the user typed; PhoneAuthProvider checks the pair on use.
 */
public class PhoneAuthCredential extends AuthCredential {

    PhoneAuthCredential(String verificationId, String code) {
        super("phone", verificationId, code);
    }
}
