/*
 * Callback reporting new item counts for the coupons, rewards and your-places wallet tabs.
 */
package com.belretra.interfaces;

public interface OnWalletTabIndicatorChanged {
    void onCouponCountChanged(int size);

    void onRewardsCountChanged(int size);

    void onYourPlacesCountChanged(int size);
}
