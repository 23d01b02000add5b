/*
 * Wires GroupMapFragment's map view field and routes clicks on map_close_button to closeDialog().
 * unbind() clears the field, detaches the click listener and the stored target, so a second
 * unbind() throws.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.belretra.R;

public class GroupMapFragment_ViewBinding implements Unbinder {
  private GroupMapFragment target;

  /**
   * Kept so unbind() can remove the click listener it set.
   */
  private View mapCloseButton;

  @UiThread
  public GroupMapFragment_ViewBinding(final GroupMapFragment target, View source) {
    this.target = target;

    View view;
    target.mPlaceMapView = Utils.findRequiredViewAsType(source, R.id.place_mapview, "field 'mPlaceMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.map_close_button, "method 'closeDialog'");
    mapCloseButton = view;
    // DebouncingOnClickListener drops clicks that arrive too quickly after one another, so a quick
    // double tap closes the map only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceMapView = null;

    // Detaching the listener stops the button from holding on to the fragment.
    mapCloseButton.setOnClickListener(null);
    mapCloseButton = null;
  }
}
