/*
 * Screen shown while this device's ANDROID_ID has an entry under blockedDevices. Its listener is
 * the inverse of the one in BaseActivity: once the entry is gone, it restarts the app from
 * SplashActivity in a fresh task. The listener is attached in onResume and removed in onPause, so
 * it runs only while the screen is in front.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class DeviceBlockedActivity extends BaseActivity {

    /**
     * Separate from BaseActivity's private fields of the same names; BaseActivity skips its own
     * block check for this class, so only these are used here.
     */
    private ValueEventListener mDeviceBlockListener;
    private Query              mDeviceBlockQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_blocked);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if( androidId != null && !androidId.isEmpty()) {
            mDeviceBlockQuery = db("blockedDevices").child(androidId);
            mDeviceBlockListener = mDeviceBlockQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Also fires on the first read, so if the device is not blocked when this
                    // screen opens it leaves at once.
                    if( !dataSnapshot.exists() ) {
                        Intent intent = new Intent(DeviceBlockedActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( mDeviceBlockQuery != null && mDeviceBlockListener != null ) {
            mDeviceBlockQuery.removeEventListener(mDeviceBlockListener);
            mDeviceBlockQuery = null;
            mDeviceBlockListener = null;
        }
    }
}
