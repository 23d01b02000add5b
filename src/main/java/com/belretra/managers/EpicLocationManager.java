/*
 * Keeps one shared Google Play services location client and drives it through a fixed sequence:
 * location permission check, client connection, then a location settings check. Only after that
 * check succeeds is the state READY, which is the state that getLastKnownLocation, the monitor
 * methods and stopMonitoringLocation require. Each state change goes to every StateListener, and
 * each fused location update goes to every LocationListener, with this object itself registered as
 * the one listener on the client. Callers must call onPermissionsGranted after a permission grant
 * and onSettingsChanged after the settings dialog, because nothing here reacts to those results
 * itself.
 */
package com.belretra.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.belretra.R;

import java.util.ArrayList;
import java.util.List;

public class EpicLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    /**
     * Request code passed to startResolutionForResult, so the settings dialog's outcome returns to
     * the activity under this code.
     */
    public static final int CHECK_SETTINGS_REQUEST_CODE = 268;
    /**
     * Request code for the fine location permission request that PermissionManager makes after the
     * user confirms its explanation dialog.
     */
    public static final int REQUEST_CODE_LOCATION = 34;

    public static final String ACTION_LOCATION_MANAGER_STATE_READY = "event.ACTION_LOCATION_MANAGER_STATE_READY";


    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static EpicLocationManager manager;

    /**
     * Rebuilt by connect only when it is absent or neither connecting nor connected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds no duplicates and is notified in order of registration for each location.
     */
    private final List<LocationListener> mLocationListeners = new ArrayList<>();
    /**
     * May hold duplicates, and a listener added twice is notified twice per change.
     */
    private final List<StateListener> mStateListeners = new ArrayList<>();
    /**
     * Used for the permission dialog and the settings resolution dialog, and set to null by
     * releaseActivity.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Null until the first setState call, and compared against READY to gate location access.
     */
    private State mState;

    /**
     * Both requests are added to the settings check, so settings must suit both of them.
     */
    private final LocationRequest mLocationRequestHighAccuracy;
    private final LocationRequest mLocationRequestBalancedPowerAccuracy;

    public interface StateListener {

        void onStateChanged(State state);
    }

    /**
     * Nothing in this class sets PERMISSIONS_DENIED or SETTINGS_CHANGE_DENIED; callers can set
     * them through the public setState.
     */
    public enum State {
        READY, SUSPENDED, CONNECTING, CONNECTED, CONNECTION_FAILED, REQUESTING_PERMISSIONS,
        PERMISSIONS_DENIED, REQUESTING_SETTINGS_CHANGE, SETTINGS_CHANGE_DENIED, SETTINGS_CHANGE_ERROR
    }

    /**
     * High accuracy asks for an update every 1000 ms. Balanced power asks for one every 15000 ms
     * and accepts them as often as every 10000 ms.
     */
    private EpicLocationManager() {
        mLocationRequestHighAccuracy = LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(1000);
        mLocationRequestHighAccuracy.setFastestInterval(1000);

        mLocationRequestBalancedPowerAccuracy = LocationRequest.create();
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequestBalancedPowerAccuracy.setInterval(15000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(10000);
    }

    public static EpicLocationManager getInstance() {
        if (manager == null) {
            manager = new EpicLocationManager();
        }

        return manager;
    }

    /**
     * Stores the activity and context first, so that onPermissionsGranted can repeat this call
     * with the same values.
     */
    public void connect(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;

        // When the permission is missing, PermissionManager shows its explanation dialog and
        // returns false, and no client is built yet.
        if (!PermissionManager.hasRequiredPermissionsFor(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION, R.string.main_location_permission)) {
            setState(State.REQUESTING_PERMISSIONS);
            return;
        }

        // Because && binds tighter than ||, this reads as null || (!connecting && !connected), so
        // a client that is still connecting or already connected is kept as it is.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            setState(State.CONNECTING);

            // Built on the application context: the client outlives the activity, for the
            // tracking job.
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            mGoogleApiClient.connect();
        } else {
            // Re-sends the current state so that listeners added since the last change learn it.
            // This sends null if no state was ever set.
            setState(mState);
        }
    }

    /**
     * Needs an earlier connect call, because it reuses the activity and context stored there.
     */
    public void onPermissionsGranted() {
        connect(mActivity, mContext);
    }

    /**
     * Lets go of the activity given to connect once it is destroyed, so that this singleton keeps
     * no dead activity and shows it no dialog; the next connect hands in the new one.
     */
    public void releaseActivity(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * Sets READY without rechecking the settings.
     */
    public void onSettingsChanged() {
        setState(State.READY);
    }

    /**
     * Notifies listeners even when the state has not changed. Listeners must not add or remove
     * state listeners inside onStateChanged, because the for-each iterator would throw
     * ConcurrentModificationException.
     */
    public void setState(State state) {
        mState = state;

        for (StateListener stateListener : mStateListeners) {
            stateListener.onStateChanged(state);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // CONNECTED is only a step on the way: READY comes from onResult after the settings check.
        setState(State.CONNECTED);

        requestLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Unlike a connection failure, a suspension triggers an immediate reconnect.
        setState(State.SUSPENDED);
        retryConnecting();
    }

    @Override
    public void onLocationChanged(Location location) {
        for (LocationListener locationListener : mLocationListeners) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // No retry follows, so only a later connect call builds and connects a new client.
        setState(State.CONNECTION_FAILED);
    }

    private void retryConnecting() {
        // Skips the call while a connect is already in progress, so connect is not issued twice.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Needs a connected client, and the outcome arrives asynchronously in onResult.
     */
    public void requestLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        builder.addLocationRequest(mLocationRequestHighAccuracy);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Any status code other than these three leaves the state unchanged.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                setState(State.READY);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // With the activity released there is nothing to show the dialog on.
                if (mActivity == null) {
                    setState(State.SETTINGS_CHANGE_ERROR);
                    break;
                }
                // State is set before the dialog is shown, so listeners see
                // REQUESTING_SETTINGS_CHANGE even if showing it then fails.
                setState(State.REQUESTING_SETTINGS_CHANGE);

                // Show the dialog by calling startResolutionForResult().
                try {
                    status.startResolutionForResult(mActivity, CHECK_SETTINGS_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // Unable to re-initiate location settings request or open location settings
                    setState(State.SETTINGS_CHANGE_ERROR);
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way
                // to fix the settings so we won't show the dialog.
                setState(State.SETTINGS_CHANGE_ERROR);
                break;
        }
    }

    public Location getLastKnownLocation() {
        // Returns null when the state is not READY, and also when the permission check throws
        // SecurityException.
        if (mState != State.READY) {
            return null;
        }

        try {
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } catch (SecurityException e) {
            return null;
        }
    }

    public void monitorLocationHighAccuracy() {
        // A SecurityException is swallowed, so with a revoked permission no updates arrive and no
        // error is raised.
        if (mState != State.READY) {
            throw new IllegalStateException("State not ready");
        }

        try {
            // Both monitor methods register this same listener, so calling one after the other
            // replaces the earlier request instead of adding to it.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequestHighAccuracy, this);
        } catch (SecurityException e) {
        }
    }

    public void monitorLocationBalancedPower() {
        if (mState != State.READY) {
            throw new IllegalStateException("State not ready");
        }

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequestBalancedPowerAccuracy, this);
        } catch (SecurityException e) {
        }
    }

    /**
     * Returns quietly when the state is not READY, so updates started earlier stay registered if
     * the state has since changed.
     */
    public void stopMonitoringLocation() {
        if (mState != State.READY) {
            return;
        }

        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    public State getState() {
        return mState;
    }

    public void addLocationListener(LocationListener locationListener) {
        // Duplicates, judged by equals, are ignored.
        if (!mLocationListeners.contains(locationListener)) {
            mLocationListeners.add(locationListener);
        }
    }

    public void removeLocationListener(LocationListener locationListener) {
        mLocationListeners.remove(locationListener);
    }

    public void addStateListener(StateListener stateListener) {
        // No duplicate check is made here, unlike addLocationListener.
        mStateListeners.add(stateListener);
    }

    public void removeStateListener(StateListener stateListener) {
        mStateListeners.remove(stateListener);
    }
}
