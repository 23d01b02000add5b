package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * The header row of a discovered group: the place's feature image and logo.
 */
public class DiscoverImage implements ViewTypeModel {
    private final Place place;

    public DiscoverImage(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 209;
}
