/*
 * Base for the app's activities: while an activity is resumed it listens for a
 * transaction-reversed broadcast and watches two database nodes, a device block list keyed by
 * ANDROID_ID and an app version entry. When one of these nodes matches, it sends the user to
 * DeviceBlockedActivity or UpdateAppActivity. onResume attaches these watchers and onPause
 * detaches them, so they run only in the foreground. onCreate must run first, since it sets up the
 * database root, the listener map emptied in onDestroy, and the dialog list that the broadcast
 * handler dismisses.
 */
package com.belretra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.fragments.TransactionFailedFragment;
import com.belretra.models.AppVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;

/**
 * Activity containing the common features that should be shared between all the activities
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Transaction keys already answered with a failure dialog; created on the first broadcast and
     * kept for this activity instance's lifetime, so each key shows at most one dialog.
     */
    private List<String> mHandledTransactionKeys;
    /**
     * Dialogs registered through addDialogFragment; any that are visible are dismissed before a
     * failure dialog is shown.
     */
    private List<DialogFragment> mFragmentDialogs;
    /**
     * Set in onResume and cleared in onPause; a non-null query and listener pair tells onPause
     * there is a listener to remove.
     */
    private ValueEventListener mAppVersionListener;
    private Query             mAppVersionQuery;
    private ValueEventListener mDeviceBlockListener;
    private Query              mDeviceBlockQuery;

    // database ref of base class. use this to get access
    protected HashMap<DatabaseReference,ValueEventListener> mDbListeners;
    /**
     * Root reference that db() and db(path) build on, so it must be set in onCreate before either
     * is called.
     */
    protected DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        // Subclasses put reference and listener pairs here and onDestroy removes each one; keyed
        // by reference, so a second listener put for the same reference replaces the first entry.
        this.mDbListeners = new HashMap<>();
        this.mFragmentDialogs = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.transaction_reversed");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; registered on every resume
        // and paired with the unregister in onPause.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // ANDROID_ID can come back null or empty, in which case the block check is skipped.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // DeviceBlockedActivity watches the same node with the opposite test; running this
        // listener there too would restart it on every update while the device stays blocked.
        if( !(this instanceof DeviceBlockedActivity) && androidId != null && !androidId.isEmpty()) {
            mDeviceBlockQuery = db("blockedDevices").child(androidId);
            mDeviceBlockListener = mDeviceBlockQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if( dataSnapshot.exists() ) {
                        Intent intent = new Intent(BaseActivity.this, DeviceBlockedActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops every activity in the current
                        // task, so Back cannot return to the screen that was open.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }

        // Skipped on the update and blocked screens so the version check does not restart them.
        if (!(this instanceof UpdateAppActivity) && !(this instanceof DeviceBlockedActivity)) {
            // looks up the entry of this app version and sends the user to the update screen when it is inactive
            this.mAppVersionQuery = db("appVersions").child("android").orderByChild("code").equalTo(90.0);
            this.mAppVersionListener = mAppVersionQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                        // Only the first matching child is read; if its active flag is false the
                        // task is replaced by UpdateAppActivity.
                        AppVersion appVersion = model(dataSnapshot.getChildren().iterator().next(), AppVersion.class);
                        if (!appVersion.isActive()) {
                            Intent intent = new Intent(BaseActivity.this, UpdateAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is swallowed so onPause does not fail on it.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {}

        // Removing and nulling keeps the listener attached only between onResume and onPause; the
        // next onResume creates a fresh one.
        if( mAppVersionQuery != null && mAppVersionListener != null ) {
            mAppVersionQuery.removeEventListener(mAppVersionListener);
            mAppVersionQuery = null;
            mAppVersionListener = null;
        }

        if( mDeviceBlockQuery != null && mDeviceBlockListener != null ) {
            mDeviceBlockQuery.removeEventListener(mDeviceBlockListener);
            mDeviceBlockQuery = null;
            mDeviceBlockListener = null;
        }
    }

    /**
     * Converts a snapshot into the given FirebaseModel type through FirebaseHelper.
     */
    public <T extends FirebaseModel> T model(DataSnapshot snapshot, Class<T> tClass) {
        return FirebaseHelper.model(snapshot, tClass);
    }

    /**
     * Child of the root at path, e.g. db("blockedDevices") for the block list node.
     */
    public DatabaseReference db(String path) {
        return this.mDatabase.getRef().child(path);
    }

    public DatabaseReference db() {
        return this.mDatabase.getRef();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only listeners stored in mDbListeners are removed here; the version and block listeners
        // are already handled in onPause.
        for( Map.Entry<DatabaseReference,ValueEventListener> entry : this.mDbListeners.entrySet() ) {
            DatabaseReference ref = entry.getKey();
            ValueEventListener listener = entry.getValue();
            ref.removeEventListener(listener);
        }
    }

    public void addDialogFragment(DialogFragment fragment) {
        this.mFragmentDialogs.add(fragment);
    }

    public void removeDialogFragment(DialogFragment fragment) {
        this.mFragmentDialogs.remove(fragment);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts without an action or without the parameters bundle.
            if (intent == null || intent.getAction() == null || !intent.hasExtra("parameters")) {
                return;
            }

            Bundle data = intent.getBundleExtra("parameters");
            String tx_key = data.getString("transaction_key");

            // Duplicate keys are dropped: a second broadcast for key "abc" finds it in the list
            // and returns. A null key is stored like any other, so only the first null-keyed
            // broadcast shows a dialog.
            if (mHandledTransactionKeys != null && mHandledTransactionKeys.contains(tx_key)) {
                return;
            }

            if (mHandledTransactionKeys == null) {
                mHandledTransactionKeys = new ArrayList<>();
            }

            mHandledTransactionKeys.add(tx_key);

            // Visible registered dialogs are closed first so the failure dialog is not stacked
            // over them. A copy is walked, since a dismissed dialog removes itself from the list.
            for (DialogFragment fragment : new ArrayList<>(mFragmentDialogs)) {
                if (fragment.isVisible()) {
                    fragment.dismiss();
                }
            }

            // The whole parameters bundle is handed to the failure dialog.
            TransactionFailedFragment failureDialog = TransactionFailedFragment.newInstance(data);
            failureDialog.show(getSupportFragmentManager(), "dialog");
        }
    };
}
