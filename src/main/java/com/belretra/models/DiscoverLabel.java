package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A plain text label row in the discover lists.
 */
public class DiscoverLabel implements ViewTypeModel {
    private final String text;

    public DiscoverLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 390;
}
