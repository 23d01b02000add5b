/*
 * Stores one push token string in the default shared preferences, where it can be saved, checked
 * for presence and read back, with null returned when absent.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class FcmTokenManager {

    private static final String FCM_TOKEN_KEY = "fcm_token";

    /**
     * apply writes asynchronously, but getToken on the same preferences sees the new value at
     * once.
     */
    public static void save(Context context, String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(FCM_TOKEN_KEY, token).apply();
    }

    public static boolean hasToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(FCM_TOKEN_KEY);
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN_KEY, null);
    }

}
