/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the in-memory service. Failed checks come back as failed Tasks, as from the server.
 */
public class FirebaseUser implements UserInfo {

    private final String mUid;
    String mEmail;
    String mPassword;
    String mPhoneNumber;
    String mFacebookKey;
    boolean mAnonymous;
    private final List<String> mProviders = new ArrayList<>();

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Only a Facebook profile would give a name, and there is no Facebook server here.
     */
    public String getDisplayName() {
        return null;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    /**
     * The user itself is the "firebase" provider; its sign-in methods are in getProviderData.
     */
    @Override
    public String getProviderId() {
        return "firebase";
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (String provider : mProviders) {
            data.add(() -> provider);
        }
        return data;
    }

    /**
     * Adds a sign-in method to this user, which keeps its uid, so a guest stops being anonymous.
     */
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        try {
            if ("password".equals(credential.mProvider)) {
                FirebaseAuth.checkNewEmail(credential.mId, this);
                FirebaseAuth.checkPassword(credential.mSecret);
                mPassword = credential.mSecret;
                setProviderKey("password", credential.mId);
            } else {
                String key = "phone".equals(credential.mProvider)
                        ? PhoneAuthProvider.verifiedNumber(credential) : credential.mId;
                FirebaseUser owner = FirebaseAuth.findUser(credential.mProvider, key);
                if (owner != null && owner != this) {
                    throw new FirebaseAuthUserCollisionException("This credential is already associated with a different user account.");
                }
                setProviderKey(credential.mProvider, key);
            }
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        mAnonymous = false;
        return Tasks.forResult(FirebaseAuth.result(this));
    }

    /**
     * Succeeds when the credential is valid and proves this user.
     */
    public Task<Void> reauthenticate(@NonNull AuthCredential credential) {
        try {
            if (FirebaseAuth.userFor(credential, false) != this) {
                throw new FirebaseAuthInvalidUserException("The supplied credentials do not correspond to the previously signed in user.");
            }
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(@NonNull String email) {
        try {
            FirebaseAuth.checkNewEmail(email, this);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        mEmail = email;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(@NonNull String password) {
        try {
            FirebaseAuth.checkPassword(password);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        mPassword = password;
        return Tasks.forResult(null);
    }

    public Task<Void> updatePhoneNumber(@NonNull PhoneAuthCredential credential) {
        try {
            String number = PhoneAuthProvider.verifiedNumber(credential);
            FirebaseUser owner = FirebaseAuth.findUser("phone", number);
            if (owner != null && owner != this) {
                throw new FirebaseAuthUserCollisionException("This credential is already associated with a different user account.");
            }
            setProviderKey("phone", number);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * The e-mail address, phone number or Facebook key by which a provider finds this user.
     */
    String getProviderKey(String provider) {
        switch (provider) {
            case "password":
                return mEmail;
            case "phone":
                return mPhoneNumber;
            default:
                return mFacebookKey;
        }
    }

    void setProviderKey(String provider, String key) {
        switch (provider) {
            case "password":
                mEmail = key;
                break;
            case "phone":
                mPhoneNumber = key;
                break;
            default:
                mFacebookKey = key;
                break;
        }
        if (!mProviders.contains(provider)) {
            mProviders.add(provider);
        }
    }
}
