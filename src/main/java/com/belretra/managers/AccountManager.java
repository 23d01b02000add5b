/*
 * Logs the user out of Firebase and, when a Facebook access token exists, of Facebook. It then
 * clears the per-user preferences held by the device, country, disk, anonymous, QR scan, coupon
 * and id-cache managers.
 */
package com.belretra.managers;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

public class AccountManager {

    public static void logout(Context context) {
        FirebaseAuth.getInstance().signOut();
        // Facebook logout failures are swallowed so that the local cleanup below still runs.
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        } catch (Throwable ignored) {

        }
        DeviceManager.clearCache(context);
        CountryManager.removeUserCountry(context);
        DiskManager.clearDisk(context);
        AnonyManager.clear(context);
        QrCodeScanManager.clearCache(context);
        CouponManager.clear(context);
        CacheIdManager.clear(context, "key.coupon_ids");
        CacheIdManager.clear(context, "key.rewards_ids");
    }

}
