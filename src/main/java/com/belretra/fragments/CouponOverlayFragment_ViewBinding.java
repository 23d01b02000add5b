/*
 * Connects CouponOverlayFragment's nine view fields to the inflated layout and wires the delete,
 * close and redeem buttons to deleteCoupon, closeScreen and redeem through debouncing click
 * listeners. The three clicked views are kept in fields so unbind can remove their listeners after
 * nulling the fragment's view fields.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class CouponOverlayFragment_ViewBinding implements Unbinder {
  private CouponOverlayFragment target;

  /**
   * These views are held only so unbind can remove their click listeners; the close and redeem
   * buttons have no field in the fragment.
   */
  private View deleteButtonView;

  private View closeButtonView;

  private View redeemButtonView;

  @UiThread
  public CouponOverlayFragment_ViewBinding(final CouponOverlayFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.coupon_title, "field 'title'", TextView.class);
    target.placeTitle = Utils.findRequiredViewAsType(source, R.id.coupon_place_title, "field 'placeTitle'", TextView.class);
    target.intro = Utils.findRequiredViewAsType(source, R.id.coupon_intro_text, "field 'intro'", TextView.class);
    target.placeLogo = Utils.findRequiredViewAsType(source, R.id.coupon_place_logo, "field 'placeLogo'", ImageView.class);
    target.placeImage = Utils.findRequiredViewAsType(source, R.id.coupon_place_image, "field 'placeImage'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.coupon_description, "field 'description'", TextView.class);
    // The delete button is both a field, so the fragment can underline it, and a click target, so
    // it is found once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.coupon_delete_button, "field 'deleteButton' and method 'deleteCoupon'");
    target.deleteButton = Utils.castView(view, R.id.coupon_delete_button, "field 'deleteButton'", Button.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteCoupon();
      }
    });
    target.validUntil = Utils.findRequiredViewAsType(source, R.id.coupon_valid_until, "field 'validUntil'", TextView.class);
    // gradientView is declared as a plain View, so it needs no type check.
    target.gradientView = Utils.findRequiredView(source, R.id.coupon_gradient, "field 'gradientView'");
    view = Utils.findRequiredView(source, R.id.coupon_close_button, "method 'closeScreen'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_redeem_button, "method 'redeem'");
    redeemButtonView = view;
    // The debouncing listener drops a second tap that comes before the first has been handled, so
    // a double tap does not start the scanner twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.redeem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponOverlayFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.placeTitle = null;
    target.intro = null;
    target.placeLogo = null;
    target.placeImage = null;
    target.description = null;
    target.deleteButton = null;
    target.validUntil = null;
    target.gradientView = null;

    // Removing each listener stops taps on views that are still alive from calling into the
    // released fragment.
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    redeemButtonView.setOnClickListener(null);
    redeemButtonView = null;
  }
}
