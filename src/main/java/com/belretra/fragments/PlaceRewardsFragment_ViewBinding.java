/*
 * ButterKnife view binding for PlaceRewardsFragment. The constructor looks up the recycler view
 * and progress indicator in the inflated layout and assigns them to the fragment's fields, failing
 * if either is missing. unbind clears them, and a second unbind throws because target was nulled
 * by the first.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceRewardsFragment_ViewBinding implements Unbinder {
  private PlaceRewardsFragment target;

  @UiThread
  public PlaceRewardsFragment_ViewBinding(PlaceRewardsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.place_rewards_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceRewardsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
  }
}
