/*
 * ButterKnife binder for RedeemCouponActivity. It looks up nine view fields and sends taps on the
 * failure close button and the main close button to failClosePressed and closePressed. Both button
 * views are kept so unbind can detach their listeners after it has nulled every field.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RedeemCouponActivity_ViewBinding implements Unbinder {
  private RedeemCouponActivity target;

  /**
   * Failure close button, kept only so unbind can remove its click listener.
   */
  private View view7f0a0264;

  /**
   * Main close button, kept for the same reason.
   */
  private View view7f0a0263;

  @UiThread
  public RedeemCouponActivity_ViewBinding(RedeemCouponActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedeemCouponActivity_ViewBinding(final RedeemCouponActivity target, View source) {
    this.target = target;

    View view;
    // Fields typed as plain View use findRequiredView; those with a narrower type go through
    // findRequiredViewAsType, which also checks the type.
    target.mBackground = Utils.findRequiredView(source, R.id.root_view, "field 'mBackground'");
    target.mCouponTitle = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_title, "field 'mCouponTitle'", TextView.class);
    target.mPlaceTitle = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_place_title, "field 'mPlaceTitle'", TextView.class);
    target.mPlaceImage = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_logo, "field 'mPlaceImage'", ImageView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.coupon_verifiying_holder, "field 'mLoadingView'");
    target.mContentView = Utils.findRequiredView(source, R.id.coupon_redeemed_holder, "field 'mContentView'");
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_amount, "field 'mAmount'", TextView.class);
    target.mFailedDescription = Utils.findRequiredViewAsType(source, R.id.redeem_coupon_fail_description, "field 'mFailedDescription'", TextView.class);
    target.mFailedHolder = Utils.findRequiredView(source, R.id.redeem_coupon_failed_holder, "field 'mFailedHolder'");
    view = Utils.findRequiredView(source, R.id.redeem_coupon_fail_close_button, "method 'failClosePressed'");
    view7f0a0264 = view;
    // The debouncing listener drops a second tap that arrives before the first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.failClosePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.redeem_coupon_close_button, "method 'closePressed'");
    view7f0a0263 = view;
    // Routes through closePressed, which applies the same back-press rules as the system back
    // button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RedeemCouponActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.mCouponTitle = null;
    target.mPlaceTitle = null;
    target.mPlaceImage = null;
    target.mLoadingView = null;
    target.mContentView = null;
    target.mAmount = null;
    target.mFailedDescription = null;
    target.mFailedHolder = null;

    // Removing the listeners drops their captured references to the activity.
    view7f0a0264.setOnClickListener(null);
    view7f0a0264 = null;
    view7f0a0263.setOnClickListener(null);
    view7f0a0263 = null;
  }
}
