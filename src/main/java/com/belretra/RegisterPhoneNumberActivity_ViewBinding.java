/*
 * Binds RegisterPhoneNumberActivity's inputs, step views and toolbar from a view tree, and wires
 * four debounced buttons to selectCountry, registerPhone, verifyCode and resendCode. The country
 * code view serves both as a field and as a click target. Each clicked view is also stored in this
 * object so unbind can remove its listener after the activity's fields are cleared. unbind may be
 * called only once.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterPhoneNumberActivity_ViewBinding implements Unbinder {
  private RegisterPhoneNumberActivity target;

  @UiThread
  public RegisterPhoneNumberActivity_ViewBinding(RegisterPhoneNumberActivity target) {
    // Searches the decor view, so the activity must have set its content first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterPhoneNumberActivity_ViewBinding(RegisterPhoneNumberActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // One lookup feeds both the field and the listener, and the description names both for the
    // error message when the id is missing.
    view = Utils.findRequiredView(source, R.id.register_country_code, "field 'mCountryCode' and method 'selectCountry'");
    // castView throws if the found view is not a TextView.
    target.mCountryCode = Utils.castView(view, R.id.register_country_code, "field 'mCountryCode'", TextView.class);
    viewCountryCode = view;
    // Debounced listeners ignore a repeat tap that arrives before the first has been handled,
    // which keeps registerPhone or verifyCode from starting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    viewPhoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phone_verify_code_button, "method 'verifyCode'");
    viewVerifyCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phone_resend_code_button, "method 'resendCode'");
    viewResendCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterPhoneNumberActivity target = this.target;
    // A second unbind throws instead of dereferencing views that are already nulled.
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

    // Removing the listeners breaks the link from each view back to the activity held by the inner
    // classes.
    viewCountryCode.setOnClickListener(null);
    viewCountryCode = null;
    viewPhoneButton.setOnClickListener(null);
    viewPhoneButton = null;
    viewVerifyCodeButton.setOnClickListener(null);
    viewVerifyCodeButton = null;
    viewResendCodeButton.setOnClickListener(null);
    viewResendCodeButton = null;
  }

  private View viewCountryCode;

  private View viewPhoneButton;

  private View viewVerifyCodeButton;

  private View viewResendCodeButton;
}
