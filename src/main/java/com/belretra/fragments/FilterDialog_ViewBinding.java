/*
 * Connects a FilterDialog to the views inside a given root view and later disconnects it. The
 * constructor finds each required view by resource id and stores it in the dialog's fields. For
 * six clickable views it attaches a debouncing click listener that calls the matching dialog
 * method: choosing a country, switching between the map, grid and list modes, submitting, or
 * closing. Those six views are also kept in this object's own fields so that unbind can detach
 * their listeners. unbind may run only once, and after it both the dialog's view fields and these
 * fields are null.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class FilterDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; a null value marks bindings that are already cleared.
   */
  private FilterDialog target;

  /**
   * Each of these view fields keeps a reference to a view that has a click listener, so unbind can
   * remove that listener.
   */
  private View view7f0900fe;

  private View view7f0902ec;

  private View view7f0902ef;

  private View view7f0902f2;

  private View view7f0900dc;

  private View view7f0900d8;

  public FilterDialog_ViewBinding(final FilterDialog target, View source) {
    this.target = target;

    View view;
    // A lookup fails when the id is missing or the view has the wrong type; the quoted text names
    // the field or method in that error.
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mCategorySpinner = Utils.findRequiredViewAsType(source, R.id.filter_category_spinner, "field 'mCategorySpinner'", Spinner.class);
    target.mCountryName = Utils.findRequiredViewAsType(source, R.id.filter_country_name, "field 'mCountryName'", TextView.class);
    target.mCountryImage = Utils.findRequiredViewAsType(source, R.id.filter_country_image, "field 'mCountryImage'", ImageView.class);
    // A single lookup feeds both the mCountrySelectView field and the selectCountry handler;
    // castView then checks that the view is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.filter_country_select_holder, "field 'mCountrySelectView' and method 'selectCountry'");
    target.mCountrySelectView = Utils.castView(view, R.id.filter_country_select_holder, "field 'mCountrySelectView'", RelativeLayout.class);
    view7f0900fe = view;
    // Debouncing keeps rapid repeated taps from firing the handler several times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCountry();
      }
    });
    target.mCountryLabel = Utils.findRequiredViewAsType(source, R.id.filter_country_label, "field 'mCountryLabel'", TextView.class);
    target.mGroupCheckbox = Utils.findRequiredViewAsType(source, R.id.filter_group_checkbox, "field 'mGroupCheckbox'", CheckBox.class);
    target.mGroupLabel = Utils.findRequiredViewAsType(source, R.id.filter_group_label, "field 'mGroupLabel'", TextView.class);
    // The view-mode holders, submit and cancel only get click handlers; the dialog has no fields
    // for them.
    view = Utils.findRequiredView(source, R.id.filter_viewmode_map_holder, "method 'viewMap'");
    view7f0902ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_viewmode_grid_holder, "method 'viewGrid'");
    view7f0902ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewGrid();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_viewmode_list_holder, "method 'viewList'");
    view7f0902f2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewList();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_submit, "method 'submitFilter'");
    view7f0900dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_cancel, "method 'closeDialog'");
    view7f0900d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    FilterDialog target = this.target;
    // A second unbind throws, so each binding is released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the dialog from holding on to views after its layout is gone.
    target.mToolbarTitle = null;
    target.mCategorySpinner = null;
    target.mCountryName = null;
    target.mCountryImage = null;
    target.mCountrySelectView = null;
    target.mCountryLabel = null;
    target.mGroupCheckbox = null;
    target.mGroupLabel = null;

    // The anonymous listeners capture the dialog, so removing them drops the last links from the
    // views back to it.
    view7f0900fe.setOnClickListener(null);
    view7f0900fe = null;
    view7f0902ec.setOnClickListener(null);
    view7f0902ec = null;
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
    view7f0902f2.setOnClickListener(null);
    view7f0902f2 = null;
    view7f0900dc.setOnClickListener(null);
    view7f0900dc = null;
    view7f0900d8.setOnClickListener(null);
    view7f0900d8 = null;
  }
}
