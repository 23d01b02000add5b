/*
 * Shows on a MapView the locations of a group place and of each of its member places. When the map
 * is ready, one FireArray query per place key listens for that place's locations. Added, changed
 * and removed locations become marker adds, replacements and removals, tracked in mMarkerMap by
 * location key. Each marker icon is the place's logo, loaded by Glide, and the camera then refits
 * to all markers. The fragment forwards its lifecycle to the MapView by hand and cleans up the
 * queries in onDestroy and whenever the view is rebuilt.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.draterix.firebase.FireArray;
import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;

public class GroupMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Used both for a lone marker and for the fallback position when a query finds no locations.
     */
    private static final float SINGLE_LOCATION_ZOOM =  16f;

    private Context mContext;
    @BindView(R.id.place_mapview)
    MapView mPlaceMapView;
    private GoogleMap mGoogleMap;
    /**
     * Keyed by location key, so a changed or removed location can find its old marker. The camera
     * fit also walks its values. A new map is created on every onCreateView.
     */
    private Map<String, Marker> mMarkerMap;
    /**
     * One FireArray per queried place key, kept so each can be cleaned up later.
     */
    private List<FireArray> mLocationListeners;
    private Place mPlace;

    public static GroupMapFragment newInstance(Place place) {
        GroupMapFragment fragment = new GroupMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupMapFragment() { }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_place_map, container, false);
        // A view recreated while the fragment lives brings a new map, so the old one is destroyed.
        if(mPlaceMapView != null) {
            mPlaceMapView.onDestroy();
        }
        ButterKnife.bind(this, view);
        mPlaceMapView.getMapAsync(this);
        // The map keeps its own state nested under "mapViewSaveState"; see onSaveInstanceState.
        Bundle mapViewSaveState = (savedInstanceState != null) ? savedInstanceState.getBundle("mapViewSaveState") : null;
        mPlaceMapView.onCreate(mapViewSaveState);
        mMarkerMap = new HashMap<>();
        // The old map's location listeners are released before the list starts over.
        if(mLocationListeners != null) {
            for(FireArray fa : mLocationListeners) {
                fa.cleanup();
            }
        }
        mLocationListeners = new ArrayList<>();
        mPlace = (Place) getArguments().getSerializable("place");
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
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
        if(mPlaceMapView != null) {
            mPlaceMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mPlaceMapView != null) {
            mPlaceMapView.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlaceMapView != null) {
            mPlaceMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mPlaceMapView != null) {
            mPlaceMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPlaceMapView != null) {
            mPlaceMapView.onDestroy();
        }
        // Stops every location query, so no marker callback arrives after the fragment is gone.
        if(mLocationListeners != null) {
            for(FireArray fa : mLocationListeners) {
                fa.cleanup();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mPlaceMapView != null) {
            mPlaceMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes into a copy of outState, and the copy is then stored inside outState
        // under its own key. onCreateView reads the map's state back from that key.
        Bundle mapViewSaveState = new Bundle(outState);
        if(mPlaceMapView != null) {
            mPlaceMapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);
        }
    }

    @OnClick(R.id.map_close_button)
    public void closeDialog() {
        // The map was added through the parent's child fragment manager with addToBackStack, so
        // popping that stack removes it. Without a parent, nothing happens.
        if(getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The group's own key is queried first, then each key of getPlaces(). Every query adds
        // into the same mMarkerMap, so the camera ends up fitting markers from all of them.
        populateMarkers(mPlace.getKey());
        if(mPlace.hasPlaces()) {
            for(String place : mPlace.getPlaces().keySet()) {
                populateMarkers(place);
            }
        }
    }


    private void populateMarkers(String place) {
        String value = place + "|false"; // place key combined with a false filter flag
        // Matches only locations whose filter/place equals the combined string exactly, for
        // example "abc|false" for key "abc".
        Query query = db("locations").orderByChild("filter/place").equalTo(value);
        final FireArray locationArray = new FireArray(query);
        locationArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                // On Added and Changed the location is read from the array at the given index. On
                // Removed the item is already gone, so the snapshot key is used instead, which
                // relies on it matching the location's getKey().
                if(type == EventType.Added) {
                    PlaceLocation location = FirebaseHelper.model(locationArray.getItem(index), PlaceLocation.class);
                    addMarker(location);
                } else if (type == EventType.Changed) {
                    PlaceLocation location = FirebaseHelper.model(locationArray.getItem(index), PlaceLocation.class);
                    // The old marker is taken off the map, and the put in addMarker then
                    // overwrites its map entry once the new icon loads.
                    Marker marker = mMarkerMap.get(location.getKey());
                    if(marker != null) {
                        marker.remove();
                    }
                    addMarker(location);
                } else if (type == EventType.Removed) {
                    Marker marker = mMarkerMap.remove(snapshot.getKey());
                    if(marker != null) {
                        marker.remove();
                    }
                }
            }
            @Override
            public void onDataChanged(boolean hasData, DataSnapshot snapshot) {
                // Each query calls this on its own, so for a group, any place with no locations
                // can move the camera to the stored position.
                if(!hasData) {
                    // When no location exists the camera moves to the last tracked position
                    // stored as "latitude,longitude", for example "52.1,5.3".
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String lastKnownLocationString = sharedPreferences.getString("tracking_last_location", null);
                    if(lastKnownLocationString != null) {
                        // The stored string is split at the comma: the first part is the latitude
                        // and the second the longitude.
                        double latitude = Double.parseDouble(lastKnownLocationString.split(",")[0]);
                        double longitude = Double.parseDouble(lastKnownLocationString.split(",")[1]);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), SINGLE_LOCATION_ZOOM);
                        mGoogleMap.animateCamera(cameraUpdate);
                    }
                }
            }
        });
        mLocationListeners.add(locationArray);
    }

    private void addMarker(PlaceLocation location) {
        // Markers are added only from queries started in onMapReady, where the map is already set.
        if(mGoogleMap == null) {
            return;
        }
        // Each place's logo is expected at "/places/<placeId>/logo.png" in storage.
        StorageReference storageReference = ImageStorageManager.getStorageReference("/places/"+location.getPlaceId()+"/logo.png");
        final int markerSize = getResources().getDimensionPixelSize(R.dimen.map_marker_size);
        final int padding = getResources().getDimensionPixelSize(R.dimen.map_marker_viewport_padding);
        // Glide bound to the fragment ties the request to its lifecycle. The fixed size reported
        // in getSize makes Glide decode and circle-crop the logo at the marker size.
        GlideApp.with(GroupMapFragment.this)
                .asBitmap()
                .load(storageReference)
                .circleCrop()
                .into(new BaseTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .anchor(0.5f,0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .position(new LatLng(location.getLatitude(), location.getLongitude()));
                        Marker marker = mGoogleMap.addMarker(markerOptions);
                        // A marker is created and recorded only once its logo is ready, so
                        // mMarkerMap counts only markers that are actually shown.
                        mMarkerMap.put(location.getKey(), marker);
                        // One marker: centre on it at zoom 16. Two or more: fit a box around all
                        // of them, kept padding pixels from the edges. For example, markers at
                        // (52.0, 5.0) and (52.2, 5.4) give a box from the first corner to the
                        // second.
                        if(mMarkerMap.size() == 1) {
                            Marker onlyMarker = mMarkerMap.values().iterator().next();
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(onlyMarker.getPosition(), SINGLE_LOCATION_ZOOM);
                            mGoogleMap.animateCamera(cameraUpdate);
                        } else {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for(Marker m : mMarkerMap.values()) {
                                builder.include(m.getPosition());
                            }
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                            mGoogleMap.animateCamera(cameraUpdate);
                        }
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
