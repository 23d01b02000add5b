/*
 * Shows a place's locations as round logo markers on an embedded map and keeps them in step with
 * live database changes. newInstance stores the Place; onCreateView binds the MapView, restores
 * its saved state and requests the map. onMapReady then starts a FireArray query whose add, change
 * and remove events create, replace or delete markers, which mMarkerMap holds by location key.
 * Each marker's logo loads asynchronously, and the camera is refit after each marker appears. The
 * fragment's lifecycle callbacks are forwarded to the MapView, and onDestroy releases both the map
 * and the FireArray.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;
import com.belretra.models.PlaceLocation;

import java.util.HashMap;
import java.util.Map;

import org.draterix.firebase.FireArray;
import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;

public class PlaceMapFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Zoom used when the camera centers on a single point: either a lone marker or the stored last
     * location.
     */
    private static final float SINGLE_LOCATION_ZOOM = 16.0f;

    @BindView(R.id.place_mapview) MapView mPlaceMapView;

    private Place mPlace;
    /**
     * Markers keyed by location key, so that change and remove events can find the marker to drop;
     * it is recreated empty with each new view.
     */
    private Map<String, Marker> mMarkerMap;
    private Context mContext;
    private GoogleMap mGoogleMap;
    private FireArray mLocationArray;

    public PlaceMapFragment() {
        // Required empty public constructor
    }

    public static PlaceMapFragment newInstance(Place place) {
        PlaceMapFragment fragment = new PlaceMapFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_map, container, false);
        // A view recreated while the fragment lives brings a new map, so the old one is destroyed.
        if (mPlaceMapView != null) {
            mPlaceMapView.onDestroy();
        }
        ButterKnife.bind(this, view);

        // The map arrives later through onMapReady, and that callback is what starts loading the
        // markers.
        mPlaceMapView.getMapAsync(this);

        Bundle state = null;

        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle("mapViewSaveState");
        }

        // state is null on first creation; afterward it is the bundle that onSaveInstanceState
        // nested under "mapViewSaveState".
        mPlaceMapView.onCreate(state);

        mMarkerMap = new HashMap<>();
        // mPlace must be set before onMapReady runs, because populateMarkers reads its key.
        mPlace = (Place) getArguments().getSerializable("place");

        return view;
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
    public void onStart() {
        super.onStart();

        // Each lifecycle forward checks for null, because the fragment can receive these callbacks
        // when no view has been bound.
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

        if (mLocationArray != null) {
            // Stops the query's updates, so no marker callbacks arrive after the fragment is
            // destroyed.
            mLocationArray.cleanup();
        }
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

        // The copy starts with outState's entries and the MapView adds its own state to it. The
        // result is nested under "mapViewSaveState" for onCreateView to read back.
        Bundle mapViewSaveState = new Bundle(outState);

        if (mPlaceMapView != null) {
            mPlaceMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @OnClick(R.id.map_close_button)
    public void closeDialog() {
        // Pops the parent's child back stack; without a parent fragment the click does nothing.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        populateMarkers();
    }

    private void populateMarkers() {
        // The query matches locations whose "filter/place" child equals the place key plus
        // "|false"; for a key "abc" that is "abc|false".
        String filter = mPlace.getKey() + "|false";

        Query query = db("locations").orderByChild("filter/place").equalTo(filter);
        // A map made ready again for a recreated view replaces the array; the old one's listener
        // is released first.
        if (mLocationArray != null) {
            mLocationArray.cleanup();
        }
        mLocationArray = new FireArray(query);
        mLocationArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                if (type == EventType.Added) {
                    // Additions and changes read the current item at index from the array, while
                    // removals go by the key of the snapshot that is passed in.
                    PlaceLocation location = FirebaseHelper.model(mLocationArray.getItem(index), PlaceLocation.class);
                    addMarker(location);
                } else if (type == EventType.Changed) {
                    PlaceLocation location = FirebaseHelper.model(mLocationArray.getItem(index), PlaceLocation.class);
                    // The old marker is removed at once but left in the map; addMarker later
                    // overwrites that entry with the new marker once its logo has loaded.
                    Marker marker = mMarkerMap.get(location.getKey());

                    if (marker != null) {
                        marker.remove();
                    }

                    addMarker(location);
                } else if (type == EventType.Removed) {
                    Marker marker = mMarkerMap.remove(snapshot.getKey());

                    if (marker != null) {
                        marker.remove();
                    }
                }
            }

            @Override
            public void onDataChanged(boolean empty, DataSnapshot snapshot) {
                if (!empty) {
                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(mContext);

                    String lastLocation = sharedPreferences.getString("tracking_last_location", null);

                    if (lastLocation != null) {
                        // The stored value is split on a comma into latitude, then longitude:
                        // "52.5,13.4" gives 52.5 and 13.4. A value without a comma or without
                        // numbers throws here.
                        double latitude = Double.parseDouble(lastLocation.split(",")[0]);
                        double longitude = Double.parseDouble(lastLocation.split(",")[1]);

                        CameraUpdate cameraUpdate  = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), SINGLE_LOCATION_ZOOM);
                        mGoogleMap.animateCamera(cameraUpdate);
                    }
                }
            }
        });
    }

    private void addMarker(final PlaceLocation location) {
        // Markers are added only once a map exists; an event that arrives before that is dropped.
        if (mGoogleMap == null) {
            return;
        }

        // Each marker's icon is the logo.png stored under the location's place id in image
        // storage.
        StorageReference storageRef = ImageStorageManager.getStorageReference("/places/" + location.getPlaceId() + "/logo.png");

        final int markerSize = getResources().getDimensionPixelSize(R.dimen.map_marker_size);
        final int viewPortPadding = getResources().getDimensionPixelSize(R.dimen.map_marker_viewport_padding);

        GlideApp.with(this)
                .asBitmap()
                .load(storageRef)
                .circleCrop()
                .into(new BaseTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // An anchor of 0.5,0.5 centers the round icon on the coordinates instead
                        // of placing it above them.
                        MarkerOptions options = new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .position(new LatLng(location.getLatitude(), location.getLongitude()));

                        Marker marker = mGoogleMap.addMarker(options);
                        mMarkerMap.put(location.getKey(), marker);

                        // With one marker the camera centers on it at SINGLE_LOCATION_ZOOM. With
                        // two or more, it fits bounds that include every marker, with
                        // viewPortPadding pixels of margin, so three markers spread across a city
                        // all stay in view.
                        if (mMarkerMap.size() == 1) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mMarkerMap.values().iterator().next().getPosition(), SINGLE_LOCATION_ZOOM);
                            mGoogleMap.animateCamera(cameraUpdate);
                        } else {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();

                            for (Marker marker1 : mMarkerMap.values()) {
                                builder.include(marker1.getPosition());
                            }

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), viewPortPadding);
                            mGoogleMap.animateCamera(cameraUpdate);
                        }
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Glide asks the target for its size. Answering markerSize for both sides
                        // makes it decode a square bitmap, which circleCrop turns into a circle of
                        // that diameter.
                        cb.onSizeReady(markerSize, markerSize);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback cb) {

                    }
                });
    }
}
