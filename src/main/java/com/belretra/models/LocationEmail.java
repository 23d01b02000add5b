package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * An e-mail address row of a place's information; locationId names the location it belongs to,
 * empty when it is the place's own.
 */
public class LocationEmail implements ViewTypeModel {
    private final String locationId;
    private final String name;
    private final String email;

    public LocationEmail(String locationId, String name, String email) {
        this.locationId = locationId;
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 1355;
}
