/*
 * Looks up PlaceMapActivity's MapView by id in a source view, by default the window's decor view,
 * and clears the field on unbind.
 */
package com.belretra;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

public class PlaceMapActivity_ViewBinding implements Unbinder {
  private PlaceMapActivity target;

  public PlaceMapActivity_ViewBinding(PlaceMapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlaceMapActivity_ViewBinding(PlaceMapActivity target, View source) {
    this.target = target;

    target.mPlaceMapView = Utils.findRequiredViewAsType(source, R.id.place_mapview, "field 'mPlaceMapView'", MapView.class);
  }

  @Override
  public void unbind() {
    PlaceMapActivity target = this.target;
    // Unbinding works once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceMapView = null;
  }
}
