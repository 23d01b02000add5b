/*
 * Connects each view field of ProfileActivity to the view with the matching id and sends the edit
 * button's clicks to editProfile. The constructor resolves every view from a source view, and
 * unbind later clears those fields and the click listener. Both are meant to be called in that
 * order, once each.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View profileEditButton;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // The single-argument form searches the window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing or the view has
    // another type; the quoted text names the field in that message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mQrImage = Utils.findRequiredViewAsType(source, R.id.profile_qr_image, "field 'mQrImage'", ImageView.class);
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'mProfileImage'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'mName'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.profile_email, "field 'mEmail'", TextView.class);
    target.mGender = Utils.findRequiredViewAsType(source, R.id.profile_gender, "field 'mGender'", TextView.class);
    target.mLicensePlate = Utils.findRequiredViewAsType(source, R.id.profile_license_plate, "field 'mLicensePlate'", TextView.class);
    target.mCountry = Utils.findRequiredViewAsType(source, R.id.profile_country, "field 'mCountry'", TextView.class);
    target.mTransactionCount = Utils.findRequiredViewAsType(source, R.id.profile_transaction_count, "field 'mTransactionCount'", TextView.class);
    target.mStampCount = Utils.findRequiredViewAsType(source, R.id.profile_stamp_count, "field 'mStampCount'", TextView.class);
    target.mRewardCount = Utils.findRequiredViewAsType(source, R.id.profile_reward_count, "field 'mRewardCount'", TextView.class);
    target.mBirthDate = Utils.findRequiredViewAsType(source, R.id.profile_birthdate, "field 'mBirthDate'", TextView.class);
    target.mRegisterDate = Utils.findRequiredViewAsType(source, R.id.profile_regdate, "field 'mRegisterDate'", TextView.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.profile_phone, "field 'mPhoneNumber'", TextView.class);
    // The button is kept only in profileEditButton, so that unbind can later detach its listener.
    view = Utils.findRequiredView(source, R.id.profile_edit_button, "method 'editProfile'");
    profileEditButton = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // rapid double tap starts EditProfileActivity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.editProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // The target is cleared before the fields, so a second call to unbind throws instead of
    // quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mQrImage = null;
    target.mProfileImage = null;
    target.mName = null;
    target.mEmail = null;
    target.mGender = null;
    target.mLicensePlate = null;
    target.mCountry = null;
    target.mTransactionCount = null;
    target.mStampCount = null;
    target.mRewardCount = null;
    target.mBirthDate = null;
    target.mRegisterDate = null;
    target.mPhoneNumber = null;

    // Removing the listener drops the button's hold on the anonymous listener, which captures the
    // activity through target.
    profileEditButton.setOnClickListener(null);
    profileEditButton = null;
  }
}
