// Stand-in for Google Maps (com.google.android.gms:play-services-maps), because the real map is drawn
// inside Google Play services, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: either a position, or bounds to fit once the map's size is known. */
public final class CameraUpdate {

    final CameraPosition mPosition;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        mPosition = position;
        mBounds = bounds;
        mPadding = padding;
    }
}
