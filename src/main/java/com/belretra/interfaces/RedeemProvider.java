/*
 * Callback that redeems a coupon passed as an Android Bundle.
 */
package com.belretra.interfaces;

import android.os.Bundle;

public interface RedeemProvider {

    void redeem(Bundle coupon);

}
