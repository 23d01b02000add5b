/*
 * Connects a PlaceMapFragment to its layout. The constructor finds the required MapView and close
 * button by id, stores the MapView in the fragment and routes close clicks to closeDialog; unbind
 * clears both.
 */
package com.belretra.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.belretra.R;

public class PlaceMapFragment_ViewBinding implements Unbinder {
  private PlaceMapFragment target;

  private View mapCloseButton;

  public PlaceMapFragment_ViewBinding(final PlaceMapFragment target, View source) {
    this.target = target;

    View view;
    target.mPlaceMapView = Utils.findRequiredViewAsType(source, R.id.place_mapview, "field 'mPlaceMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.map_close_button, "method 'closeDialog'");
    mapCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceMapFragment target = this.target;
    // Calling unbind a second time fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceMapView = null;

    // Removing the listener stops clicks from reaching the released fragment.
    mapCloseButton.setOnClickListener(null);
    mapCloseButton = null;
  }
}
