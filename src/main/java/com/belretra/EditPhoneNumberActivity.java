/*
 * Lets a signed-in user change the phone number on their account through SMS verification.
 * registerPhone builds an international number from the chosen country code and the input, then
 * starts verification. The callbacks either complete automatically, store a verification id and
 * resend token for verifyCode and resendCode, or report failure. Whichever path yields a
 * credential, signInWithPhoneAuthCredential applies it to the current user and copies the new
 * number into the user's database record. The views switch between a phone form, a code form, a
 * progress indicator and an error view, each step hiding one and showing the next.
 */
package com.belretra;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.belretra.fragments.CountryPhoneSelectDialog;
import com.belretra.interfaces.OnPhoneCountryClickListener;
import com.belretra.models.PhoneCountry;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class EditPhoneNumberActivity extends BaseActivity implements OnPhoneCountryClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.register_country_code)
    TextView mCountryCode;
    @BindView(R.id.register_phone_input)
    EditText mPhoneInput;
    @BindView(R.id.progress_indicator)
    View mProgressView;
    @BindView(R.id.register_enter_phone_view)
    View mEnterPhoneView;
    @BindView(R.id.register_phone_error)
    View mErrorView;
    @BindView(R.id.register_enter_code_view)
    View mEnterCodeView;
    @BindView(R.id.register_phone_code_input)
    EditText mCodeInput;

    /**
     * Selected country; set in onCreate from the device locale and replaced when the picker
     * reports a choice.
     */
    private PhoneCountry phoneCountry;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Set by onCodeSent and read by verifyCode to build the credential.
     */
    private String mVerificationId;
    /**
     * Token from onCodeSent, passed back on resend so the same verification sends a new SMS.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Full number last submitted, reused by resendCode.
     */
    private String mPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone_number);
        ButterKnife.bind(this);

        mProgressView.setVisibility(View.GONE);
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Called when verification finishes without the user typing a code, so it goes
                // straight to the update.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Timber.e(e, "verification failed");
                mProgressView.setVisibility(View.GONE);
                // Invalid credentials at this stage mean the number was rejected, so the phone
                // form returns with an error; other failures show the general error view.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    mEnterPhoneView.setVisibility(View.VISIBLE);
                    mPhoneInput.setError(getString(R.string.register_phone_number_invalid));
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                mVerificationId = verificationId;
                mResendToken = token;

                mProgressView.setVisibility(View.GONE);
                mEnterCodeView.setVisibility(View.VISIBLE);
            }
        };

        // Picks the country matching the device locale's region and otherwise falls back to the
        // first one returned; e.g. with region NL the loop stops at the entry whose locale country
        // is NL.
        String countryCode = Locale.getDefault().getCountry();
        for( PhoneCountry phoneCountry : CountryPhoneSelectDialog.getCountries(null) ) {
            if( this.phoneCountry == null ) {
                this.phoneCountry = phoneCountry;
            }
            if( phoneCountry.getLocale().getCountry().equals(countryCode) ) {
                this.phoneCountry = phoneCountry;
                break;
            }
        }

        mCountryCode.setText(this.phoneCountry.toString());
        setToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar(this.mToolbar);
        getSupportActionBar().setTitle(R.string.register_update_phonenumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.register_country_code)
    public void selectCountry() {
        CountryPhoneSelectDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onPhoneCountryClicked(PhoneCountry phoneCountry) {
        this.phoneCountry = phoneCountry;
        mCountryCode.setText(this.phoneCountry.toString());
    }

    @OnClick(R.id.register_phone_button)
    public void registerPhone() {

        String number = mPhoneInput.getText().toString();
        mPhoneInput.setError(null);

        // Only empty input is rejected here; other bad numbers fail in verification, whose failure
        // callback shows the same error.
        if( number.isEmpty() ) {
            mPhoneInput.setError(getString(R.string.register_phone_number_invalid));
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mEnterPhoneView.setVisibility(View.GONE);

        // The country code is prefixed with + and the typed digits appended unchanged, e.g. 31 and
        // 612345678 give +31612345678.
        this.mPhoneNumber = "+" + phoneCountry.getCountryCode() + number;

        startPhoneNumberVerification(this.mPhoneNumber);
    }

    @OnClick(R.id.register_phone_verify_code_button)
    public void verifyCode() {
        String code = mCodeInput.getText().toString();
        mCodeInput.setError(null);
        if( code.isEmpty() ) {
            mCodeInput.setError(getString(R.string.register_phone_code_invalid));
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mEnterCodeView.setVisibility(View.GONE);


        verifyPhoneNumberWithCode(mVerificationId, code);
    }

    @OnClick(R.id.register_phone_resend_code_button)
    public void resendCode(){
        mEnterCodeView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        resendVerificationCode(this.mPhoneNumber, mResendToken);
    }

    public void startPhoneNumberVerification(String phoneNumber) {
        // Sends the SMS with a 60-second timeout; results arrive on mCallbacks, bound to this
        // activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Same request as startPhoneNumberVerification plus the resend token from the last
        // onCodeSent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }
    public void verifyPhoneNumberWithCode(String verificationId, String code) {
        // Pairs the typed code with the stored verification id to build the credential.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }


    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // updatePhoneNumber changes the number on the existing account rather than signing in;
        // getCurrentUser must return a user, so this screen expects someone to be signed in. The
        // listener is not scoped to the activity, which would drop it when the activity stops.
        user.updatePhoneNumber(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Toast.makeText(this, R.string.register_phone_number_updated, Toast.LENGTH_LONG).show();

                HashMap<String, Object> userUpdates = new HashMap<>();
                // Copies the account's new number into users/<uid>/phone_number; the write is not
                // awaited before finish.
                userUpdates.put("users/" + user.getUid() + "/phone_number", user.getPhoneNumber());
                db().updateChildren(userUpdates);

                finish();
            } else {
                Timber.e(task.getException(), "sign in failed");
                mProgressView.setVisibility(View.GONE);

                // Invalid credentials here mean a wrong code, so the code form returns with an
                // error; other failures show the general error view.
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    mEnterCodeView.setVisibility(View.VISIBLE);
                    mCodeInput.setError(getString(R.string.register_phone_code_invalid));
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
