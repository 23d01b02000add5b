/*
 * Connects DiscoverGroupFragment's three view fields to the inflated layout and sends clicks on
 * the add-to-wallet and close buttons to addToWallet and closeDialog; unbind undoes both.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class DiscoverGroupFragment_ViewBinding implements Unbinder {
  private DiscoverGroupFragment target;

  private View view7f0a00e4;

  private View view7f0a00e5;

  public DiscoverGroupFragment_ViewBinding(final DiscoverGroupFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.discover_group_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mPlaceTitle = Utils.findRequiredViewAsType(source, R.id.discover_group_title, "field 'mPlaceTitle'", TextView.class);
    // The two buttons have no field in the fragment, so only this class holds them, to detach
    // their listeners in unbind.
    view = Utils.findRequiredView(source, R.id.discover_add_to_wallet, "method 'addToWallet'");
    view7f0a00e4 = view;
    // DebouncingOnClickListener drops a tap that comes in quick succession after another, so a
    // double tap does not run addToWallet twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.discover_close_button, "method 'closeDialog'");
    view7f0a00e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverGroupFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
    target.mPlaceTitle = null;

    // The listeners are removed before the references are dropped, so the buttons no longer call
    // into the fragment.
    view7f0a00e4.setOnClickListener(null);
    view7f0a00e4 = null;
    view7f0a00e5.setOnClickListener(null);
    view7f0a00e5 = null;
  }
}
