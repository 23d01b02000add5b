/*
 * Pairs one Place with one Promotion so that both travel as a single list item, whose getViewType
 * returns VIEW_TYPE. Both references are set in the constructor and can be replaced through the
 * setters.
 */
package com.belretra.models;

import org.draterix.models.FirebaseModel;

public class PromotionInfo extends FirebaseModel {
    private Place place;
    private Promotion promotion;

    public PromotionInfo(final Place place, final Promotion promotion) {
        this.place = place;
        this.promotion = promotion;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 4;
}
