/*
 * Lets the signed-in user edit their profile: name, email, password, gender, birthdate, country,
 * phone number, licence plate and photo. onCreate reads the Firebase auth user and hides rows that
 * do not apply to Facebook or phone sign-ins, then populateFields loads the database record into
 * mDbUser and the inputs. Saving runs as a chain: updateProfile, then startProfileUpdate
 * (re-authentication plus email and password changes when needed), then checkUpdateLicense (plate
 * availability check), then updateProfileDatabase (one multi-path write). Photos go from the
 * gallery through a square oval cropper, are uploaded to Firebase Storage, and their download URL
 * is written to the record.
 */
package com.belretra;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.belretra.api.BelretraAPI;
import com.belretra.fragments.CountrySelectDialog;
import com.belretra.fragments.SupportDatePickerDialog;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.managers.CountryManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Country;
import com.belretra.models.LicensePlateAvailable;
import com.belretra.models.User;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.draterix.factories.NetworkFactory;
import org.draterix.retrofit.ICallback;
import org.draterix.utils.GlideApp;

import retrofit2.Response;

import timber.log.Timber;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

public class EditProfileActivity extends BaseActivity implements OnCountrySelectListener {

    /**
     * Request code for the gallery pick, which tells that result apart from the cropper's own
     * request code in onActivityResult.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 52;

    /**
     * Form container that is hidden while mProgressIndicator is shown during a save and shown
     * again when the save finishes or fails.
     */
    @BindView(R.id.profile_edit_content)
    View mContent;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    @BindView(R.id.profile_edit_input_name)
    EditText mNameInput;
    @BindView(R.id.profile_edit_input_email)
    EditText mEmailInput;
    @BindView(R.id.profile_edit_input_cur_password)
    EditText mCurrentPasswordInput;
    @BindView(R.id.profile_edit_input_password)
    EditText mNewPasswordInput;
    @BindView(R.id.profile_edit_input_password_verify)
    EditText mNewPasswordVerifyInput;
    @BindView(R.id.profile_editinput_gender)
    Spinner mGenderInput;
    @BindView(R.id.profile_edit_input_birthday)
    EditText mBirthdateInput;
    @BindView(R.id.profile_edit_input_phonenumber)
    EditText mPhoneNumberInput;
    @BindView(R.id.profile_edit_input_license_plate)
    EditText mLicensePlateInput;
    @BindView(R.id.profile_edit_photo)
    ImageView mProfileImage;
    @BindView(R.id.profile_edit_country_image)
    ImageView mCountryImage;
    @BindView(R.id.profile_edit_country_name)
    TextView mCountryName;

    @BindView(R.id.profile_edit_name)
    View mNameEdit;
    @BindView(R.id.profile_edit_email)
    View mEmailEdit;
    @BindView(R.id.profile_edit_birthdate)
    View mBirthdateEdit;
    @BindView(R.id.profile_edit_gender)
    View mGenderEdit;
    @BindView(R.id.profile_edit_country)
    View mCountryEdit;
    @BindView(R.id.profile_edit_phone)
    View mPhoneEdit;
    @BindView(R.id.profile_edit_photo_holder)
    View mPhotoEdit;
    @BindView(R.id.profile_edit_current_password)
    View mCurPasswordEdit;
    @BindView(R.id.profile_edit_new_password)
    View mNewPasswordEdit;
    @BindView(R.id.profile_edit_new_password_verify)
    View mNewPasswordVerifyEdit;
    /**
     * Country written as country_id on save; onCreate sets it from CountryManager and the country
     * dialog replaces it through onCountrySelected.
     */
    private Country mSelectedCountry;

    /**
     * Birthdate being edited, shared by the loader, the date picker, the label and the save; until
     * a birthdate is loaded or picked it holds the current time.
     */
    private Calendar mCalendar;

    private FirebaseUser mUser;
    /**
     * Database copy of the user, null until populateFields receives an existing record;
     * updateProfile does nothing while it is null.
     */
    private User mDbUser;
    /**
     * Both provider flags are computed once in onCreate and decide which rows are shown and which
     * save steps run; an account linked to both providers sets both.
     */
    private boolean mFacebookUser;
    private boolean mPhoneUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);

        setToolbar();

        // The indicator starts hidden and is only shown while a save is in progress.
        mProgressIndicator.setVisibility(View.GONE);
        mCalendar = Calendar.getInstance();

        mUser = FirebaseAuth.getInstance().getCurrentUser();
        mFacebookUser = isFacebookUser();
        mPhoneUser = isPhoneUser();

        // Facebook accounts cannot edit name, email, password or photo here, so those rows are
        // removed from the layout.
        if (mFacebookUser) {
            mEmailEdit.setVisibility(View.GONE);
            mNameEdit.setVisibility(View.GONE);
            mCurPasswordEdit.setVisibility(View.GONE);
            mNewPasswordEdit.setVisibility(View.GONE);
            mNewPasswordVerifyEdit.setVisibility(View.GONE);
            mPhotoEdit.setVisibility(View.GONE);
        }

        // Phone accounts have no password, and their number comes from the phone sign-in, so the
        // password rows and the phone row are hidden.
        if (mPhoneUser) {
            mCurPasswordEdit.setVisibility(View.GONE);
            mNewPasswordEdit.setVisibility(View.GONE);
            mNewPasswordVerifyEdit.setVisibility(View.GONE);
            mPhoneEdit.setVisibility(View.GONE);
        }

        // The record loads asynchronously; the country below is applied at once, without waiting
        // for the record to arrive.
        populateFields();
        onCountrySelected(CountryManager.getUserCountry(this));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("on activity result");
        // First step of the photo flow: the picked image goes to the cropper with a fixed 1:1
        // ratio and an oval crop shape. The output file sits in app-private storage and is named
        // from the uid and current time, such as "abc_1700000000000_pf.jpg", so repeated crops do
        // not share one file.
        if (requestCode == EditProfileActivity.PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            final Uri resultUri = Uri.fromFile(new File(getFilesDir(), mUser.getUid() + "_" + System.currentTimeMillis() + "_pf.jpg"));
            final CropImage.ActivityBuilder cropBuilder = CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(resultUri).setFixAspectRatio(true)
                    .setAspectRatio(1, 1).setCropShape(CropImageView.CropShape.OVAL);
            cropBuilder.start(this);
        }
        // Second step: the cropped file is shown at once from its local URI while the upload to
        // storage runs.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            GlideApp.with(this)
                    .load(result.getUri())
                    .placeholder(R.drawable.person_placeholder)
                    .circleCrop()
                    .transition(withCrossFade())
                    .into(mProfileImage);
            uploadImage(result.getUri());
        }
    }

    private void uploadImage(final Uri uri) {
        // The storage object path is fixed per user, so each upload replaces the previous profile
        // image at that path.
        final StorageReference photoRef = FirebaseStorage.getInstance().
                getReference().child("users/" + mUser.getUid() + "/profile_image.jpg");
        photoRef.putFile(uri)
                .addOnFailureListener(e -> Toast.makeText(EditProfileActivity.this, R.string.profile_edit_upload_photo_failed, Toast.LENGTH_LONG).show())
                .addOnSuccessListener(taskSnapshot -> photoRef.getDownloadUrl().addOnSuccessListener(downloadUri -> {

                    String downloadUrl = downloadUri.toString();

                    Map<String, Object> update = new HashMap<>();
                    String path = "users/" + mUser.getUid() + "/";

                    update.put(path + "photo_url", downloadUrl);

                    // Only failures are reported; on success the image shown after cropping stays
                    // as it is.
                    db().updateChildren(update, (databaseError, databaseReference) -> {
                        if (databaseError != null) {
                            Toast.makeText(this, R.string.profile_edit_upload_photo_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                }));
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_edit);
    }

    private void populateFields() {
        // Reads the record once, with no live listener, so later changes in the database do not
        // refresh the form.
        db("users")
                .child(mUser.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        // With no record, mDbUser stays null and the save button has no effect.
                        if (!dataSnapshot.exists()) {
                            return;
                        }
                        mDbUser = model(dataSnapshot, User.class);
                        // The spinner is set up here, not in onCreate, because the preselected
                        // entry depends on the loaded gender.
                        setGenderSpinner();
                        if (!mFacebookUser) {
                            mNameInput.setText(mDbUser.getName());
                            mEmailInput.setText(mDbUser.getEmail());
                        }
                        // A birthdate of 0 or less counts as unset; the field then stays empty,
                        // and the save then skips the birthdate.
                        if (mDbUser.getBirthdate() > 0) {
                            mCalendar.setTimeInMillis(mDbUser.getBirthdate());
                            updateBirthDateLabel();
                        }
                        if (mDbUser.getPhoneNumber() != null) {
                            mPhoneNumberInput.setText(mDbUser.getPhoneNumber());
                        }
                        if (mDbUser.getLicensePlate() != null) {
                            mLicensePlateInput.setText(mDbUser.getLicensePlate());
                        }

                        GlideApp.with(EditProfileActivity.this)
                                .load(mDbUser.getPhotoUrl())
                                .placeholder(R.drawable.person_placeholder)
                                .circleCrop()
                                .transition(withCrossFade())
                                .into(mProfileImage);
                    }

                    @Override
                    public void onCancelled(@NonNull final DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void onCountrySelected(final Country country) {
        // Text colour is set explicitly so the chosen country shows in black.
        mCountryName.setTextColor(Color.BLACK);
        mCountryName.setText(country.getCountryName());

        // The flag file is found from the lowercased country code, for example code "DE" gives
        // "flags/de.png"; Locale.ROOT keeps lowercasing the same whatever the device language.
        GlideApp.with(this)
                .load(ImageStorageManager.getStorageReference("flags/" + country.getCode().toLowerCase(Locale.ROOT) + ".png"))
                .transition(withCrossFade())
                .into(mCountryImage);
        mSelectedCountry = country;
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so the values pass straight through;
     * hour and minute already in mCalendar stay as they were.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateBirthDateLabel();
        }
    };

    /**
     * Shows the date as day-month-year, for example 5 March 1990 becomes "05-03-1990". A non-empty
     * label is what makes updateProfileDatabase save the birthdate.
     */
    private void updateBirthDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        mBirthdateInput.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Opens the picker at the date in mCalendar and caps it at now, so a future birthdate cannot
     * be chosen.
     */
    @OnClick(R.id.profile_edit_birthdate)
    public void onBirthdayClick() {
        DatePickerDialog datePickerDialog = new SupportDatePickerDialog(this, mDateSetListener,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @OnClick(R.id.profile_edit_photo_holder)
    public void onPhotoEditClick() {
        // Any app that returns image content can answer; the result arrives in onActivityResult
        // under PICK_IMAGE_REQUEST_CODE.
        final Intent galleryintent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryintent.setType("image/*");
        startActivityForResult(galleryintent, EditProfileActivity.PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Assumes the genders array lists the male entry at position 0 and the female entry at
     * position 1; updateProfileDatabase relies on the same order when it maps the selection back
     * to "male" or "female".
     */
    private void setGenderSpinner() {
        final ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.register_genders, android.R.layout.simple_spinner_item);

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderInput.setAdapter(genderAdapter);

        // Any stored value other than "female" (in any letter case), or none, leaves the first
        // entry selected.
        if (mDbUser.getGender() != null) {
            if (mDbUser.getGender().equalsIgnoreCase("female")) {
                mGenderInput.setSelection(1);
            }
        }

    }

    @OnClick(R.id.profile_edit_country)
    public void onSelectCountryClicked() {
        CountrySelectDialog.newInstance().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Starts the save chain; it does nothing until both the auth user and the database record
     * exist. Errors left from an earlier attempt are cleared first.
     */
    @OnClick(R.id.profile_edit_update_profile)
    public void updateProfile() {
        if (mUser == null || mDbUser == null) {
            return;
        }

        mEmailInput.setError(null);
        mLicensePlateInput.setError(null);

        startProfileUpdate();
    }


    /**
     * Last check before writing: a non-empty plate that differs from the stored one is checked
     * against the API. If taken, the form is shown again with the error; if the call fails, the
     * save goes ahead anyway.
     */
    private void checkUpdateLicense() {
        String licensePlate = getLicensePlateInput();

        mProgressIndicator.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);

        // The normalized value is compared, so "ab-12" against a stored "AB12" counts as unchanged
        // and needs no network call.
        if (!licensePlate.isEmpty() && !licensePlate.equals(mDbUser.getLicensePlate())) {
            NetworkFactory.createService(BelretraAPI.class, environments.EnvironmentConstants.API_URL)
                    .licensePlateAvailable(licensePlate)
                    .enqueue(new ICallback<LicensePlateAvailable>() {
                        @Override
                        public void onResponse(final LicensePlateAvailable licensePlateAvailable) {
                            if (!licensePlateAvailable.isAvailable()) {
                                mLicensePlateInput.setError(getString(R.string.profile_edit_license_taken));
                                mLicensePlateInput.requestFocus();
                                mProgressIndicator.setVisibility(View.GONE);
                                mContent.setVisibility(View.VISIBLE);
                                return;
                            }

                            updateProfileDatabase();
                        }

                        @Override
                        public void onFailure(final Response<LicensePlateAvailable> response, final Throwable t, final boolean connected) {
                            updateProfileDatabase();
                        }
                    });
        } else {
            updateProfileDatabase();
        }
    }

    /**
     * Facebook and phone accounts skip email and password handling and go straight to the licence
     * check. For other accounts, an email change or a new password needs the current password. A
     * new password must also match its confirmation and be at least 6 characters, for example
     * "abc12" is rejected. Validation stops at the first failed rule and focuses that field.
     */
    private void startProfileUpdate() {
        if (mFacebookUser || mPhoneUser) {
            mProgressIndicator.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            checkUpdateLicense();
            return;
        }

        String email = mEmailInput.getText().toString();
        String currentPassword = mCurrentPasswordInput.getText().toString();
        String newPassword = mNewPasswordInput.getText().toString();
        String newPasswordVerify = mNewPasswordVerifyInput.getText().toString();
        boolean emailUpdated = false;
        boolean passwordUpdated = false;

        // An empty email field is not treated as a change, so the auth email is only updated for a
        // non-empty, different value.
        if (!email.isEmpty() && !mDbUser.getEmail().equals(email)) {
            if (currentPassword.isEmpty()) {
                mCurrentPasswordInput.setError(getString(R.string.profile_edit_enter_current_password));
                mCurrentPasswordInput.requestFocus();
                return;
            }
            emailUpdated = true;
        }

        if (!newPassword.isEmpty()) {
            if (currentPassword.isEmpty()) {
                mCurrentPasswordInput.setError(getString(R.string.profile_edit_enter_current_password));
                mCurrentPasswordInput.requestFocus();
                return;
            }
            if (!newPassword.equals(newPasswordVerify)) {
                mNewPasswordVerifyInput.setError(getString(R.string.register_password_mismatch));
                mNewPasswordVerifyInput.requestFocus();
                return;
            }
            if (newPassword.length() < 6) {
                mNewPasswordVerifyInput.setError(getString(R.string.register_weak_password));
                mNewPasswordVerifyInput.requestFocus();
                return;
            }
            passwordUpdated = true;
        }

        // With no credential change there is nothing to re-authenticate, so the profile fields are
        // saved directly.
        if (!emailUpdated && !passwordUpdated) {
            mProgressIndicator.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            checkUpdateLicense();
            return;
        }

        mProgressIndicator.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);

        // Copies are taken because the listener lambdas below may only capture effectively final
        // locals.
        boolean finalEmailUpdated = emailUpdated;
        boolean finalPasswordUpdated = passwordUpdated;
        // Re-authenticating with the current email and the typed password comes first because
        // Firebase rejects email and password changes on a session that has not signed in
        // recently.
        mUser.reauthenticate(EmailAuthProvider.getCredential(mUser.getEmail(), currentPassword))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        if (finalEmailUpdated && finalPasswordUpdated) {
                            // When both change, the email goes first and the password only after
                            // it succeeds; if the password step then fails, the new email stays in
                            // effect in auth and in mDbUser.
                            mUser.updateEmail(email).addOnCompleteListener(emailTask -> {
                                if (emailTask.isSuccessful()) {
                                    mDbUser.setEmail(email);
                                    mUser.updatePassword(newPassword).addOnCompleteListener(passwordTask -> {
                                        if (passwordTask.isSuccessful()) {
                                            // Password fields are cleared only after the password
                                            // change succeeds, so a failed attempt leaves them for
                                            // the user to correct.
                                            mNewPasswordInput.setText("");
                                            mNewPasswordVerifyInput.setText("");
                                            mCurrentPasswordInput.setText("");
                                            checkUpdateLicense();
                                        } else {
                                            handleError(passwordTask.getException());
                                        }
                                    });
                                } else {
                                    handleError(emailTask.getException());
                                }
                            });
                        } else if (finalEmailUpdated) {
                            mUser.updateEmail(email).addOnCompleteListener(emailTask -> {
                                if (emailTask.isSuccessful()) {
                                    mDbUser.setEmail(email);
                                    checkUpdateLicense();
                                } else {
                                    handleError(emailTask.getException());
                                }
                            });
                        } else {
                            mUser.updatePassword(newPassword).addOnCompleteListener(passwordTask -> {
                                if (passwordTask.isSuccessful()) {
                                    mNewPasswordInput.setText("");
                                    mNewPasswordVerifyInput.setText("");
                                    mCurrentPasswordInput.setText("");
                                    checkUpdateLicense();
                                } else {
                                    handleError(passwordTask.getException());
                                }
                            });
                        }
                    } else {
                        handleError(task.getException());
                    }
                });
    }

    /**
     * Rethrows the exception so the catch clauses can pick a message by type. The weak-password
     * clause must stay above the invalid-credentials one because it is a subclass of it. Every
     * path ends by hiding the progress indicator and showing the form again.
     */
    private void handleError(Exception e) {
        try {
            throw e;
        } catch (FirebaseAuthUserCollisionException existEmail) {
            Toast.makeText(this, R.string.register_email_taken, Toast.LENGTH_SHORT).show();
        } catch (FirebaseAuthWeakPasswordException weakPassword) {
            Toast.makeText(this, R.string.register_weak_password, Toast.LENGTH_SHORT).show();
        } catch (FirebaseAuthInvalidCredentialsException malformedEmail) {
            Toast.makeText(this, R.string.login_invalid_password, Toast.LENGTH_SHORT).show();
        } catch (FirebaseNetworkException e1) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        } catch (Exception e1) {
            Toast.makeText(this, R.string.profile_edit_failed, Toast.LENGTH_SHORT).show();
        }
        mProgressIndicator.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one multi-path update under the user's node and writes it with a single
     * updateChildren call, which applies all the paths together. A null value removes that key.
     * The callback restores the form and shows a saved or failed message.
     */
    public void updateProfileDatabase() {
        Map<String, Object> update = new HashMap<>();
        String path = "users/" + mUser.getUid() + "/";

        if (!mFacebookUser) {
            update.put(path + "name", mNameInput.getText().toString());
            update.put(path + "email", mEmailInput.getText().toString());
        }

        // Phone accounts never pass the auth email step, so a changed email is checked against the
        // standard email pattern here before being written.
        if (mPhoneUser) {
            String emailVal = mEmailInput.getText().toString();
            boolean emailChanged = !emailVal.isEmpty() && !mDbUser.getEmail().equals(emailVal);

            if (emailChanged && !Patterns.EMAIL_ADDRESS.matcher(emailVal).matches()) {
                mEmailInput.setError(getString(R.string.login_empty_email));
                mProgressIndicator.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Any position other than 0 is stored as "female", matching the order assumed by
        // setGenderSpinner.
        update.put(path + "gender", mGenderInput.getSelectedItemPosition() == 0 ? "male" : "female");
        update.put(path + "country_id", mSelectedCountry.getKey());
        if (!mBirthdateInput.getText().toString().isEmpty()) {
            update.put(path + "birthdate", mCalendar.getTimeInMillis());
        }
        String phoneNumber = mPhoneNumberInput.getText().toString();
        // An empty phone field deletes the stored number only when one exists, so a record with no
        // number gets no extra delete.
        if (!phoneNumber.isEmpty()) {
            update.put(path + "phone_number", phoneNumber);
        } else {
            if (mDbUser != null && mDbUser.getPhoneNumber() != null) {
                update.put(path + "phone_number", null);
            }
        }
        String licensePlate = getLicensePlateInput();
        // An empty plate always removes the key, even when none was stored.
        if (licensePlate.isEmpty()) {
            update.put(path + "license_plate", null);
        } else {
            update.put(path + "license_plate", licensePlate);
        }

        // The timestamp placeholder is filled in by the database server, not from the device
        // clock.
        update.put(path + "updated_at", ServerValue.TIMESTAMP);

        db().updateChildren(update, (databaseError, databaseReference) -> {
            mProgressIndicator.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            if (databaseError != null) {
                Toast.makeText(EditProfileActivity.this, R.string.profile_edit_failed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(EditProfileActivity.this, R.string.profile_edit_saved, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Normalizes the plate the same way for the check and the save: upper case, hyphens removed,
     * for example "ab-12-cd" becomes "AB12CD".
     */
    private String getLicensePlateInput() {
        return mLicensePlateInput.getText().toString().toUpperCase().replace("-", "");
    }

    /**
     * True if any linked sign-in provider has the id "facebook.com"; the other providers are
     * ignored.
     */
    private boolean isFacebookUser() {
        for (UserInfo user : mUser.getProviderData()) {
            if (user.getProviderId().equals("facebook.com")) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any linked sign-in provider has the id "phone".
     */
    private boolean isPhoneUser() {
        for (UserInfo user : mUser.getProviderData()) {
            if (user.getProviderId().equals("phone")) {
                return true;
            }
        }

        return false;
    }
}
