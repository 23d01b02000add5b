/*
 * Connects PlacesFragment's three view fields and its filter button click to the inflated layout,
 * and undoes both in unbind().
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlacesFragment_ViewBinding implements Unbinder {

  private PlacesFragment target;

  /**
   * Kept so unbind() can remove the click listener from the filter button.
   */
  private View view7f0a020a;

  @UiThread
  public PlacesFragment_ViewBinding(final PlacesFragment target, final View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.places_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mPlacesEmptyLabel = Utils.findRequiredView(source, R.id.places_empty_label, "field 'mPlacesEmptyLabel'");
    view = Utils.findRequiredView(source, R.id.places_filter_button, "method 'filterButton'");
    view7f0a020a = view;
    // DebouncingOnClickListener ignores clicks that come too soon after another, so one tap runs
    // filterButton() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clicked) {
        target.filterButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    final PlacesFragment target = this.target;
    // A second unbind() call throws, since the first one sets target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
    target.mPlacesEmptyLabel = null;

    view7f0a020a.setOnClickListener(null);
    view7f0a020a = null;
  }
}
