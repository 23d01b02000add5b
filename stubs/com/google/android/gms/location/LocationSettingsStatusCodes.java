// Stand-in for fused location (com.google.android.gms:play-services-location), because it needs the
// Google Play services app, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** SUCCESS and RESOLUTION_REQUIRED come from the served CommonStatusCodes. */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
