// Stand-in for fused location (com.google.android.gms:play-services-location), because it needs the
// Google Play services app, which Robolectric does not have; only the members the app calls.
// The fused provider here reports what Android's LocationManager holds over its GPS, network and
// fused providers. Under Robolectric a run or test gives the device a location with
// shadowOf(locationManager).setLastKnownLocation(provider, location) and moves it with
// shadowOf(locationManager).simulateLocation(location).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last known location of the device's providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client.getContext());
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) continue;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Forwards every fix of the device's providers to the listener on the main thread; a listener
     * that is already registered is registered anew. The last known location, if any, comes first.
     */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        LocationManager manager = locationManager(client.getContext());
        removeLocationUpdates(client, listener);
        final android.location.LocationListener forward = listener::onLocationChanged;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, forward, Looper.getMainLooper());
            }
        }
        mListeners.put(listener, forward);

        final Location last = getLastLocation(client);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListeners.get(listener) == forward) {
                    listener.onLocationChanged(last);
                }
            });
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            locationManager(client.getContext()).removeUpdates(forward);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** Like the real API, throws SecurityException when no location permission is held. */
    private static LocationManager locationManager(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
