/*
 * Holds one locations entry: a name, a coordinate pair and the owning place's key. The getters
 * carry Exclude, so only the fields are mapped.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

/**
 * A place's location under locations/<key>, shown as a map marker.
 */
public class PlaceLocation extends FirebaseModel implements Serializable {
    public String name;
    public double latitude;
    public double longitude;
    /**
     * Stored under place_id. It links this location back to its place.
     */
    @PropertyName("place_id")
    public String placeId;

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public double getLatitude() {
        return latitude;
    }

    @Exclude
    public double getLongitude() {
        return longitude;
    }

    @Exclude
    public String getPlaceId() {
        return placeId;
    }
}
