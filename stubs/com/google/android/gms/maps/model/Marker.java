// Stand-in for Google Maps (com.google.android.gms:play-services-maps), because the real map is drawn
// inside Google Play services, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap; made by GoogleMap.addMarker. Equality is identity, as in the real one. */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final Runnable mOnRemove;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off its map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mOnRemove = onRemove;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mOnRemove.run();
    }
}
