/*
 * Shows places as logo markers on a Google map, using the same country and category choices as the
 * places list. onCreateView reads those choices and asks MapView for the map. onMapReady then
 * wires marker clicks, starts location tracking if EpicLocationManager is already READY, and reads
 * every entry under locations once. Each location triggers a single read of its place; the place
 * is skipped if inactive, archived or outside the chosen country or category, and otherwise gets a
 * circle-cropped logo marker recorded in mPlaceMap for click lookup. Lifecycle calls are forwarded
 * to MapView, and a broadcast receiver starts tracking if the location manager becomes ready
 * later.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.managers.EpicLocationManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Country;
import com.belretra.models.Place;
import com.belretra.models.PlaceLocation;

import java.util.HashMap;
import java.util.Map;

import org.draterix.utils.GlideApp;
import org.draterix.utils.Helper;

import timber.log.Timber;

public class PlacesMapFragment extends BaseFragment implements
        OnMapReadyCallback, LocationListener,
        GoogleMap.OnMarkerClickListener {

    @BindView(R.id.places_mapview)
    MapView mPlacesMapView;

    private GoogleMap mGoogleMap;
    /**
     * Filled as logos finish loading; a place gets a marker, and an entry here, only once
     * onResourceReady runs.
     */
    private Map<Marker, Place> mPlaceMap;
    private String mCategory;
    private Country mCountry;
    private Context mContext;

    public static PlacesMapFragment newInstance() {
        return new PlacesMapFragment();
    }

    public PlacesMapFragment() {}

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_places_map, container, false);
        ButterKnife.bind(this, rootView);
        mPlaceMap = new HashMap<>();

        // Read with the keys PlacesFragment uses, so the map applies the same country and category
        // choice.
        mCountry = FilterDialog.getCurrentCountry(mContext, "key_places_country");
        mCategory = FilterDialog.getCurrentCategory("key_places_category", mContext);

        // initialize the map view
        mPlacesMapView.getMapAsync(this);
        // Restores MapView from the nested bundle that onSaveInstanceState stores under
        // mapViewSaveState.
        mPlacesMapView.onCreate(savedInstanceState != null ?
                savedInstanceState.getBundle("mapViewSaveState") : null);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlacesMapView != null) {
            mPlacesMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlacesMapView != null) {
            mPlacesMapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlacesMapView != null) {
            mPlacesMapView.onResume();
        }
        // Before onMapReady the listener is not added here; startMonitoring() adds it once the map
        // exists.
        if (mGoogleMap != null) {
            EpicLocationManager.getInstance().addLocationListener(this);
            if(EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY){
                EpicLocationManager.getInstance().monitorLocationHighAccuracy();
            }
        }
        // Registered on each resume and unregistered on each pause, so a READY broadcast is
        // handled only while the fragment is resumed.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlacesMapView != null) {
            mPlacesMapView.onPause();
        }
        EpicLocationManager.getInstance().removeLocationListener(this);
        // Stops updates only in the READY state, the same state required to start them.
        if(EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY){
            EpicLocationManager.getInstance().stopMonitoringLocation();
        }
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlacesMapView != null) {
            mPlacesMapView.onDestroy();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mPlacesMapView != null) {
            mPlacesMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView writes into its own copy of outState, and that copy is stored under the key
        // onCreateView reads back.
        Bundle saveState = new Bundle(outState);
        if (mPlacesMapView != null) {
            mPlacesMapView.onSaveInstanceState(saveState);
            outState.putBundle("mapViewSaveState", saveState);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerClickListener(this);
        // If the manager is not READY yet, mReceiver calls startMonitoring() when the READY
        // broadcast arrives.
        if (EpicLocationManager.getInstance().getState() == EpicLocationManager.State.READY) {
            startMonitoring();
        }
        getLocations();
    }

    private void getLocations() {
        // A single read: markers show the data as of map-ready time and do not follow later
        // changes.
        db("locations").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    // Each location starts its own place read, so n locations cause n further
                    // reads.
                    addMarker(model(item, PlaceLocation.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Timber.w("Places map locations read cancelled: %s", databaseError.getMessage());
                if (Helper.isValidContext(mContext)) {
                    Toast.makeText(mContext, R.string.places_map_locations_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void addMarker(final PlaceLocation location) {
        if (!Helper.isValidContext(mContext)) {
            return;
        }
        db("places").child(location.getPlaceId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot placeSnapshot) {
                // isAdded() covers a read that returns after the fragment was removed, when
                // getResources() below would throw.
                if (placeSnapshot.exists() && isAdded()) {
                    final Place place = model(placeSnapshot, Place.class);
                    if (!place.isActive() || place.isArchived()) {
                        return;
                    }
                    // Example: with country key c1 chosen, a place whose country id is c2 is
                    // skipped; a null choice accepts every country, and the category check works
                    // the same way.
                    if (mCountry != null && !mCountry.getKey().equals(place.getCountryId())) {
                        return;
                    }
                    if (mCategory != null && !mCategory.equals(place.getCategoryId())) {
                        return;
                    }

                    StorageReference ref = ImageStorageManager
                            .getStorageReference("/places/" + location.getPlaceId() + "/logo.png");
                    // Used as both width and height through getSize(), so Glide produces the logo
                    // at marker size.
                    final int markerSize = getResources().getDimensionPixelSize(R.dimen.map_marker_size);

                    GlideApp.with(PlacesMapFragment.this.mContext).asBitmap().load(ref).
                            circleCrop().
                            signature(new ObjectKey(place.getLogoCacheTime())).
                            into(new BaseTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    MarkerOptions options = new MarkerOptions()
                                            .anchor(0.5f, 0.5f)
                                            .icon(BitmapDescriptorFactory.fromBitmap(resource))
                                            .position(new LatLng(location.getLatitude(), location.getLongitude()));
                                    Marker newMarker = mGoogleMap.addMarker(options);
                                    // Recorded so onMarkerClick can find the place for this
                                    // marker.
                                    mPlaceMap.put(newMarker, place);
                                }

                                @Override
                                public void getSize(SizeReadyCallback cb) {
                                    cb.onSizeReady(markerSize, markerSize);
                                }

                                @Override
                                public void removeCallback(SizeReadyCallback cb) {
                                }
                            });
                }
            }

            // A failed place read leaves that location without a marker.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void startMonitoring() {
        EpicLocationManager instance = EpicLocationManager.getInstance();
        instance.addLocationListener(this);
        instance.monitorLocationHighAccuracy();
        try {
            // setMyLocationEnabled throws SecurityException without location permission; the
            // location layer then stays off while the camera move below still runs.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException ignored) {
        }
        Location lastKnown = instance.getLastKnownLocation();
        if (lastKnown != null) {
            // Centres on the last known position at zoom 16; with no known position the camera
            // stays where it is.
            CameraPosition position = CameraPosition.builder()
                    .target(new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude()))
                    .zoom(16f)
                    .build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.ACTION_LOCATION_MANAGER_STATE_READY");
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored.
            getActivity().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("event.ACTION_LOCATION_MANAGER_STATE_READY")) {
                // Without a map yet, onMapReady starts monitoring itself if the manager is READY
                // by then.
                if (mGoogleMap != null) {
                    startMonitoring();
                }
            }
        }
    };

    /**
     * Location updates are not handled; the camera moves only once, in startMonitoring().
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        final Place place = mPlaceMap.get(marker);
        FragmentManager fragmentManager = getFragmentManager();
        if(place != null && fragmentManager != null){
            DiscoverPlaceFragment.newInstance(place)
                    .show(fragmentManager, "dialog");
        }
        // Returning true consumes the click, so the map's default marker behavior is skipped, also
        // for markers with no place.
        return true;
    }
}
