/*
 * Reads the "info_messages" flag from the default SharedPreferences, defaulting to true when it
 * was never set.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SettingsManager {
    
    public static boolean showBlueInfoMessages(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("info_messages", true);
    }
    
}
