// Stand-in for Google Maps (com.google.android.gms:play-services-maps), because the real map is drawn
// inside Google Play services, which Robolectric does not have; only the members the app calls.
// It keeps the markers and the camera and lets MapView draw them as dots on a plain background
// (Web Mercator projection, 256 dp world at zoom 0); camera moves apply at once, without animation.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final float TAP_RADIUS_DP = 24f;

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private OnMarkerClickListener mOnMarkerClickListener;

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed; otherwise the camera centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            mMarkers.remove(marker[0]);
            mView.invalidate();
        });
        mMarkers.add(marker[0]);
        mView.invalidate();
        return marker[0];
    }

    public void animateCamera(CameraUpdate update) {
        mCameraPosition = resolve(update);
        mView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Like the real map, throws SecurityException when no location permission is held. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    /** Not in the real API (which lists no markers): the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    /** Where a point falls on the view, in pixels. */
    PointF toScreen(LatLng point) {
        double scale = worldScale(mCameraPosition.zoom);
        LatLng center = mCameraPosition.target;
        return new PointF(
                (float) ((worldX(point.longitude) - worldX(center.longitude)) * scale + mView.getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(center.latitude)) * scale + mView.getHeight() / 2.0));
    }

    /** A tap on the view: the nearest marker within reach is clicked. */
    void onTap(float x, float y) {
        double reach = TAP_RADIUS_DP * mView.getResources().getDisplayMetrics().density;
        double best = reach * reach;
        Marker nearest = null;
        for (Marker marker : mMarkers) {
            PointF p = toScreen(marker.getPosition());
            double distance = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
            if (distance <= best) {
                best = distance;
                nearest = marker;
            }
        }
        if (nearest == null
                || mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(nearest)) {
            return;
        }
        mCameraPosition = new CameraPosition(nearest.getPosition(), mCameraPosition.zoom, 0f, 0f);
        mView.invalidate();
    }

    List<Marker> markers() {
        return mMarkers;
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.mPosition != null) {
            return update.mPosition;
        }
        LatLngBounds bounds = update.mBounds;
        float zoom = mCameraPosition.zoom;
        int width = mView.getWidth() - 2 * update.mPadding;
        int height = mView.getHeight() - 2 * update.mPadding;
        // The real map throws before its first layout; here the zoom is then left as it is.
        if (width > 0 && height > 0) {
            double spanX = worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude);
            double spanY = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
            double tile = worldScale(0f);
            double fit = Math.min(spanX > 0 ? width / (spanX * tile) : Double.MAX_VALUE,
                    spanY > 0 ? height / (spanY * tile) : Double.MAX_VALUE);
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        }
        return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
    }

    private double worldScale(float zoom) {
        return 256.0 * mView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
