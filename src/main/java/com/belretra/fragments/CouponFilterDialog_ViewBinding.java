/*
 * Connects CouponFilterDialog's five view fields to the inflated layout and routes three clickable
 * views to selectCountry, submitFilter and closeDialog. unbind nulls the fields and removes the
 * click listeners again.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class CouponFilterDialog_ViewBinding implements Unbinder {
  private CouponFilterDialog target;

  /**
   * The clickable views are kept in fields only so unbind can remove their listeners.
   */
  private View filterCountrySelectView;

  private View filterSubmitView;

  private View filterCancelView;

  @UiThread
  public CouponFilterDialog_ViewBinding(final CouponFilterDialog target, View source) {
    this.target = target;

    View view;
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mCountryName = Utils.findRequiredViewAsType(source, R.id.filter_country_name, "field 'mCountryName'", TextView.class);
    target.mCountryImage = Utils.findRequiredViewAsType(source, R.id.filter_country_image, "field 'mCountryImage'", ImageView.class);
    // The country row is both a bound field and a click target, so it is looked up once and then
    // cast to RelativeLayout.
    view = Utils.findRequiredView(source, R.id.filter_country_select_holder, "field 'mCountrySelectView' and method 'selectCountry'");
    target.mCountrySelectView = Utils.castView(view, R.id.filter_country_select_holder, "field 'mCountrySelectView'", RelativeLayout.class);
    filterCountrySelectView = view;
    // DebouncingOnClickListener ignores a click that arrives before an earlier one has been
    // handled, so a quick double tap does not open two country pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCountry();
      }
    });
    target.mCountryLabel = Utils.findRequiredViewAsType(source, R.id.filter_country_label, "field 'mCountryLabel'", TextView.class);
    // Submit and cancel are click targets only; the dialog has no fields for them.
    view = Utils.findRequiredView(source, R.id.filter_submit, "method 'submitFilter'");
    filterSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_cancel, "method 'closeDialog'");
    filterCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponFilterDialog target = this.target;
    // A second unbind call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mCountryName = null;
    target.mCountryImage = null;
    target.mCountrySelectView = null;
    target.mCountryLabel = null;

    // Removing the listener stops a later tap from calling into the released fragment.
    filterCountrySelectView.setOnClickListener(null);
    filterCountrySelectView = null;

    filterSubmitView.setOnClickListener(null);
    filterSubmitView = null;

    filterCancelView.setOnClickListener(null);
    filterCancelView = null;
  }
}
