/*
 * Re-checks the signed-in user's current phone number by SMS before opening
 * EditPhoneNumberActivity. onCreate reads the number, builds the verification callbacks and starts
 * verification. Both paths end in reauthenticate: automatic verification through
 * onVerificationCompleted, or a typed code through verifyCode and verifyPhoneNumberWithCode.
 * onCodeSent stores the verification id and resend token that verifyCode and resendCode later use.
 * The progress, code-entry and error views are switched by every step.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import org.draterix.utils.Helper;

import timber.log.Timber;

public class ReauthenticatePhoneNumberActivity extends BaseActivity {

    @BindView(R.id.toolbar)  Toolbar mToolbar;

    @BindView(R.id.progress_indicator)  View mProgressView;
    @BindView(R.id.register_phone_error) View mErrorView;
    @BindView(R.id.register_enter_code_view) View mEnterCodeView;
    @BindView(R.id.register_phone_code_input) EditText mCodeInput;

    /**
     * Shared by the first request and by resends, so both report into the same view switches.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Null until onCodeSent runs; resendCode passes whatever is held at that moment.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    private String mPhoneNumber;

    /**
     * Set only by onCodeSent; verifyCode uses it whether or not a code has been sent yet.
     */
    private String mVerificationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reauthenticate_phone_number);
        ButterKnife.bind(this);

        // Needs a signed-in user: getCurrentUser returns null when there is none, and this call
        // would then throw.
        mPhoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();

        mProgressView.setVisibility(View.GONE);

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                reauthenticate(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Timber.e(e, "verification failed");
                mProgressView.setVisibility(View.GONE);
                // Invalid credentials bring back code entry so the user can try again; any other
                // failure shows the general error view.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    mEnterCodeView.setVisibility(View.VISIBLE);
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // Kept so that a typed code can later be paired with this id to form a credential.
                mVerificationId = verificationId;
                mResendToken = token;

                mProgressView.setVisibility(View.GONE);
                mEnterCodeView.setVisibility(View.VISIBLE);
            }
        };

        setToolbar();
        // Must run after mCallbacks is assigned, because the callbacks are handed to
        // verifyPhoneNumber.
        startPhoneNumberVerification(mPhoneNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.register_phone_verify_code_button)
    public void verifyCode() {
        String code = mCodeInput.getText().toString();
        mCodeInput.setError(null);

        // An empty code is rejected locally and no credential is built.
        if (code.isEmpty()) {
            mCodeInput.setError(getString(R.string.register_phone_code_invalid));
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mEnterCodeView.setVisibility(View.GONE);
        verifyPhoneNumberWithCode(mVerificationId, code);
    }

    @OnClick(R.id.register_phone_resend_code_button)
    public void resendCode() {
        mEnterCodeView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        resendVerificationCode(mPhoneNumber, mResendToken);
    }

    public void startPhoneNumberVerification(String phoneNumber) {
        // Waits up to 60 seconds for an automatic verification; the activity argument ties the
        // callbacks to this activity's lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
    }

    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Same request as the first one, but carries the token from the last onCodeSent to ask for
        // the code again.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    public void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Only builds the credential locally; the code is checked when reauthenticate sends it.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        reauthenticate(credential);
    }

    /**
     * On success the user moves on to editing the number and this screen closes. On failure the
     * code view or error view is shown in place of the progress view. The listener is not scoped
     * to the activity, which would drop it when the activity stops.
     */
    private void reauthenticate(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().getCurrentUser().reauthenticate(credential)
                .addOnCompleteListener(task -> {
                    // A user who backed out meanwhile is not taken on to the edit screen.
                    if (!Helper.isValidContext(this)) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        startActivity(new Intent(this, EditPhoneNumberActivity.class));
                        finish();
                    } else {
                        Timber.e(task.getException(), "sign in failed");
                        mProgressView.setVisibility(View.GONE);
                        // A wrong code reopens code entry and marks the input with the
                        // invalid-code message.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            mEnterCodeView.setVisibility(View.VISIBLE);
                            mCodeInput.setError(getString(R.string.register_phone_code_invalid));
                        } else {
                            mErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present here.
        getSupportActionBar().setTitle(R.string.register_update_phonenumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
