/*
 * Wraps a Promotion as a list row. Its VIEW_TYPE value must not clash with another row type's
 * constant.
 */
package com.belretra.models;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A promotion shown as a block row.
 */
public class PromotionBlock implements ViewTypeModel {
    private final Promotion promotion;

    public PromotionBlock(Promotion promotion) {
        this.promotion = promotion;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 3902;
}
