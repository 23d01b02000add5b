/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Phone verification. There is no SMS gateway: each code is written to the log with tag "SMS" as
 * "SMS to <number>: <code>", where a host or a test reads it. Codes never complete on their own
 * (no SMS retriever), so onVerificationCompleted is not called.
 */
public class PhoneAuthProvider {

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken token) {
        }
    }

    // E.164: a plus and up to 15 digits, the first not zero.
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");

    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();
    private static final SecureRandom sRandom = new SecureRandom();
    // Verification id -> {phone number, code}; used from the main thread.
    private static final Map<String, String[]> sVerifications = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Sends a new code under a new verification id on every call, a resend included. The timeout
     * is not used: codes stay valid for the process.
     */
    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        // Spaces, dashes and brackets are formatting; the number is kept in E.164 form.
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()-]", "");
        if (!E164.matcher(number).matches()) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", sRandom.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        sVerifications.put(verificationId, new String[] {number, code});
        // android.util.Log rather than Timber, so the line has a fixed tag whether or not a tree
        // is planted.
        Log.i("SMS", "SMS to " + number + ": " + code);
        ForceResendingToken resendToken = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, resendToken));
    }

    /**
     * The phone number a credential proves, or an invalid-credentials failure for an unknown
     * verification id or a wrong code.
     */
    static String verifiedNumber(AuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] sent = sVerifications.get(credential.mId);
        if (sent == null) {
            throw new FirebaseAuthInvalidCredentialsException("The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent[1].equals(credential.mSecret)) {
            throw new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid.");
        }
        return sent[0];
    }

    static void clearVerifications() {
        sVerifications.clear();
    }
}
