/*
 * Wires EditPhoneNumberActivity's annotated fields and click handlers to the views in its layout,
 * and undoes that in unbind. The constructor looks up each required view by id, assigns it to the
 * activity's field and attaches debounced click listeners that call selectCountry, registerPhone,
 * verifyCode and resendCode. The clicked views are kept in fields so unbind can detach their
 * listeners. unbind then nulls every bound field and can run only once.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditPhoneNumberActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target means the bindings were already released.
   */
  private EditPhoneNumberActivity target;

  private View view7f0a0290;

  private View view7f0a02a4;

  private View view7f0a02ab;

  private View view7f0a02aa;

  public EditPhoneNumberActivity_ViewBinding(EditPhoneNumberActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public EditPhoneNumberActivity_ViewBinding(final EditPhoneNumberActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The country code label is both a field and a click target, so one lookup serves both and the
    // view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.register_country_code, "field 'mCountryCode' and method 'selectCountry'");
    target.mCountryCode = Utils.castView(view, R.id.register_country_code, "field 'mCountryCode'", TextView.class);
    view7f0a0290 = view;
    // DebouncingOnClickListener ignores taps that come right behind another, so a quick double tap
    // does not run a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectCountry();
      }
    });
    target.mPhoneInput = Utils.findRequiredViewAsType(source, R.id.register_phone_input, "field 'mPhoneInput'", EditText.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressView'");
    target.mEnterPhoneView = Utils.findRequiredView(source, R.id.register_enter_phone_view, "field 'mEnterPhoneView'");
    target.mErrorView = Utils.findRequiredView(source, R.id.register_phone_error, "field 'mErrorView'");
    target.mEnterCodeView = Utils.findRequiredView(source, R.id.register_enter_code_view, "field 'mEnterCodeView'");
    target.mCodeInput = Utils.findRequiredViewAsType(source, R.id.register_phone_code_input, "field 'mCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_phone_button, "method 'registerPhone'");
    view7f0a02a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.registerPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phone_verify_code_button, "method 'verifyCode'");
    view7f0a02ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.verifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phone_resend_code_button, "method 'resendCode'");
    view7f0a02aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resendCode();
      }
    });
  }

  @Override
  public void unbind() {
    EditPhoneNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCountryCode = null;
    target.mPhoneInput = null;
    target.mProgressView = null;
    target.mEnterPhoneView = null;
    target.mErrorView = null;
    target.mEnterCodeView = null;
    target.mCodeInput = null;

    // Detaching the listeners drops their references to the activity along with the stored views.
    view7f0a0290.setOnClickListener(null);
    view7f0a0290 = null;
    view7f0a02a4.setOnClickListener(null);
    view7f0a02a4 = null;
    view7f0a02ab.setOnClickListener(null);
    view7f0a02ab = null;
    view7f0a02aa.setOnClickListener(null);
    view7f0a02aa = null;
  }
}
