/*
 * Connects a PlacePhoneFragment to its layout. The constructor finds the required recycler, empty
 * view, progress indicator and close button by id, fills the fragment's fields and routes close
 * clicks to closeButton; unbind clears all of them.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlacePhoneFragment_ViewBinding implements Unbinder {
  private PlacePhoneFragment target;

  private View phoneCloseButton;

  public PlacePhoneFragment_ViewBinding(final PlacePhoneFragment target, View source) {
    this.target = target;

    View view;
    target.mPhoneRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_recyclerview, "field 'mPhoneRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.phone_empty_view, "field 'mEmptyView'");
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    view = Utils.findRequiredView(source, R.id.phone_close_button, "method 'closeButton'");
    phoneCloseButton = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // pops the back stack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  public void unbind() {
    PlacePhoneFragment target = this.target;
    // A second unbind fails here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneRecyclerView = null;
    target.mEmptyView = null;
    target.mProgressIndicator = null;

    phoneCloseButton.setOnClickListener(null);
    phoneCloseButton = null;
  }
}
