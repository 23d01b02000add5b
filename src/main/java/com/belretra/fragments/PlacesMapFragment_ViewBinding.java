package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.belretra.R;

/**
 * Written by hand in the form ButterKnife generates, since none was generated for
 * PlacesMapFragment; ButterKnife.bind finds it by name. Copies the bound MapView into the
 * fragment; unbind nulls it and may be called only once.
 */
public class PlacesMapFragment_ViewBinding implements Unbinder {
    private PlacesMapFragment target;

    @UiThread
    public PlacesMapFragment_ViewBinding(PlacesMapFragment target, View source) {
        this.target = target;

        target.mPlacesMapView = Utils.findRequiredViewAsType(source, R.id.places_mapview, "field 'mPlacesMapView'", MapView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlacesMapFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlacesMapView = null;
    }
}
