/*
 * Connects an ExploreFilterDialog to its inflated layout. The constructor assigns six view fields
 * and attaches debounced click listeners for the country row, the three mode rows, submit and
 * cancel, each calling the dialog method of the same name. unbind clears the fields and listeners
 * in one pass. After that, target is null and a second call throws. Each clickable view is kept in
 * its own field only so that unbind can detach its listener.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

/**
 * Written by hand in the generated form: binds ExploreFilterDialog's fields and routes its clicks
 * through debounced listeners, and undoes that in unbind().
 */
public class ExploreFilterDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks that bindings were already cleared.
   */
  private ExploreFilterDialog target;

  /**
   * This is the same view as mCountrySelectView. It is kept here because unbind nulls the dialog's
   * field before detaching the listener.
   */
  private View viewCountrySelect;

  private View viewAll;

  private View viewPlaces;

  private View viewPromotions;

  private View viewSubmit;

  private View viewCancel;

  public ExploreFilterDialog_ViewBinding(final ExploreFilterDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails during binding if the id is missing or the view type differs, and
    // the quoted description is used in the message.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mCategorySpinner = Utils.findRequiredViewAsType(source, R.id.filter_category_spinner, "field 'mCategorySpinner'", Spinner.class);
    target.mCountryLabel = Utils.findRequiredViewAsType(source, R.id.filter_country_label, "field 'mCountryLabel'", TextView.class);
    target.mCountryImage = Utils.findRequiredViewAsType(source, R.id.filter_country_image, "field 'mCountryImage'", ImageView.class);
    target.mCountryName = Utils.findRequiredViewAsType(source, R.id.filter_country_name, "field 'mCountryName'", TextView.class);
    // Both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.filter_country_select_holder, "field 'mCountrySelectView' and method 'selectCountry'");
    // castView checks that the view already found is a RelativeLayout before it is stored in the
    // field.
    target.mCountrySelectView = Utils.castView(view, R.id.filter_country_select_holder, "field 'mCountrySelectView'", RelativeLayout.class);
    viewCountrySelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCountry();
      }
    });
    // The mode rows are not fields of the dialog; they are looked up only to attach their click
    // handlers.
    view = Utils.findRequiredView(source, R.id.explore_filter_all_holder, "method 'viewAll'");
    viewAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.explore_filter_places_holder, "method 'viewPlaces'");
    viewPlaces = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewPlaces();
      }
    });
    view = Utils.findRequiredView(source, R.id.explore_filter_promotions_holder, "method 'viewPromotions'");
    viewPromotions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewPromotions();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_submit, "method 'submitFilter'");
    viewSubmit = view;
    // A quick second tap is dropped, so submitFilter does not write the preferences and dismiss
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_cancel, "method 'closeDialog'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    ExploreFilterDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.mCategorySpinner = null;
    target.mCountryLabel = null;
    target.mCountryImage = null;
    target.mCountryName = null;
    target.mCountrySelectView = null;

    // The listeners are removed after the fields are nulled, using the views kept in this object.
    viewCountrySelect.setOnClickListener(null);
    viewCountrySelect = null;
    viewAll.setOnClickListener(null);
    viewAll = null;
    viewPlaces.setOnClickListener(null);
    viewPlaces = null;
    viewPromotions.setOnClickListener(null);
    viewPromotions = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
