/*
 * Connects a PlaceLinksFragment to its inflated layout. The constructor looks up the required
 * views by id, puts them into the fragment's fields and routes close-button clicks to closeButton,
 * and unbind reverses all of this.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceLinksFragment_ViewBinding implements Unbinder {
  private PlaceLinksFragment target;

  private View linksCloseButton;

  public PlaceLinksFragment_ViewBinding(final PlaceLinksFragment target, View source) {
    this.target = target;

    View view;
    target.mLinksRecyclerView = Utils.findRequiredViewAsType(source, R.id.links_recyclerview, "field 'mLinksRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.links_empty_view, "field 'mEmptyView'");
    // The close button is kept in a field so that unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.links_close_button, "method 'closeButton'");
    linksCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButton();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceLinksFragment target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinksRecyclerView = null;
    target.mEmptyView = null;

    linksCloseButton.setOnClickListener(null);
    linksCloseButton = null;
  }
}
