/*
 * Binds ExploreFragment's views from a given root: the recycler view, progress indicator and
 * no-results view are looked up by id and assigned to the fragment's fields, and a click on the
 * filter button calls filterButton. unbind reverses this by clearing those fields and the button's
 * listener, and it may run only once.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class ExploreFragment_ViewBinding implements Unbinder {
  private ExploreFragment target;

  /**
   * Holds the filter button so unbind can detach its click listener.
   */
  private View view2131362056;

  public ExploreFragment_ViewBinding(final ExploreFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the view to be present in source; the quoted text names the field or
    // method in the failure message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.explore_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mNoResultsView = Utils.findRequiredView(source, R.id.explore_no_results, "field 'mNoResultsView'");
    view = Utils.findRequiredView(source, R.id.explore_filter_button, "method 'filterButton'");
    view2131362056 = view;
    // The debouncing listener guards against rapid repeated clicks reaching filterButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterButton();
      }
    });
  }

  @Override
  public void unbind() {
    ExploreFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
    target.mNoResultsView = null;

    view2131362056.setOnClickListener(null);
    view2131362056 = null;
  }
}
