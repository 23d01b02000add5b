// Stand-in for fused location (com.google.android.gms:play-services-location), because it needs the
// Google Play services app, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status mStatus;

    public LocationSettingsResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
