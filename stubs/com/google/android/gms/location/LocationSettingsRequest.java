// Stand-in for fused location (com.google.android.gms:play-services-location), because it needs the
// Google Play services app, which Robolectric does not have; only the members the app calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> mLocationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        mLocationRequests = Collections.unmodifiableList(new ArrayList<>(locationRequests));
    }

    public static final class Builder {
        private final List<LocationRequest> mLocationRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mLocationRequests);
        }
    }
}
