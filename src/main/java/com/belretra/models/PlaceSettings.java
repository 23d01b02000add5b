/*
 * Holds per-place flags that are stored under snake_case keys and read through
 * Place.isSuperBeaconSecured and Place.isShowEmail. showEmail starts as true, so an instance whose
 * stored data never sets it keeps showing the email.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;

public class PlaceSettings implements Serializable {
    @PropertyName("super_beacon_secure")
    public boolean beaconSecure;
    @PropertyName("show_email")
    public boolean showEmail = true;

    @Exclude
    public boolean isBeaconSecure() {
        return beaconSecure;
    }

    @Exclude
    public void setBeaconSecure(boolean beaconSecure) {
        this.beaconSecure = beaconSecure;
    }

    @Exclude
    public boolean isShowEmail() {
        return showEmail;
    }

    @Exclude
    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }
}
