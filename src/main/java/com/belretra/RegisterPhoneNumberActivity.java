/*
 * Signs a user in with a phone number through Firebase phone auth, then routes them by whether a
 * users record exists. registerPhone builds the full number from the chosen country and starts
 * verification. The shared mCallbacks then either sign in directly, report a failure, or store the
 * verification id and resend token and show the code entry view. verifyCode and resendCode depend
 * on that stored state, so they only work after onCodeSent has run. A successful sign-in calls
 * fetchUser, which reads users/<uid> once and opens FinalizeAccountActivity for new users or
 * MainActivity otherwise, clearing the task.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belretra.fragments.CountryPhoneSelectDialog;
import com.belretra.interfaces.OnPhoneCountryClickListener;
import com.belretra.models.PhoneCountry;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RegisterPhoneNumberActivity extends BaseActivity implements OnPhoneCountryClickListener {

    @BindView(R.id.register_phone_code_input)   EditText mCodeInput;
    @BindView(R.id.register_phone_input)        EditText mPhoneInput;
    @BindView(R.id.register_country_code)       TextView mCountryCode;
    @BindView(R.id.register_phone_error)        View mErrorView;
    @BindView(R.id.register_enter_phone_view)   View mEnterPhoneView;
    @BindView(R.id.register_enter_code_view)    View mEnterCodeView;
    @BindView(R.id.progress_indicator)          View mProgressView;
    @BindView(R.id.toolbar)                     Toolbar mToolbar;

    /**
     * Full number in international form, kept for resending and passed on to
     * FinalizeAccountActivity.
     */
    private String mPhoneNumber;
    /**
     * Set by onCodeSent and paired with the typed code in verifyCode.
     */
    private String mVerificationId;

    private FirebaseAuth mAuth;
    /**
     * Also set by onCodeSent; resendVerificationCode skips the request while it is null.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Country whose dialling code prefixes the typed number; chosen in onCreate and replaced by
     * onPhoneCountryClicked.
     */
    private PhoneCountry phoneCountry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phonenumber);
        ButterKnife.bind(this);
        mAuth = FirebaseAuth.getInstance();
        // The progress view starts hidden, because the phone entry view is the first step.
        mProgressView.setVisibility(View.GONE);

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Timber.e(e, "verification failed");
                mProgressView.setVisibility(View.GONE);
                // An invalid-credentials error means the number was rejected, so the phone entry
                // step is shown again with an error; any other failure shows the generic error
                // view.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    mEnterPhoneView.setVisibility(View.VISIBLE);
                    mPhoneInput.setError(getString(R.string.register_phone_number_invalid));
                } else
                    mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                mVerificationId = verificationId;
                mResendToken = token;
                mProgressView.setVisibility(View.GONE);
                mEnterCodeView.setVisibility(View.VISIBLE);
            }
        };

        // Preselects the country matching the device locale's region, keeping the first listed
        // country as a fallback when none matches. For example, with a locale region of "DE" the
        // loop stops at the entry whose locale country is "DE".
        String countryCode = Locale.getDefault().getCountry();
        for (PhoneCountry country : CountryPhoneSelectDialog.getCountries(null)) {
            if (phoneCountry == null)
                phoneCountry = country;
            if (country.getLocale().getCountry().equals(countryCode)) {
                phoneCountry = country;
                break;
            }
        }
        mCountryCode.setText(phoneCountry.toString());
        setToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("ConstantConditions")
    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.register_phone_number);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.register_country_code)
    public void selectCountry() {
        // The chosen country comes back through onPhoneCountryClicked.
        CountryPhoneSelectDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onPhoneCountryClicked(PhoneCountry country) {
        phoneCountry = country;
        mCountryCode.setText(country.toString());
    }

    @OnClick(R.id.register_phone_button)
    public void registerPhone() {
        String phoneNumber = mPhoneInput.getText().toString();
        // Clears any earlier error before validating. Only empty input is rejected here; other bad
        // numbers are reported later by onVerificationFailed.
        mPhoneInput.setError(null);
        if(phoneNumber.isEmpty()) {
            mPhoneInput.setError(getString(R.string.register_phone_number_invalid));
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mEnterPhoneView.setVisibility(View.GONE);
        // If getCountryCode gives 44 and the input is 7000000000, the number becomes
        // +447000000000.
        mPhoneNumber = "+" + phoneCountry.getCountryCode() + phoneNumber;
        startPhoneNumberVerification(mPhoneNumber);
    }

    @OnClick(R.id.register_phone_verify_code_button)
    public void verifyCode() {
        String code = mCodeInput.getText().toString();
        mCodeInput.setError(null);
        if(code.isEmpty()) {
            mCodeInput.setError(getString(R.string.register_phone_code_invalid));
            return;
        }

        mProgressView.setVisibility(View.VISIBLE);
        mEnterCodeView.setVisibility(View.GONE);
        // mVerificationId comes from onCodeSent, which is also the only place that shows the code
        // view.
        verifyPhoneNumberWithCode(mVerificationId, code);
    }

    @OnClick(R.id.register_phone_resend_code_button)
    public void resendCode() {
        mEnterCodeView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);
        // Relies on mPhoneNumber from registerPhone and mResendToken from onCodeSent;
        // resendVerificationCode skips the request when either is null.
        resendVerificationCode(mPhoneNumber, mResendToken);
    }

    public void startPhoneNumberVerification(String phoneNumber) {
        // The code request times out after 60 seconds, and passing this activity ties the
        // callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60,
                TimeUnit.SECONDS,this, mCallbacks);
    }

    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // Both values exist only after a first code was sent; the token lets Firebase send a new
        // code for the same number.
        if(phoneNumber != null && token != null) {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber, 60, TimeUnit.SECONDS, this,  mCallbacks, token
            );
        }
    }

    public void verifyPhoneNumberWithCode(String verificationId, String code) {
       // Builds a credential from the verification id and the typed code, so the manual path and
       // onVerificationCompleted end in the same sign-in.
       signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationId, code));
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential phoneAuthCredential) {
        // Not scoped to the activity, which would drop the listener if the activity stops before
        // the task finishes and leave the progress view up for good.
        mAuth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser user = task.getResult().getUser();
                        fetchUser(user);
                    } else {
                        Timber.e(task.getException(), "sign in failed");
                        mProgressView.setVisibility(View.GONE);
                        // An invalid credential at this stage means a wrong code, so the code step
                        // reappears with an error.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            mEnterCodeView.setVisibility(View.VISIBLE);
                            mCodeInput.setError(getString(R.string.register_phone_code_invalid));
                        } else
                            mErrorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void fetchUser(final FirebaseUser user) {
        db("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // No record under users/<uid> means a first sign-in, so the account still needs
                // finalizing and that screen receives the phone number.
                if(!dataSnapshot.exists()) {
                    Intent intent = new Intent(RegisterPhoneNumberActivity.this, FinalizeAccountActivity.class);
                    intent.putExtra("phone_number", mPhoneNumber);
                    // Clearing the task removes the registration screens from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(RegisterPhoneNumberActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed read leaves no next screen, so the error view replaces the spinner.
                mProgressView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
