package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A phone number row of a place's information; locationId names the location it belongs to,
 * empty when it is the place's own.
 */
public class LocationPhoneNumber implements ViewTypeModel {
    private final String locationId;
    private final String name;
    private final String number;

    public LocationPhoneNumber(String locationId, String name, String number) {
        this.locationId = locationId;
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 243;
}
