/*
 * Shows the signed-in user's places as circular logo markers on a Google map, and opens a place's
 * screen when its marker is tapped. Once the map is ready, a listener on the user's place list
 * opens one location query per place, and each location it returns becomes a marker after the
 * place is fetched and its logo loaded. mMarkerMap and mPlaceLocationMap link markers to their
 * locations so that a removed place can clear its own markers. The lifecycle methods forward to
 * the MapView and start or stop location monitoring. A broadcast starts monitoring late if the
 * location manager becomes ready after the map.
 */
package com.belretra.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.managers.EpicLocationManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.PlaceLocation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;

public class WalletMapFragment extends BaseFragment implements OnMapReadyCallback,
        LocationListener, GoogleMap.OnMarkerClickListener {

    public static WalletMapFragment newInstance() {
        return new WalletMapFragment();
    }

    /**
     * Assigned by ButterKnife.bind in onCreateView, so it is null before that call.
     */
    @BindView(R.id.wallet_mapview)
    MapView mWalletMapView;

    /**
     * Each registered Firebase reference or query is kept with its listener so onDestroy can
     * detach them all.
     */
    private Map<DatabaseReference, ValueEventListener> mLocationListeners;
    private Map<Query, ChildEventListener> mPlaceLocationsListeners;
    GoogleMap mGoogleMap;

    /**
     * Markers keyed by place id, a dash and the location key, e.g. place "p1" with location "l7"
     * gives "p1-l7"; one marker per location.
     */
    Map<String, Marker> mMarkerMap;
    /**
     * Reverse link from a marker to the location it shows, used on click and when a place is
     * removed.
     */
    Map<Marker, PlaceLocation> mPlaceLocationMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_map, container, false);
        ButterKnife.bind(this, v);

        // onMapReady uses the maps created just below, so they must exist before the callback can
        // run.
        mWalletMapView.getMapAsync(this);
        // Restores the map's own state from the nested bundle written in onSaveInstanceState.
        mWalletMapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("mapViewSaveState") : null);
        mLocationListeners = new HashMap<>();
        mMarkerMap = new HashMap<>();
        mPlaceLocationMap = new HashMap<>();
        mPlaceLocationsListeners = new HashMap<>();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWalletMapView != null) {
            mWalletMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWalletMapView != null) {
            mWalletMapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWalletMapView != null) {
            mWalletMapView.onResume();
        }

        // Before the map is ready, nothing is registered here; onMapReady or the broadcast
        // receiver starts monitoring instead.
        if (mGoogleMap != null) {
            EpicLocationManager.getInstance().addLocationListener(this);
            if (EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY) {
                EpicLocationManager.getInstance().monitorLocationHighAccuracy();
            }
        }

        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWalletMapView != null) {
            mWalletMapView.onPause();
        }

        // Registration mirrors onResume, so the fragment gets no location updates while paused.
        EpicLocationManager.getInstance().removeLocationListener(this);
        if (EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY) {
            EpicLocationManager.getInstance().stopMonitoringLocation();
        }

        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWalletMapView != null) {
            mWalletMapView.onDestroy();
        }

        // The maps are null if onCreateView never ran.
        if (mLocationListeners != null) {
            for (Map.Entry<DatabaseReference, ValueEventListener> entry : mLocationListeners.entrySet()) {
                entry.getKey().removeEventListener(entry.getValue());
            }
        }

        if (mPlaceLocationsListeners != null) {
            for (Map.Entry<Query, ChildEventListener> entry : mPlaceLocationsListeners.entrySet()) {
                entry.getKey().removeEventListener(entry.getValue());
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mWalletMapView != null) {
            mWalletMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes into its own copy, which is stored under one key that onCreateView
        // reads back.
        Bundle mapViewSaveState = new Bundle(outState);
        if (mWalletMapView != null) {
            mWalletMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerClickListener(this);

        // If the location manager is not ready yet, mReceiver calls startMonitoring when it
        // broadcasts readiness.
        if (EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY) {
            startMonitoring();
        }

        getLocations();
    }

    /**
     * Watches userPlaces/<uid>. For every place added, one query over "locations" is opened for
     * that place; for every place removed, that query and its markers are torn down. With nobody
     * signed in the map stays empty.
     */
    private void getLocations() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        final DatabaseReference ref = db("userPlaces").child(user.getUid());

        ChildEventListener childListener = ref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot userPlaceSnap, String prevKey) {
                // Matches locations whose "filter/place" child equals the place key plus "|false",
                // e.g. place "abc" gives "abc|false".
                String filter = userPlaceSnap.getKey() + "|false";
                final Query query = db("locations").orderByChild("filter/place").equalTo(filter);
                ChildEventListener listener = query.addChildEventListener(
                        new PlaceLocationsListener());
                mPlaceLocationsListeners.put(query, listener);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot userPlaceSnap) {
                // Rebuilds the same filter that onChildAdded used, so the query can look up the
                // listener stored for it.
                String filter = userPlaceSnap.getKey() + "|false";

                // get the query and corresponding listener
                Query query = db("locations").orderByChild("filter/place").equalTo(filter);
                ChildEventListener listener = mPlaceLocationsListeners.get(query);

                // remove listener and listener map entry
                if (listener != null) {
                    query.removeEventListener(listener);
                    mPlaceLocationsListeners.remove(query);
                }

                // Keys are collected first and removed after the loop, because removing entries
                // from the HashMap while iterating its entry set would throw
                // ConcurrentModificationException.
                Queue<String> markerKeysToRemove = new LinkedList<>();
                for (Map.Entry<String, Marker> entry : mMarkerMap.entrySet()) {
                    // Each marker's PlaceLocation names its place, so only this place's markers
                    // match, not those of a place whose key merely starts the same.
                    if (!userPlaceSnap.getKey().equals(mPlaceLocationMap.get(entry.getValue()).getPlaceId())) continue;
                    // clear the marker from map
                    entry.getValue().remove();
                    markerKeysToRemove.add(entry.getKey());
                }

                // clear markers
                while (!markerKeysToRemove.isEmpty()) {
                    // mPlaceLocationMap is keyed by the marker, so the marker returned here is
                    // what removes the reverse entry.
                    Marker m = mMarkerMap.remove(markerKeysToRemove.poll());
                    if (m != null) {
                        mPlaceLocationMap.remove(m);
                    }
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Stored so the fragment can detach this listener later.
        mDbChildListeners.put(ref, childListener);
    }

    /**
     * Adds the marker asynchronously. It first fetches the place, then loads its logo, and only
     * then puts the marker in both maps, so the marker appears after the current callback returns.
     */
    private void addMarker(final PlaceLocation pl) {

        // if no longer added to the activity, this isn't worth it
        if (!isAdded()) return;

        // Inactive or archived places get no marker.
        QrCodeScanManager.PlaceFetched receivePlaceListener = place -> {
            // The fragment may have left while the place was loading.
            if (!isAdded() || !place.isActive() || place.isArchived()) return;

            StorageReference ref = ImageStorageManager.getStorageReference("/places/" + pl.getPlaceId() + "/logo.png");
            // The marker icon is decoded at this fixed pixel size, which getSize below reports to
            // Glide instead of measuring a view.
            int size = getResources().getDimensionPixelSize(R.dimen.map_marker_size);
            GlideApp.with(this).asBitmap()
                    .load(ref).circleCrop()
                    .into(new BaseTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Anchoring at 0.5/0.5 centres the round logo on the coordinate rather
                            // than placing its bottom edge there.
                            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                    .position(new LatLng(pl.getLatitude(), pl.getLongitude()));
                            Marker marker = mGoogleMap.addMarker(options);
                            mMarkerMap.put(pl.getPlaceId() + "-" + pl.getKey(), marker);
                            mPlaceLocationMap.put(marker, pl);
                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            cb.onSizeReady(size, size);
                        }

                        @Override
                        public void removeCallback(SizeReadyCallback cb) {
                        }
                    });
        };

        // The failure callback is empty, so a place that cannot be fetched simply gets no marker.
        QrCodeScanManager.fetchPlace(pl.getPlaceId(), receivePlaceListener, () -> {
        });
    }

    /**
     * Registers for updates, turns on the map's own location layer and moves the camera to the
     * last known fix. It is called from onMapReady or mReceiver, so mGoogleMap is already set.
     */
    private void startMonitoring() {
        EpicLocationManager locManager = EpicLocationManager.getInstance();
        locManager.addLocationListener(this);
        locManager.monitorLocationHighAccuracy();

        try {
            // Throws SecurityException without location permission; the map then just shows no
            // location layer.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException ignored) {
        }

        Location lastKnown = locManager.getLastKnownLocation();
        if (lastKnown != null) {
            CameraPosition position = CameraPosition.builder()
                    .target(new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude()))
                    .zoom(16f).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Starts monitoring once the location manager reports it is ready, but only if the map exists;
     * otherwise onMapReady handles it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("event.ACTION_LOCATION_MANAGER_STATE_READY") &&
                    mGoogleMap != null) {
                startMonitoring();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.ACTION_LOCATION_MANAGER_STATE_READY");
        // Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
        // fragment is resumed.
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered; that case is ignored.
            getActivity().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers not in the map, such as the user's own location layer, give null and do nothing.
        PlaceLocation placeLocation = mPlaceLocationMap.get(marker);
        if (placeLocation != null) {
            QrCodeScanManager.PlaceFetched listener = place -> {
                // The user may have left the map while the place was loading.
                if (!isAdded()) return;
                Intent intent = new Intent(getContext(), PlaceActivity.class);
                intent.putExtra("place", place);
                startActivity(intent);
            };
            QrCodeScanManager.fetchPlace(placeLocation.getPlaceId(), listener, () -> {
            });
        }

        // Returning true consumes the click, so the map does not run its default behaviour of
        // centring on the marker and showing its info window.
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Turns each location delivered by a per-place query into a marker. Only additions are
     * handled, so changes, moves and single removals leave existing markers as they are.
     */
    private class PlaceLocationsListener implements ChildEventListener {
        @Override
        public void onChildAdded(DataSnapshot locSnapshot, String previousChildKey) {
            PlaceLocation pl = FirebaseHelper.model(locSnapshot, PlaceLocation.class);
            // if the marker is already in the map, remove it first
            String key = pl.getPlaceId() + "-" + pl.getKey();
            Marker marker = mMarkerMap.get(key);
            if (marker != null) {
                marker.remove();
                mMarkerMap.remove(key);
                mPlaceLocationMap.remove(marker);
            }

            addMarker(FirebaseHelper.model(locSnapshot, PlaceLocation.class));
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }
}
