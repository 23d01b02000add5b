/*
 * Binds AboutFragment's three view fields and its login button click to the layout passed as
 * source, and undoes all of it in unbind. Every lookup is required, so a layout missing one of
 * these ids fails at bind time rather than later when the field is used.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

import me.relex.circleindicator.CircleIndicator;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View startRegisterLoginButton;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    target.mIntroText = Utils.findRequiredViewAsType(source, R.id.about_intro_text, "field 'mIntroText'", TextView.class);
    target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.about_banner_pager, "field 'mBannerPager'", ViewPager.class);
    target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.about_banner_circle_indicator, "field 'mCircleIndicator'", CircleIndicator.class);
    View view;
    view = Utils.findRequiredView(source, R.id.start_register_login_button, "method 'loginOrRegister'");
    startRegisterLoginButton = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so a burst of
    // taps starts the login screen once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.loginOrRegister();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind is rejected, because the target reference has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIntroText = null;
    target.mBannerPager = null;
    target.mCircleIndicator = null;

    // Removing the listener drops its reference to the fragment, which the click callback holds.
    startRegisterLoginButton.setOnClickListener(null);
    startRegisterLoginButton = null;
  }
}
