/*
 * Callback invoked with the Coupon that was clicked.
 */
package com.belretra.interfaces;

import com.belretra.models.Coupon;

public interface OnCouponClickListener {
    void onCouponClicked(Coupon coupon);
}
