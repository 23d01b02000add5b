package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * One stamp of a stamp card; collected decides whether the promotion's stamp image or the empty
 * placeholder is shown.
 */
public class StampViewModel implements ViewTypeModel {
    private final Place place;
    private final Promotion promotion;
    private boolean collected;

    public StampViewModel(Place place, Promotion promotion) {
        this.place = place;
        this.promotion = promotion;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 2;
}
