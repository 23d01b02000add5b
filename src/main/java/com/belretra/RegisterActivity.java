/*
 * Collects a registration form and links an email and password credential to the Firebase user
 * already signed in, then saves the profile and opens the main screen. onCreate binds the views,
 * styles the labels, fills the gender spinner and preselects a stored country. The register button
 * runs every validator, and only if all pass does register link the credential. On success
 * onRegistered builds a User from the form and saves it through RegisterAccountManager; on failure
 * handleError turns the exception into a toast. The date picker fills mCalendar and the country
 * dialog fills mSelectedCountry, and both are read when saving; loading switches between the form
 * and a progress indicator.
 */
package com.belretra;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.fragments.CountrySelectDialog;
import com.belretra.fragments.SupportDatePickerDialog;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.managers.CountryManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.InputManager;
import com.belretra.managers.RegisterAccountManager;
import com.belretra.models.Country;
import com.belretra.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.draterix.utils.GlideApp;

import timber.log.Timber;

public class RegisterActivity extends BaseActivity implements OnCountrySelectListener {

    private FirebaseAuth mAuth;

    /**
     * Holds the picked birthdate. It starts at the moment the activity was created, so the picker
     * opens on today until a date is chosen. Its time of day is never reset.
     */
    private Calendar mCalendar;
    /**
     * Stays null until a country arrives from the stored preference or the dialog. validateCountry
     * checks it before register can run, and onRegistered relies on it being set.
     */
    private Country mSelectedCountry;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.register_content) View mRegisterContent;
    @BindView(R.id.register_intro)
    TextView mIntroText;
    @BindView(R.id.register_input_email)
    EditText mEmailInput;
    @BindView(R.id.register_input_name)
    EditText mNameInput;
    @BindView(R.id.register_input_birthday)
    EditText mBirthdayInput;
    @BindView(R.id.register_input_gender)
    Spinner mGenderInput;
    @BindView(R.id.register_input_phonenumber)
    EditText mPhoneNumberInput;
    @BindView(R.id.register_input_password)
    EditText mPasswordInput;
    @BindView(R.id.register_input_password_verify)
    EditText mVerifyPasswordInput;
    @BindView(R.id.register_label_email)
    TextView mEmailLabel;
    @BindView(R.id.register_label_name)
    TextView mNameLabel;
    @BindView(R.id.register_label_password)
    TextView mPasswordLabel;
    @BindView(R.id.register_label_password_verify)
    TextView mPasswordVerifyLabel;
    @BindView(R.id.register_label_country)
    TextView mCountryLabel;
    @BindView(R.id.register_country_name)
    TextView mCountryName;
    @BindView(R.id.register_country_image)
    ImageView mCountryImage;

    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        mAuth = FirebaseAuth.getInstance();
        mCalendar = Calendar.getInstance();

        setRequiredStarColor();
        setIntroText();
        setGenderSpinner();
        setToolbar();

        // A country saved earlier is applied through the same callback the dialog uses, so the
        // label, flag and mSelectedCountry stay consistent.
        Country country = CountryManager.getUserCountry(this);
        if(country != null) {
            onCountrySelected(country);
        }

        // Starts with the form visible and the progress indicator hidden.
        loading(false);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbarTitle.setText(R.string.register);
    }

    /**
     * The string resource must contain one '[' before one ']'; otherwise the indices go negative
     * and setSpan rejects them.
     */
    private void setIntroText() {
        String text = getString(R.string.register_anonymous_email_intro);
        // the text between [ and ] becomes a link back to the previous screen
        int start = text.indexOf('[');
        // The extra minus one accounts for the '[' that the next line removes. Example: "Go [back]
        // now" has '[' at 3 and ']' at 8, so after stripping, "back" spans 3 to 7 in "Go back
        // now".
        int end = text.indexOf(']') - 1;
        text = text.replace("[", "").replace("]", "");
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Closing this activity returns the user to whichever screen started it.
                finish();
            }
        };
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mIntroText.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mIntroText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setGenderSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.register_genders, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderInput.setAdapter(adapter);
    }

    /**
     * Recolors only the last character of each label, the required marker, with a fixed ARGB
     * color. Each label must be non-empty, or the start index becomes -1.
     */
    private void setRequiredStarColor() {
        SpannableString emailLabel = new SpannableString(mEmailLabel.getText());
        SpannableString nameLabel = new SpannableString(mNameLabel.getText());
        SpannableString passwordLabel = new SpannableString(mPasswordLabel.getText());
        SpannableString passwordVerifyLabel = new SpannableString(mPasswordVerifyLabel.getText());
        SpannableString countryLabel = new SpannableString(mCountryLabel.getText());

        emailLabel.setSpan(new ForegroundColorSpan(0xFFD3D3D3), emailLabel.length()-1, emailLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nameLabel.setSpan(new ForegroundColorSpan(0xFFD3D3D3), nameLabel.length()-1, nameLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        passwordLabel.setSpan(new ForegroundColorSpan(0xFFD3D3D3), passwordLabel.length()-1, passwordLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        passwordVerifyLabel.setSpan(new ForegroundColorSpan(0xFFD3D3D3), passwordVerifyLabel.length()-1, passwordVerifyLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        countryLabel.setSpan(new ForegroundColorSpan(0xFFD3D3D3), countryLabel.length()-1, countryLabel.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        mEmailLabel.setText(emailLabel);
        mNameLabel.setText(nameLabel);
        mCountryLabel.setText(countryLabel);
        mPasswordLabel.setText(passwordLabel);
        mPasswordVerifyLabel.setText(passwordVerifyLabel);
    }

    @OnClick(R.id.register_input_birthday) public void onBirthdayClick() {
        SupportDatePickerDialog dialog = new SupportDatePickerDialog(this, mDateSetListener,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        // The picker cannot go past the current time, so a birthdate can never lie in the future.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Each validator is called into its own variable before they are combined. This way none is
     * skipped by short-circuiting, and every invalid field shows its error on the same tap.
     */
    @OnClick(R.id.register_button) public void onRegisterClick() {
        boolean validName = InputManager.validateName(this, mNameInput);
        boolean validPassword = InputManager.validatePasswordEquals(this, mPasswordInput, mVerifyPasswordInput);
        boolean validEmail = InputManager.validateEmail(this, mEmailInput);
        boolean selectedCountry = InputManager.validateCountry(mCountryName, mSelectedCountry);

        if(validEmail && validPassword && validName && selectedCountry) {
            register(mEmailInput.getText().toString(), mPasswordInput.getText().toString());
        }
    }

    @OnClick(R.id.register_country_holder) public void onSelectCountryClicked() {
        CountrySelectDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Links the credential to the current user instead of creating a new account, so the user
     * keeps the same uid. The form is hidden until the task completes.
     */
    public void register(String email, String password) {
        Timber.d("registering account: %s", email);
        loading(true);
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        // Not scoped to the activity, which would drop the listener when the activity stops and
        // leave the profile unsaved. The form is restored only on failure; on success it stays
        // hidden while the profile is saved.
        mAuth.getCurrentUser().linkWithCredential(credential).addOnCompleteListener(task -> {
            Timber.d("registered user, success: %s", task.isSuccessful());
            if (!task.isSuccessful()) {
                loading(false);
                handleError(task.getException());
            } else {
                onRegistered(mAuth.getCurrentUser());
            }
        });
    }

    /**
     * Rethrows the exception so the catch clauses can dispatch on its type.
     * FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException, so it has
     * to be caught first. A null exception becomes a NullPointerException and falls through to the
     * generic message.
     */
    private void handleError(Exception exception) {
        try {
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

    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes MainActivity the only activity in a fresh task,
        // so Back cannot return to the registration screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void updateBirthDateLabel() {
        // For example, 5 March 1990 is shown as "05-03-1990".
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        mBirthdayInput.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Exactly one of the form and the progress indicator is visible at any time.
     */
    private void loading(boolean isLoading) {
        mRegisterContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCountrySelected(Country country) {
        // Switching to black changes the label from its placeholder look to a chosen value.
        mCountryName.setTextColor(Color.BLACK);
        mCountryName.setText(country.getName());
        GlideApp.with(this)
                .load(ImageStorageManager.getStorageReference("flags/" + country.getCode().toLowerCase(Locale.ROOT) + ".png"))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCountryImage);
        mSelectedCountry = country;
    }

    /**
     * Runs only after the credential was linked. Empty optional fields become null through input()
     * and are left unset on the User.
     */
    private void onRegistered(FirebaseUser currentUser) {
        User user = new User();
        String name = input(mNameInput);
        // Spinner position 0 maps to "male" and every other position to "female", so the order of
        // the gender array resource matters.
        String gender = mGenderInput.getSelectedItemPosition() == 0 ? "male" : "female";
        String phoneNumber = input(mPhoneNumberInput);

        user.setName(name);
        user.setGender(gender);
        // The birthday field has text only after the date listener wrote to it, so mCalendar is
        // stored only when the user actually picked a date.
        if(input(mBirthdayInput) != null) {
            user.setBirthdate(mCalendar.getTimeInMillis());
        }
        if(phoneNumber != null) {
            user.setPhoneNumber(phoneNumber);
        }
        user.setCountryId(mSelectedCountry.getKey());
        // The country is saved locally before the remote save, so it stays stored even if that
        // save fails.
        CountryManager.setUserCountry(this, mSelectedCountry);

        // The null argument is the profile picture URL, which email registration does not provide.
        // On error the form is shown again so the user can retry.
        RegisterAccountManager.onUserAnonymousRegistered(currentUser, user, null, (error, reference) -> {
            if(error != null) {
                loading(false);
                Toast.makeText(this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                Timber.e(error.toException(), "error while saving user: %s", error.getMessage());
            } else {
                nextActivity();
            }
        });
    }

    /**
     * Turns an empty field into null. Whitespace-only text is not empty, so it is kept as typed.
     */
    private String input(EditText editText) {
        String string = editText.getText().toString();
        if(string.isEmpty()) {
            string = null;
        }
        return string;
    }

    /**
     * DatePickerDialog reports monthOfYear zero-based, the same as Calendar.MONTH, so it is stored
     * unchanged. The field is initialized during construction, before onBirthdayClick can use it.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            (view, year, monthOfYear, dayOfMonth) -> {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthDateLabel();
            };
}
