package com.belretra.models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

import org.draterix.interfaces.ViewTypeModel;

/**
 * One titled entry of a place's information lists (links, e-mail addresses, phone numbers,
 * websites, socials, webshops): data is the address, number or URL.
 */
public class PlaceData implements ViewTypeModel, Serializable {
    public String title;
    public String data;

    @Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    public String getData() {
        return data;
    }

    @Exclude
    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 32908;
}
