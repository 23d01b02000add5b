/*
 * Written by hand in the form of the generated bindings, since none was shipped for
 * EditProfileActivity: ButterKnife.bind finds this class by name through reflection. It assigns
 * every @BindView field of the activity from activity_edit_profile and attaches debounced click
 * listeners for its four @OnClick methods; unbind detaches them and nulls the fields, once only.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditProfileActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target means the bindings were already released.
     */
    private EditProfileActivity target;

    /**
     * The clicked views, kept so unbind can detach their listeners.
     */
    private View viewBirthdate;

    private View viewPhotoHolder;

    private View viewCountry;

    private View viewUpdateProfile;

    @UiThread
    public EditProfileActivity_ViewBinding(EditProfileActivity target) {
        // The window's decor view is the root, so ids are looked up across the whole layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
        this.target = target;

        View view;
        target.mContent = Utils.findRequiredView(source, R.id.profile_edit_content, "field 'mContent'");
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
        target.mNameInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_name, "field 'mNameInput'", EditText.class);
        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_email, "field 'mEmailInput'", EditText.class);
        target.mCurrentPasswordInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_cur_password, "field 'mCurrentPasswordInput'", EditText.class);
        target.mNewPasswordInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_password, "field 'mNewPasswordInput'", EditText.class);
        target.mNewPasswordVerifyInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_password_verify, "field 'mNewPasswordVerifyInput'", EditText.class);
        target.mGenderInput = Utils.findRequiredViewAsType(source, R.id.profile_editinput_gender, "field 'mGenderInput'", Spinner.class);
        target.mBirthdateInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_birthday, "field 'mBirthdateInput'", EditText.class);
        target.mPhoneNumberInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_phonenumber, "field 'mPhoneNumberInput'", EditText.class);
        target.mLicensePlateInput = Utils.findRequiredViewAsType(source, R.id.profile_edit_input_license_plate, "field 'mLicensePlateInput'", EditText.class);
        target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_edit_photo, "field 'mProfileImage'", ImageView.class);
        target.mCountryImage = Utils.findRequiredViewAsType(source, R.id.profile_edit_country_image, "field 'mCountryImage'", ImageView.class);
        target.mCountryName = Utils.findRequiredViewAsType(source, R.id.profile_edit_country_name, "field 'mCountryName'", TextView.class);
        target.mNameEdit = Utils.findRequiredView(source, R.id.profile_edit_name, "field 'mNameEdit'");
        target.mEmailEdit = Utils.findRequiredView(source, R.id.profile_edit_email, "field 'mEmailEdit'");
        // The birthdate, country and photo holders are both fields and click targets, so one
        // lookup serves both and the view is kept for unbind.
        view = Utils.findRequiredView(source, R.id.profile_edit_birthdate, "field 'mBirthdateEdit' and method 'onBirthdayClick'");
        target.mBirthdateEdit = view;
        viewBirthdate = view;
        // DebouncingOnClickListener ignores a tap that comes right behind another, so a quick
        // double tap does not run a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBirthdayClick();
            }
        });
        target.mGenderEdit = Utils.findRequiredView(source, R.id.profile_edit_gender, "field 'mGenderEdit'");
        view = Utils.findRequiredView(source, R.id.profile_edit_country, "field 'mCountryEdit' and method 'onSelectCountryClicked'");
        target.mCountryEdit = view;
        viewCountry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSelectCountryClicked();
            }
        });
        target.mPhoneEdit = Utils.findRequiredView(source, R.id.profile_edit_phone, "field 'mPhoneEdit'");
        view = Utils.findRequiredView(source, R.id.profile_edit_photo_holder, "field 'mPhotoEdit' and method 'onPhotoEditClick'");
        target.mPhotoEdit = view;
        viewPhotoHolder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPhotoEditClick();
            }
        });
        target.mCurPasswordEdit = Utils.findRequiredView(source, R.id.profile_edit_current_password, "field 'mCurPasswordEdit'");
        target.mNewPasswordEdit = Utils.findRequiredView(source, R.id.profile_edit_new_password, "field 'mNewPasswordEdit'");
        target.mNewPasswordVerifyEdit = Utils.findRequiredView(source, R.id.profile_edit_new_password_verify, "field 'mNewPasswordVerifyEdit'");
        view = Utils.findRequiredView(source, R.id.profile_edit_update_profile, "method 'updateProfile'");
        viewUpdateProfile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.updateProfile();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditProfileActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContent = null;
        target.mToolbar = null;
        target.mProgressIndicator = null;
        target.mNameInput = null;
        target.mEmailInput = null;
        target.mCurrentPasswordInput = null;
        target.mNewPasswordInput = null;
        target.mNewPasswordVerifyInput = null;
        target.mGenderInput = null;
        target.mBirthdateInput = null;
        target.mPhoneNumberInput = null;
        target.mLicensePlateInput = null;
        target.mProfileImage = null;
        target.mCountryImage = null;
        target.mCountryName = null;
        target.mNameEdit = null;
        target.mEmailEdit = null;
        target.mBirthdateEdit = null;
        target.mGenderEdit = null;
        target.mCountryEdit = null;
        target.mPhoneEdit = null;
        target.mPhotoEdit = null;
        target.mCurPasswordEdit = null;
        target.mNewPasswordEdit = null;
        target.mNewPasswordVerifyEdit = null;

        // Detaching the listeners drops their references to the activity along with the views.
        viewBirthdate.setOnClickListener(null);
        viewBirthdate = null;
        viewCountry.setOnClickListener(null);
        viewCountry = null;
        viewPhotoHolder.setOnClickListener(null);
        viewPhotoHolder = null;
        viewUpdateProfile.setOnClickListener(null);
        viewUpdateProfile = null;
    }
}
