/*
 * Shows a map with one circular logo marker per location of the Place passed as the "place" extra.
 * The MapView gets every lifecycle callback forwarded, and its saved state is nested in its own
 * bundle. Once the map is ready, a FireArray over locations whose filter/place equals
 * "<placeKey>|false" drives the markers. Added and changed items get a marker when their logo
 * bitmap loads, and removed items lose theirs. After each new marker the camera animates to fit
 * everything in mMarkerMap, the state shared by these steps.
 */
package com.belretra;

import android.graphics.Bitmap;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.storage.StorageReference;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;
import com.belretra.models.PlaceLocation;

import java.util.HashMap;
import java.util.Map;

import org.draterix.firebase.FireArray;
import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;

public class PlaceMapActivity extends BaseActivity implements OnMapReadyCallback {

    @BindView(R.id.place_mapview)
    MapView mPlaceMapView;

    private FireArray mLocationArray;
    private GoogleMap mGoogleMap;
    private Place mPlace;
    /**
     * One marker per location key; its values also define the camera bounds.
     */
    private Map<String, Marker> mMarkerMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_map);

        ButterKnife.bind(this);

        mPlaceMapView.getMapAsync(this);
        // Restores from the nested bundle that onSaveInstanceState writes; on a first launch it
        // gets null.
        mPlaceMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);

        mMarkerMap = new HashMap<>();
        mPlace = (Place) getIntent().getSerializableExtra("place");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlaceMapView != null) {
            mPlaceMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlaceMapView != null) {
            mPlaceMapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlaceMapView != null) {
            mPlaceMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlaceMapView != null) {
            mPlaceMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlaceMapView != null) {
            mPlaceMapView.onDestroy();
        }
        // mLocationArray exists only if the map became ready, hence the null check before cleanup.
        if (mLocationArray != null)
            mLocationArray.cleanup();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mPlaceMapView != null) {
            mPlaceMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into a separate, empty bundle, which is then nested under its
        // own key.
        Bundle mapViewSaveState = new Bundle();
        if (mPlaceMapView != null) {
            mPlaceMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The location query starts only here, so markers are never built before a map exists.
        populateMarkers();
    }


    private void populateMarkers() {

        // With a place key of "abc", for example, the query matches children whose filter/place is
        // exactly "abc|false".
        String filterKey = mPlace.getKey() + "|false";
        Query query = db("locations").orderByChild("filter/place").equalTo(filterKey);
        mLocationArray = new FireArray(query);

        mLocationArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot dataSnapshot) {
                // The event index points into mLocationArray; a snapshot that does not convert to
                // a PlaceLocation is skipped.
                if (type == EventType.Added) {
                    PlaceLocation location = FirebaseHelper.model(mLocationArray.getItem(index), PlaceLocation.class);
                    if (location == null)
                        return;
                    addMarker(location);
                } else if (type == EventType.Changed) {
                    PlaceLocation location = FirebaseHelper.model(mLocationArray.getItem(index), PlaceLocation.class);
                    if (location == null)
                        return;
                    // Remove the old marker before re-adding it.
                    Marker oldMarker = mMarkerMap.get(location.getKey());
                    if (oldMarker != null)
                        oldMarker.remove();

                    addMarker(location);
                } else if (type == EventType.Removed) {
                    // The item has already left the array, so the removed snapshot names it; it
                    // leaves mMarkerMap too, so later camera fits no longer include its position.
                    Marker oldMarker = mMarkerMap.remove(dataSnapshot.getKey());
                    if (oldMarker != null)
                        oldMarker.remove();
                }
            }

            @Override
            public void onDataChanged(boolean hasData, DataSnapshot dataSnapshot) {
            }
        });
    }

    private void addMarker(PlaceLocation location) {
        // Without a map the location is dropped with no marker.
        if (mGoogleMap == null)
            return;

        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + location.getPlaceId() + "/logo.png");

        // Both sizes are in pixels: the marker size is the requested bitmap width and height, and
        // the padding is kept around the fitted bounds.
        int mapMarkerSize = getResources().getDimensionPixelSize(R.dimen.map_marker_size);
        int viewPortPadding = getResources().getDimensionPixelSize(R.dimen.map_marker_viewport_padding);

        GlideApp.with(this)
                .asBitmap()
                .load(ref)
                .circleCrop()
                .into(new BaseTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // An anchor of (0.5, 0.5) centres the round icon on the coordinate instead
                        // of resting its bottom edge there.
                        MarkerOptions options = new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                .title(location.getName())
                                .position(new LatLng(location.getLatitude(), location.getLongitude()));

                        Marker marker = mGoogleMap.addMarker(options);

                        // put replaces any entry for the same key, so each location counts once in
                        // the bounds.
                        mMarkerMap.put(location.getKey(), marker);

                        // Fit the camera around all markers.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker m : mMarkerMap.values())
                            builder.include(m.getPosition());

                        // The marker just added is always in the map, so the builder has at least
                        // one point; a single marker gives a one-point bounds.
                        LatLngBounds bounds = builder.build();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, viewPortPadding);
                        mGoogleMap.animateCamera(cu);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback cb) {

                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // A fixed square size makes Glide decode and crop the logo at
                        // map_marker_size by map_marker_size pixels.
                        cb.onSizeReady(mapMarkerSize, mapMarkerSize);
                    }
                });
    }
}
