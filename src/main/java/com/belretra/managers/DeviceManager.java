/*
 * Registers this device with the signed-in user in Firebase Realtime Database and keeps its record
 * current. The first addDevice call writes a Device under a pushed devices key, links it under
 * userDevices, and remembers that key locally. Later calls only refresh the stored device's
 * activity fields. clearCache marks the device inactive and forgets the local registration, so the
 * next addDevice registers anew.
 */
package com.belretra.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.belretra.models.Device;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class DeviceManager {

    private static final String KEY_REGISTERED_DEVICE = "belretra.registered_device";
    /**
     * Holds the generated devices key, not the push token itself.
     */
    public static final String KEY_DEVICE_PUSH_KEY = "belretra.registered_device_push_key";

    public static void addDevice(Context context, String pushToken) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Already registered: only a refresh happens, and the pushToken argument is not written.
        if (pref.getBoolean(KEY_REGISTERED_DEVICE, false)) {
            updateDevice(context);
            return;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is written or remembered, so a later call tries again.
        if (currentUser == null) {
            return;
        }
        String userKey = currentUser.getUid();
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Device device = new Device();
        device.init(pushToken, userKey, deviceId);
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
        // push() generates the key locally, so both paths can be written in one updateChildren
        // call.
        String deviceKey = reference.child("devices").push().getKey();
        Map<String, Object> data = new HashMap<>();
        data.put("/devices/" + deviceKey, device);
        data.put("/userDevices/" + userKey + "/" + deviceKey, true);
        reference.updateChildren(data, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Timber.e(databaseError.toException(), "added device callback error");
            } else {
                Timber.e("added device callback success");
            }
        });

        // The flags are saved right away, before the write callback reports success or failure.
        pref.edit().putBoolean(KEY_REGISTERED_DEVICE, true).putString(KEY_DEVICE_PUSH_KEY, deviceKey).apply();
    }

    private static void updateDevice(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceKey = pref.getString(KEY_DEVICE_PUSH_KEY, null);
        if (deviceKey == null) {
            return;
        }
        String ref = "/devices/" + deviceKey + "/";
        Map<String, Object> data = new HashMap<>();
        data.put(ref + "active", true);
        // ServerValue.TIMESTAMP is replaced by the server's time when the write is applied.
        data.put(ref + "last_active", ServerValue.TIMESTAMP);
        data.put(ref + "app_version", 90);
        data.put(ref + "app_version_name", "2.4.0");
        FirebaseDatabase.getInstance().getReference().updateChildren(data);
    }

    public static void clearCache(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceKey = pref.getString(KEY_DEVICE_PUSH_KEY, null);
        // Without a stored key there is nothing to deactivate remotely; the local flags are
        // removed either way.
        if (deviceKey != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("/devices/" + deviceKey + "/active", false);
            FirebaseDatabase.getInstance().getReference().updateChildren(data);
        }
        pref.edit()
                .remove(KEY_REGISTERED_DEVICE)
                .remove(KEY_DEVICE_PUSH_KEY)
                .apply();

    }

}
