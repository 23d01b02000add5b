/*
 * Removes cached user selections from default shared preferences in one asynchronous edit. These
 * are the user country, the groups, the stored view modes, categories and countries for the
 * explore, places and wallet screens, and the places intro flag.
 */
package com.belretra.managers;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class DiskManager {

    public static void clearDisk(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove("key_user_country")
                .remove("key_groups")
                .remove("explore_selected_viewmode")
                .remove("explore_selected_country")
                .remove("explore_selected_category")
                .remove("key_selected_viewmode")
                .remove("key_places_viewmode")
                .remove("key_wallet_category")
                .remove("key_places_category")
                .remove("key_places_country")
                .remove("show_places_intro")
                .apply();
    }
}
