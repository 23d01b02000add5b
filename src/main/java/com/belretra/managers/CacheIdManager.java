/*
 * Keeps sets of ids under caller-chosen preference keys, each stored as a JSON object mapping
 * every id to true. saveId adds an id, hasId checks membership, and clear drops a whole set.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheIdManager {

    public static boolean hasId(Context context, String key, String id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing key reads as an empty object, and unparsable JSON makes the lookup return
            // false.
            JSONObject ids = new JSONObject(sharedPreferences.getString(key, "{}"));
            return ids.optBoolean(id, false);
        } catch (JSONException e) {
            return false;
        }
    }

    public static void saveId(Context context, String idsKey, String id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONObject ids = new JSONObject((sharedPreferences.getString(idsKey, "{}")));
            ids.put(id, true);
            sharedPreferences.edit()
                    .putString(idsKey, ids.toString())
                    .apply();
        } catch (JSONException ignored) {}
    }

    public static void clear(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(key)
                .apply();
    }

}
