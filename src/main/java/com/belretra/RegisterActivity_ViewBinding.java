/*
 * Connects RegisterActivity's fields to the views of its layout and wires the birthday field, the
 * register button and the country holder to their click handlers. Each lookup throws if a view is
 * missing or has the wrong type, with the field or method name in the message. unbind reverses all
 * of this and may run only once.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which also uses it to detect a second call.
   */
  private RegisterActivity target;

  /**
   * The three saved views exist only so unbind can remove the click listeners it attached.
   */
  private View view7f0a0297;

  private View view7f0a028e;

  private View view7f0a0291;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The window's decor view is the root of everything setContentView inflated, so every ID can
    // be found under it. This means it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mRegisterContent = Utils.findRequiredView(source, R.id.register_content, "field 'mRegisterContent'");
    target.mIntroText = Utils.findRequiredViewAsType(source, R.id.register_intro, "field 'mIntroText'", TextView.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.register_input_email, "field 'mEmailInput'", EditText.class);
    target.mNameInput = Utils.findRequiredViewAsType(source, R.id.register_input_name, "field 'mNameInput'", EditText.class);
    // The birthday view is looked up once and used both as the mBirthdayInput field and as a click
    // target, so the message names both.
    view = Utils.findRequiredView(source, R.id.register_input_birthday, "field 'mBirthdayInput' and method 'onBirthdayClick'");
    target.mBirthdayInput = Utils.castView(view, R.id.register_input_birthday, "field 'mBirthdayInput'", EditText.class);
    view7f0a0297 = view;
    // A DebouncingOnClickListener drops a quick repeated tap, so the handler does not open two
    // date pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthdayClick();
      }
    });
    target.mGenderInput = Utils.findRequiredViewAsType(source, R.id.register_input_gender, "field 'mGenderInput'", Spinner.class);
    target.mPhoneNumberInput = Utils.findRequiredViewAsType(source, R.id.register_input_phonenumber, "field 'mPhoneNumberInput'", EditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.register_input_password, "field 'mPasswordInput'", EditText.class);
    target.mVerifyPasswordInput = Utils.findRequiredViewAsType(source, R.id.register_input_password_verify, "field 'mVerifyPasswordInput'", EditText.class);
    target.mEmailLabel = Utils.findRequiredViewAsType(source, R.id.register_label_email, "field 'mEmailLabel'", TextView.class);
    target.mNameLabel = Utils.findRequiredViewAsType(source, R.id.register_label_name, "field 'mNameLabel'", TextView.class);
    target.mPasswordLabel = Utils.findRequiredViewAsType(source, R.id.register_label_password, "field 'mPasswordLabel'", TextView.class);
    target.mPasswordVerifyLabel = Utils.findRequiredViewAsType(source, R.id.register_label_password_verify, "field 'mPasswordVerifyLabel'", TextView.class);
    target.mCountryLabel = Utils.findRequiredViewAsType(source, R.id.register_label_country, "field 'mCountryLabel'", TextView.class);
    target.mCountryName = Utils.findRequiredViewAsType(source, R.id.register_country_name, "field 'mCountryName'", TextView.class);
    target.mCountryImage = Utils.findRequiredViewAsType(source, R.id.register_country_image, "field 'mCountryImage'", ImageView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    // The register button is not stored in an activity field; only the click handler is attached.
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClick'");
    view7f0a028e = view;
    // Debouncing keeps a double tap from starting two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_country_holder, "method 'onSelectCountryClicked'");
    view7f0a0291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCountryClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Setting target to null first makes a second call fail here rather than null out fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the activity's references to its views.
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mRegisterContent = null;
    target.mIntroText = null;
    target.mEmailInput = null;
    target.mNameInput = null;
    target.mBirthdayInput = null;
    target.mGenderInput = null;
    target.mPhoneNumberInput = null;
    target.mPasswordInput = null;
    target.mVerifyPasswordInput = null;
    target.mEmailLabel = null;
    target.mNameLabel = null;
    target.mPasswordLabel = null;
    target.mPasswordVerifyLabel = null;
    target.mCountryLabel = null;
    target.mCountryName = null;
    target.mCountryImage = null;
    target.mProgressIndicator = null;

    // Removing the listeners drops the views' references to the activity through the click
    // handlers.
    view7f0a0297.setOnClickListener(null);
    view7f0a0297 = null;
    view7f0a028e.setOnClickListener(null);
    view7f0a028e = null;
    view7f0a0291.setOnClickListener(null);
    view7f0a0291 = null;
  }
}
