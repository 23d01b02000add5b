package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A points balance row. previousPoints is the value last shown, so a rise can be animated from it.
 */
public class PromotionPointsViewModel implements ViewTypeModel {
    private int points;
    private int previousPoints;

    public PromotionPointsViewModel() {
    }

    public PromotionPointsViewModel(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPreviousPoints() {
        return previousPoints;
    }

    public void setPreviousPoints(int previousPoints) {
        this.previousPoints = previousPoints;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 380;
}
