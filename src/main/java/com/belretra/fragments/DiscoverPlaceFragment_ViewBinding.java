/*
 * Connects a DiscoverPlaceFragment to its inflated views. The constructor looks up the recycler
 * view, the progress indicator and the title by id and assigns them to the fragment's fields. It
 * then attaches debounced click listeners that call addToWallet and closeDialog on the fragment.
 * unbind reverses all of this and may run only once, after the constructor.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

/**
 * Written by hand in the generated form: binds the DiscoverPlaceFragment views of
 * dialog_discover_group and sends clicks on the add and close buttons to addToWallet() and
 * closeDialog().
 */
public class DiscoverPlaceFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a second unbind call is detected.
   */
  private DiscoverPlaceFragment target;

  /**
   * Kept only so unbind can detach the listener; the add button is not a field of the fragment.
   */
  private View viewAddToWallet;

  private View viewClose;

  public DiscoverPlaceFragment_ViewBinding(final DiscoverPlaceFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails during binding if the id is absent or the view has the wrong type,
    // and the quoted description is used in the error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.discover_group_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mPlaceTitle = Utils.findRequiredViewAsType(source, R.id.discover_group_title, "field 'mPlaceTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.discover_add_to_wallet, "method 'addToWallet'");
    viewAddToWallet = view;
    // Debounced so a double tap does not write the wallet and start the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToWallet();
      }
    });
    view = Utils.findRequiredView(source, R.id.discover_close_button, "method 'closeDialog'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    DiscoverPlaceFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressIndicator = null;
    target.mPlaceTitle = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    viewAddToWallet.setOnClickListener(null);
    viewAddToWallet = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
