/*
 * Binds RegisterAnonymousActivity's views and click handlers from a view tree, and later undoes
 * that binding. The constructor looks up each view by id and assigns it to the activity's fields,
 * then attaches debounced listeners that forward taps to facebookLogin and registerEmail. unbind
 * clears those fields and detaches the listeners. The binding keeps the clicked views itself so
 * unbind can still reach them after the activity's fields are nulled, and unbind may run only
 * once.
 */
package com.belretra;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

public class RegisterAnonymousActivity_ViewBinding implements Unbinder {
  private RegisterAnonymousActivity target;

  @UiThread
  public RegisterAnonymousActivity_ViewBinding(RegisterAnonymousActivity target) {
    // With no explicit source, the lookup searches the activity window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterAnonymousActivity_ViewBinding(RegisterAnonymousActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is missing or the view
    // has the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mRegisterContent = Utils.findRequiredView(source, R.id.register_anonymous_content, "field 'mRegisterContent'");
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.register_anonymous_facebook_button, "field 'mLoginButton'", LoginButton.class);
    // This id differs from the mLoginButton id above, so the tap handler sits on a separate view.
    view = Utils.findRequiredView(source, R.id.register_anonymous_fb_button, "method 'facebookLogin'");
    viewFacebookButton = view;
    // Debouncing drops a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_anonymous_reg_button, "method 'registerEmail'");
    viewRegisterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterAnonymousActivity target = this.target;
    // A second unbind fails here instead of touching views that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mProgressIndicator = null;
    target.mRegisterContent = null;
    target.mLoginButton = null;

    // Detaching the listeners stops the views from keeping the activity reachable through the
    // inner classes.
    viewFacebookButton.setOnClickListener(null);
    viewFacebookButton = null;
    viewRegisterButton.setOnClickListener(null);
    viewRegisterButton = null;
  }

  private View viewFacebookButton;

  private View viewRegisterButton;
}
