// Stand-in for fused location (com.google.android.gms:play-services-location), because it needs the
// Google Play services app, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.location;

/** What a caller asks of location updates; the stand-in provider delivers every fix it gets. */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 3600000L;
    private long mFastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }
}
