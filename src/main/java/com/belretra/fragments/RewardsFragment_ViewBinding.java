/*
 * Looks up the fragment's recycler view and progress indicator by id in the inflated root and
 * writes them into its fields; unbind clears them again.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class RewardsFragment_ViewBinding implements Unbinder {
  private RewardsFragment target;

  @UiThread
  public RewardsFragment_ViewBinding(RewardsFragment target, View source) {
    this.target = target;

    // The lookup throws if the view is missing or has the wrong type, naming the field in the
    // message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rewards_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
  }

  @Override
  public void unbind() {
    RewardsFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
  }
}
