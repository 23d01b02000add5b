/*
 * Connects CouponsFragment's view fields to the views of an inflated layout and sends clicks on
 * the filter button to filterButton; unbind undoes both.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class CouponsFragment_ViewBinding implements Unbinder {
  private CouponsFragment target;

  private View view7f0a00b7;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field. The filter button view is also kept so that unbind can detach its listener.
   */
  public CouponsFragment_ViewBinding(final CouponsFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.coupons_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.coupons_empty_label, "field 'mEmptyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.coupon_filter_button, "field 'mFilterButton' and method 'filterButton'");
    target.mFilterButton = view;
    view7f0a00b7 = view;
    // DebouncingOnClickListener drops a tap that comes in quick succession after another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterButton();
      }
    });
  }

  @Override
  public void unbind() {
    CouponsFragment target = this.target;
    // unbind can run only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
    target.mEmptyView = null;
    target.mFilterButton = null;

    view7f0a00b7.setOnClickListener(null);
    view7f0a00b7 = null;
  }
}
