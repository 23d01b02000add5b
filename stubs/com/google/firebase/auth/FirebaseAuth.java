/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), because that library is not served
 * and its sign-in service needs Google's servers; users are kept in memory. Called members only.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The sign-in service. Its state is static, one per process like the real signed-in state, and is
 * used from the main thread. Results are completed Tasks, so their listeners still run posted on
 * the main looper, as the real ones do.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private static final List<FirebaseUser> sUsers = new ArrayList<>();
    private static final List<AuthStateListener> sListeners = new CopyOnWriteArrayList<>();
    // Read from background threads too (device registration, image loads).
    private static volatile FirebaseUser sCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /**
     * Tests share one JVM: signs out and forgets every user, pending SMS code and listener, without
     * calling the listeners.
     */
    public static void resetForTests() {
        sCurrentUser = null;
        sUsers.clear();
        sListeners.clear();
        PhoneAuthProvider.clearVerifications();
    }

    public FirebaseUser getCurrentUser() {
        return sCurrentUser;
    }

    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        sListeners.add(listener);
        // The real service tells a new listener the current state at once.
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        sListeners.remove(listener);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            checkNewEmail(email, null);
            checkPassword(password);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        FirebaseUser user = newUser();
        user.mPassword = password;
        user.setProviderKey("password", email);
        return signedIn(user);
    }

    /**
     * A phone or Facebook credential signs in the user that has it, else makes a new user; an
     * e-mail credential needs an existing user.
     */
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        try {
            return signedIn(userFor(credential, true));
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user = newUser();
        user.mAnonymous = true;
        return signedIn(user);
    }

    public void signOut() {
        sCurrentUser = null;
        notifyListeners();
    }

    /**
     * There is no mail server: the mail is only logged, like the SMS codes.
     */
    public Task<Void> sendPasswordResetEmail(@NonNull String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (findUser("password", email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        Timber.i("Password reset mail to %s", email);
        return Tasks.forResult(null);
    }

    /**
     * The user a credential proves, after checking it. With create, an unknown phone number or
     * Facebook account gets a new user; without it, null is returned for them.
     */
    static FirebaseUser userFor(AuthCredential credential, boolean create) throws FirebaseAuthException {
        if ("password".equals(credential.mProvider)) {
            if (!isEmail(credential.mId)) {
                throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
            }
            FirebaseUser user = findUser("password", credential.mId);
            if (user == null) {
                throw new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier.");
            }
            if (user.mPassword == null || !user.mPassword.equals(credential.mSecret)) {
                throw new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.");
            }
            return user;
        }
        String key = "phone".equals(credential.mProvider)
                ? PhoneAuthProvider.verifiedNumber(credential) : credential.mId;
        FirebaseUser user = findUser(credential.mProvider, key);
        if (user == null && create) {
            user = newUser();
            user.setProviderKey(credential.mProvider, key);
        }
        return user;
    }

    /**
     * The user with that e-mail address (any case), phone number or Facebook key, or null.
     */
    static FirebaseUser findUser(String provider, String key) {
        for (FirebaseUser user : sUsers) {
            String own = user.getProviderKey(provider);
            if (own != null && ("password".equals(provider) ? own.equalsIgnoreCase(key) : own.equals(key))) {
                return user;
            }
        }
        return null;
    }

    /**
     * Throws unless the e-mail address is well formed and no other user than self has it.
     */
    static void checkNewEmail(String email, FirebaseUser self) throws FirebaseAuthException {
        if (!isEmail(email)) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
        FirebaseUser owner = findUser("password", email);
        if (owner != null && owner != self) {
            throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    private static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static FirebaseUser newUser() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        sUsers.add(user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        sCurrentUser = user;
        notifyListeners();
        return Tasks.forResult(result(user));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : sListeners) {
            post(listener);
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A listener removed before its turn (an activity that stopped) is not called.
            if (sListeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
