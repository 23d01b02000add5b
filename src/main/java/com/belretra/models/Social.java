/*
 * Immutable row that pairs a social network's display name with its URL. VIEW_TYPE tells it apart
 * from the other rows in a mixed list.
 */
package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A named social media link row.
 */
public class Social implements ViewTypeModel {
    private final String name;
    private final String url;

    public Social(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 93204;
}
