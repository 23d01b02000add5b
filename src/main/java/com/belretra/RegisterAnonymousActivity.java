/*
 * Lets the Firebase user already signed in either link a Facebook login or go to the email
 * registration screen. Facebook's LoginButton reports to a CallbackManager, which receives
 * activity results through onActivityResult. A successful login passes its token to
 * handleFacebookAccessToken, which links the Facebook credential to the current user. onRegistered
 * then saves the account with a profile picture URL and opens the main screen. A failed link logs
 * out of Facebook and shows a toast.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.managers.RegisterAccountManager;

import timber.log.Timber;

public class RegisterAnonymousActivity extends BaseActivity {

    private FirebaseAuth mAuth;
    /**
     * Routes the Facebook login result back to the callback registered on mLoginButton. It only
     * works if onActivityResult forwards results to it.
     */
    CallbackManager mCallbackManager;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.register_anonymous_content)
    View mRegisterContent;

    @BindView(R.id.register_anonymous_facebook_button)
    LoginButton mLoginButton;

    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_anonymous);
        ButterKnife.bind(this);

        mAuth = FirebaseAuth.getInstance();
        mCallbackManager = CallbackManager.Factory.create();

        setToolbar();

        // Requests the email address and public profile from Facebook during login.
        mLoginButton.setReadPermissions("email", "public_profile");
        mLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Timber.d("logged successfully in with facebook");
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error only log. loading(true) has not run yet, so the form stays
                // visible for another try.
                Timber.d("cancelled login");
            }

            @Override
            public void onError(FacebookException exception) {
                Timber.e(exception, "error while logging in with facebook %s", exception.getMessage());
            }
        });

        loading(false);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbarTitle.setText(R.string.register);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback would never fire after the login screen
        // returns.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(2131362441) public void facebookLogin() {
        // Forwards the tap to the LoginButton, so its login flow and the callback registered in
        // onCreate handle it.
        mLoginButton.performClick();
    }

    @OnClick(R.id.register_anonymous_email_button) public void registerEmail() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void handleFacebookAccessToken(AccessToken token) {
        // The form stays hidden until linking and saving finish, or until a failure restores it.
        loading(true);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        // Links to the current user, so the account keeps its uid. Not scoped to the activity,
        // which would drop the listener when the activity stops.
        mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                loading(false);
                handleError(task.getException());
            } else {
                onRegistered(mAuth.getCurrentUser());
            }
        });
    }

    private void handleError(Exception exception) {
        // Logs out of Facebook first, so the next attempt starts a new Facebook login instead of
        // reusing the token that failed.
        LoginManager.getInstance().logOut();

        try {
            // Rethrows to dispatch on the type. The weak-password case comes before its
            // superclass, invalid credentials. A null exception falls through as a
            // NullPointerException to the generic message.
            throw exception;
        } catch (FirebaseAuthUserCollisionException e) {
            Toast.makeText(this, R.string.register_email_taken, Toast.LENGTH_SHORT).show();

        } catch (FirebaseAuthWeakPasswordException e) {
            Toast.makeText(this, R.string.register_weak_password, Toast.LENGTH_SHORT).show();

        } catch (FirebaseAuthInvalidCredentialsException e) {
            Toast.makeText(this, R.string.register_invalid_email, Toast.LENGTH_SHORT).show();

        } catch (FirebaseNetworkException e) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(this, R.string.register_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No User model is built here, so null is passed. The picture URL uses the Facebook user id at
     * 400 by 400 pixels, or is null when no Facebook token is current.
     */
    private void onRegistered(FirebaseUser currentUser) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String profilePictureUrl = accessToken == null ? null : String.format("https://graph.facebook.com/%s/picture?width=400&height=400", accessToken.getUserId());
        RegisterAccountManager.onUserAnonymousRegistered(currentUser, null, profilePictureUrl, (error, reference) -> {
            if(error != null) {
                loading(false);
                Toast.makeText(this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                Timber.e(error.toException(), "error while saving user: %s", error.getMessage());
            } else {
                nextActivity();
            }
        });
    }

    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Starts MainActivity in a new, cleared task so Back cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Exactly one of the content and the progress indicator is visible.
     */
    private void loading(boolean isLoading) {
        mRegisterContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
