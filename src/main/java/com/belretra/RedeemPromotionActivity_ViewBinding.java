/*
 * Connects RedeemPromotionActivity's annotated fields and click handlers to views found in a view
 * tree, and undoes this on unbind. The constructor looks up each required view by id and assigns
 * it to the matching target field, then gives the two close buttons listeners that call
 * failClosePressed and closePressed. unbind nulls every bound field, detaches both listeners and
 * throws if called a second time.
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

public class RedeemPromotionActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private RedeemPromotionActivity target;

  /**
   * Kept only so unbind can remove this button's click listener.
   */
  private View view2131362426;

  private View view2131362424;

  @UiThread
  public RedeemPromotionActivity_ViewBinding(RedeemPromotionActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's layout
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RedeemPromotionActivity_ViewBinding(final RedeemPromotionActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the id is not found; the
    // AsType variant also checks the view's class.
    target.mBackground = Utils.findRequiredView(source, R.id.root_view, "field 'mBackground'");
    target.mPromotionTitle = Utils.findRequiredViewAsType(source, R.id.redeem_promotion_title, "field 'mPromotionTitle'", TextView.class);
    target.mPlaceTitle = Utils.findRequiredViewAsType(source, R.id.redeem_place_title, "field 'mPlaceTitle'", TextView.class);
    target.mPromotionImage = Utils.findRequiredViewAsType(source, R.id.redeem_promotion_logo, "field 'mPromotionImage'", ImageView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.promotion_verifying_holder, "field 'mLoadingView'");
    target.mContentView = Utils.findRequiredView(source, R.id.promotion_redeemed_holder, "field 'mContentView'");
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.redeem_promotion_amount, "field 'mAmount'", TextView.class);
    target.mFailedDescription = Utils.findRequiredViewAsType(source, R.id.redeem_promotion_fail_description, "field 'mFailedDescription'", TextView.class);
    target.mFailedHolder = Utils.findRequiredView(source, R.id.redeem_promotion_failed_holder, "field 'mFailedHolder'");
    target.mVerifyDescription = Utils.findRequiredViewAsType(source, R.id.redeem_verify_description, "field 'mVerifyDescription'", TextView.class);
    target.mVerifyInternet = Utils.findRequiredViewAsType(source, R.id.redeem_verify_internet, "field 'mVerifyInternet'", TextView.class);
    target.mRedeemInformation = Utils.findRequiredViewAsType(source, R.id.redeem_description, "field 'mRedeemInformation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.redeem_promotion_fail_close_button, "method 'failClosePressed'");
    view2131362426 = view;
    // DebouncingOnClickListener drops rapid repeated taps before calling the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.failClosePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.redeem_promotion_close_button, "method 'closePressed'");
    view2131362424 = view;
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
    RedeemPromotionActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.mPromotionTitle = null;
    target.mPlaceTitle = null;
    target.mPromotionImage = null;
    target.mLoadingView = null;
    target.mContentView = null;
    target.mAmount = null;
    target.mFailedDescription = null;
    target.mFailedHolder = null;
    target.mVerifyDescription = null;
    target.mVerifyInternet = null;
    target.mRedeemInformation = null;

    // Removing the listeners stops the buttons from keeping the activity reachable after unbind.
    view2131362426.setOnClickListener(null);
    view2131362426 = null;
    view2131362424.setOnClickListener(null);
    view2131362424 = null;
  }
}
