/*
 * Records deleted coupon keys as a JSON object mapping each key to true in default shared
 * preferences; getDeletedCoupons returns that object, and clear removes it.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponManager {

    private static final String KEY_COUPONS = "key.deleted_coupons";

    public static void deleteCoupon(Context context, String couponKey) {
        JSONObject deletedCoupons = getDeletedCoupons(context);
        try {
            // A failed put is ignored, and the unchanged set is written back.
            deletedCoupons.put(couponKey, true);
        } catch (JSONException ignored) { }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_COUPONS, deletedCoupons.toString()).apply();
    }

    public static JSONObject getDeletedCoupons(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String cachedObject = pref.getString(KEY_COUPONS, "{}");
        try {
            // Missing or unparsable data yields an empty object, never null.
            return new JSONObject(cachedObject);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(KEY_COUPONS)
                .apply();
    }
}
