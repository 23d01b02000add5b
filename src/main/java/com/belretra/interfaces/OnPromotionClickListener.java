/*
 * Callback invoked with the Promotion that was clicked.
 */
package com.belretra.interfaces;

import com.belretra.models.Promotion;

public interface OnPromotionClickListener {

    void onPromotionClicked(Promotion promotion);

}
