/*
 * Determines the user's country and caches it in default shared preferences as a JSON object of
 * key, code and name. update picks a country code from an IP lookup service, else the SIM country,
 * else the device locale. resolveCountryKey then matches that code against the countries list in
 * Firebase and stores the matching Country as the last known country. A separate user-chosen
 * country is saved and read through the same JSON helpers under its own key.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.models.Country;

import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.Helper;
import org.draterix.utils.HttpUtil;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CountryManager {

    private static final String FETCH_COUNTRY_URL = "http://ip-api.com/json/?fields=countryCode";
    private static final String KEY_LAST_KNOWN_COUNTRY_OBJECT = "key_country_object";
    private static final String KEY_USER_COUNTRY = "key_user_country";
    /**
     * Set once an IP lookup has returned a code; after that, failed lookups leave the cached
     * country untouched instead of falling back.
     */
    private static final String KEY_UPDATED_FROM_SERVER = "key_country_updated_from_server";

    public static void update(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String country = null;
        if (!Helper.isOffline(context)) {
            String jsonResponse = HttpUtil.get(FETCH_COUNTRY_URL);
            // A null or empty response leaves country null, so the fallbacks below can apply.
            if (jsonResponse != null && !(jsonResponse.isEmpty())) {
                try {
                    JSONObject object = new JSONObject(jsonResponse);
                    // The null fallback yields null when the field is absent, so the success flag
                    // is set only for a real code, which is lowercased to match the Firebase
                    // comparison.
                    country = object.optString("countryCode", null);
                    if (country != null) {
                        country = country.toLowerCase();
                        defaultSharedPreferences.edit().putBoolean(KEY_UPDATED_FROM_SERVER, true).apply();
                    }
                } catch (JSONException ignored) {

                }
            }
        }

        // Example: on a later offline launch, country stays null and the flag exists, so the
        // method returns and the stored country is kept; on a first offline launch it falls
        // through to the SIM and locale.
        if (country == null && defaultSharedPreferences.contains(KEY_UPDATED_FROM_SERVER)) {
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String countryIso = null;

        // An empty SIM country is treated like none.
        if (country == null && telephonyManager != null && (countryIso = telephonyManager.getSimCountryIso()) != null && countryIso.length() > 0) {
            country = countryIso;
        }

        // Fallback order is IP result, then SIM ISO, then the configuration locale's country,
        // lowercased.
        resolveCountryKey(context, country != null ? country : context.getResources().getConfiguration().locale.getCountry().toLowerCase());
    }

    private static void resolveCountryKey(Context context, final String countryCode) {
        if (countryCode == null) {
            return;
        }
        // Reads the whole countries node once and saves the first child whose lowercased code
        // equals countryCode; if none match or the read is cancelled, the previous value stays.
        FirebaseDatabase.getInstance().getReference("countries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot countrySnapshot : dataSnapshot.getChildren()) {
                    Country country = FirebaseHelper.model(countrySnapshot, Country.class);
                    if (country.getCode().toLowerCase().equals(countryCode)) {
                        saveCountry(context, KEY_LAST_KNOWN_COUNTRY_OBJECT, country);
                        break;
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static Country getLastKnownCountry(Context context) {
        return getCountry(context, KEY_LAST_KNOWN_COUNTRY_OBJECT);
    }

    /**
     * Returns null when nothing is stored under key, or when the JSON lacks key, code or name.
     */
    public static Country getCountry(Context context, String key) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = defaultSharedPreferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Country country = new Country();
            country.setKey(object.getString("key"));
            country.setCode(object.getString("code"));
            country.setName(object.getString("name"));
            return country;
        } catch (JSONException e) {
            Timber.e(e, "error while parsing json");
            return null;
        }
    }

    /**
     * A null country removes the entry; returns false only when building the JSON fails.
     */
    public static boolean saveCountry(Context context, String key, Country country) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            if (country != null) {
                JSONObject object = new JSONObject();
                object.put("key", country.getKey());
                object.put("code", country.getCode());
                object.put("name", country.getName());
                preferences.edit().putString(key, object.toString()).apply();
            } else {
                preferences.edit().remove(key).apply();
            }
            return true;
        } catch (JSONException e) {
            Timber.e(e, "error while creating json");
            return false;
        }
    }

    public static void setUserCountry(Context context, Country country) {
        saveCountry(context, KEY_USER_COUNTRY, country);
    }

    public static Country getUserCountry(Context context) {
        return getCountry(context, KEY_USER_COUNTRY);
    }

    public static void removeUserCountry(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(KEY_USER_COUNTRY)
                .apply();
    }
}
