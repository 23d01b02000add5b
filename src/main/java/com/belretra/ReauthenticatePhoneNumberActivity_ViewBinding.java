/*
 * ButterKnife binder for ReauthenticatePhoneNumberActivity. It looks up the toolbar, the progress,
 * error and code-entry views and the code input, then routes taps on the verify and resend buttons
 * to verifyCode and resendCode. It keeps both button views so unbind can detach their click
 * listeners after clearing the fields.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReauthenticatePhoneNumberActivity_ViewBinding implements Unbinder {
  private ReauthenticatePhoneNumberActivity target;

  /**
   * Verify button, kept only so unbind can remove its click listener.
   */
  private View view7f0a02ab;

  /**
   * Resend button, kept for the same reason.
   */
  private View view7f0a02aa;

  @UiThread
  public ReauthenticatePhoneNumberActivity_ViewBinding(ReauthenticatePhoneNumberActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReauthenticatePhoneNumberActivity_ViewBinding(final ReauthenticatePhoneNumberActivity target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Views bound as plain View need no type check, so they use findRequiredView.
    target.mProgressView = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressView'");
    target.mErrorView = Utils.findRequiredView(source, R.id.register_phone_error, "field 'mErrorView'");
    target.mEnterCodeView = Utils.findRequiredView(source, R.id.register_enter_code_view, "field 'mEnterCodeView'");
    target.mCodeInput = Utils.findRequiredViewAsType(source, R.id.register_phone_code_input, "field 'mCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_phone_verify_code_button, "method 'verifyCode'");
    view7f0a02ab = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so a
    // double tap verifies once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_phone_resend_code_button, "method 'resendCode'");
    view7f0a02aa = view;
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
    ReauthenticatePhoneNumberActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProgressView = null;
    target.mErrorView = null;
    target.mEnterCodeView = null;
    target.mCodeInput = null;

    // Removing the listeners drops their captured references to the activity.
    view7f0a02ab.setOnClickListener(null);
    view7f0a02ab = null;
    view7f0a02aa.setOnClickListener(null);
    view7f0a02aa = null;
  }
}
