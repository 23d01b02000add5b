/*
 * Callback invoked with the Coupon that was removed.
 */
package com.belretra.interfaces;

import com.belretra.models.Coupon;

public interface OnCouponRemovedListener {

    void onCouponRemoved(Coupon coupon);

}
