/*
 * Connects the fragment's five @BindView fields to views found by id in the inflated layout,
 * failing with the quoted field name if a required view is missing. unbind clears those fields
 * again and may run only once for each binding.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlacePromotionsFragment_ViewBinding implements Unbinder {
  private PlacePromotionsFragment target;

  @UiThread
  public PlacePromotionsFragment_ViewBinding(PlacePromotionsFragment target, View source) {
    this.target = target;

    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.promotions_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.promotions_empty_view, "field 'mEmptyView'");
    target.mPromotionView = Utils.findRequiredView(source, R.id.promotion_fragment, "field 'mPromotionView'");
    target.mContentView = Utils.findRequiredView(source, R.id.promotions_content, "field 'mContentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacePromotionsFragment target = this.target;
    // A second unbind throws, since target is nulled after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Nulling every bound field leaves the fragment holding no references to the old views.
    target.mProgressIndicator = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mPromotionView = null;
    target.mContentView = null;
  }
}
