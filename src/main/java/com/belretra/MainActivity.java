/*
 * Main screen for the signed-in user. A bottom bar swaps the content area between fragments for
 * wallet, scanner, places and messages. Without a stored country, the user is sent to country
 * selection and nothing else runs. Otherwise onCreate registers the device's FCM token, connects
 * the location manager, keeps a live unread-message badge, syncs the stored country from the
 * user's record, caches the user's groups as JSON in shared preferences, starts QR code tasks, and
 * replays any saved install link. The two live database listeners are put into the inherited
 * mDbListeners map.
 */
package com.belretra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.belretra.fragments.BaseFragment;
import com.belretra.fragments.ExploreFragment;
import com.belretra.fragments.MessagesTabFragment;
import com.belretra.fragments.PlacesFragment;
import com.belretra.fragments.ScannerFragment;
import com.belretra.fragments.WalletTabFragment;
import com.belretra.interfaces.ITabManager;
import com.belretra.managers.AccountManager;
import com.belretra.managers.CountryManager;
import com.belretra.managers.DeviceManager;
import com.belretra.managers.EpicLocationManager;
import com.belretra.managers.FcmTokenManager;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.PromotionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Country;
import com.belretra.models.User;
import com.belretra.service.TrackingService;
import com.belretra.utils.GenerateUserQRCodeTask;
import com.belretra.utils.GenerateUserQRCodeTaskWithoutPadding;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements EpicLocationManager.StateListener, ITabManager {

    /**
     * Shared-preferences key under which updateGroups stores the user's groups as a JSON object
     * string.
     */
    public static final String KEY_GROUPS = "key_groups";
    /**
     * Request code used when opening the scanner tab needs the camera; onRequestPermissionsResult
     * matches on it.
     */
    private static final int QUICK_CAMERA_REQUEST_CODE = 91;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.main_bottombar)
    BottomBar mBottomBar;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    private PromotionManager mPromotionManager;

    /**
     * Kept so the unread-message listener can set its badge count.
     */
    BottomBarTab mMessagesTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // finish plus return skips the rest of onCreate, so no listeners, location work or tasks
        // start for a user without a country.
        if (CountryManager.getUserCountry(this) == null) {
            startActivity(new Intent(this, SelectCountryActivity.class));
            finish();
            return;
        }
        setToolbar();
        registerDevice();
        // The listener is registered before connect, so any state change that connect causes is
        // already observed.
        EpicLocationManager.getInstance().addStateListener(this);
        EpicLocationManager.getInstance().connect(this, getApplicationContext());
        final String[] toolbarTitles = getResources().getStringArray(R.array.main_navigation_items);
        // The tab id becomes an index used both for the title array and for getTabFragment. Every
        // selection builds a new fragment and replaces the content. For example, tab_places gives
        // index 2, the third title and a new PlacesFragment. commitAllowingStateLoss lets the swap
        // happen even after the activity's state was saved.
        mBottomBar.setOnTabSelectListener(tabId -> {
            int index = getTabIndex(tabId);
            mToolbarTitle.setText(toolbarTitles[index]);
            BaseFragment fragment = getTabFragment(index);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, fragment)
                        .commitAllowingStateLoss();
            }
        });
        // This must be set before updateMessageBadgeCount, whose callback writes the badge on this
        // tab.
        mMessagesTab = mBottomBar.getTabWithId(R.id.tab_messages);
        mPromotionManager = new PromotionManager();
        updateMessageBadgeCount();
        updateCountryFromUser();
        populateCategories();
        updateUserQrCode();
        updateGroups();
        checkQRCodeOnInstall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPromotionManager != null) {
            mPromotionManager.cleanup();
        }
        // The location manager outlives this activity; a destroyed one must not hear its states,
        // nor be kept by it.
        EpicLocationManager.getInstance().removeStateListener(this);
        EpicLocationManager.getInstance().releaseActivity(this);
    }

    /**
     * Starts both QR tasks for the current uid; when no one is signed in, neither starts.
     */
    private void updateUserQrCode() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        new GenerateUserQRCodeTask(getApplicationContext(), user.getUid()).execute();
        new GenerateUserQRCodeTaskWithoutPadding(getApplicationContext(), user.getUid()).execute();
    }

    private void populateCategories() {
        // keepSynced keeps the categories node cached locally and refreshed even while nothing
        // listens to it.
        db("categories").keepSynced(true);
    }

    private void checkQRCodeOnInstall() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "install_qrcode";
        // The saved link is removed before it is handled, so it is processed at most once, even if
        // handling fails or the activity is recreated. A link that linkToJson cannot parse is
        // dropped.
        String uri = preferences.getString(key, null);
        if (uri != null) {
            preferences.edit().remove(key).apply();
            JSONObject json = QrCodeScanManager.linkToJson(uri);
            if (json != null) {
                QrCodeScanManager.handleScan(this, json, () -> {});
            }
        }
    }

    /**
     * Maps a tab index to a new fragment instance. Index 1 gives the scanner only when
     * PermissionManager reports the camera permission as held. A later grant is handled in
     * onRequestPermissionsResult through QUICK_CAMERA_REQUEST_CODE. Indices outside 0–4 return
     * null, which the tab listener skips.
     */
    public BaseFragment getTabFragment(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return WalletTabFragment.newInstance();
            case 1:
                boolean granted = PermissionManager.hasRequiredPermissionsFor(this,
                        new String[] {android.Manifest.permission.CAMERA},
                        QUICK_CAMERA_REQUEST_CODE,
                        R.string.qr_camera_permission);
                if (granted) {
                    return ScannerFragment.newInstance();
                }
                // Without camera permission, fall through to the places tab
            case 2:
                return PlacesFragment.newInstance();
            case 3:
                return MessagesTabFragment.newInstance();
            case 4:
                return ExploreFragment.newInstance();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void updateCountryFromUser() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Timber.e("user uid %s", uid);
        db("users")
                .child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Handles the user's record in three cases. A missing record logs the user
                        // out and restarts at the splash screen. A missing countryId changes
                        // nothing. Otherwise the country is fetched when the local one is absent
                        // or has a different key. For example, local key a and user countryId b
                        // read countries/b and store it; a countries entry that does not exist
                        // leaves the local country as it was.
                        User user = dataSnapshot.getValue(User.class);
                        Country country = CountryManager.getUserCountry(MainActivity.this);
                        if (user == null) {
                            AccountManager.logout(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the splash screen the only activity
                            // in a fresh task, so back cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (user.getCountryId() == null) {
                            return;
                        } else if (country == null || !country.getKey().equals(user.getCountryId())) {
                            db("countries").child(user.getCountryId())
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                Country country = model(dataSnapshot, Country.class);
                                                CountryManager.setUserCountry(MainActivity.this, country);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }

    private void registerDevice() {
        // Register this device's FCM token
        String token = FcmTokenManager.getToken(this);
        if (token != null) {
            DeviceManager.addDevice(this, token);
        }
        Timber.d("fcm token available: %s", token != null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, getTabFragment(1) is called again to build the scanner for the already
        // selected tab. On a denial, the bottom bar is moved to the wallet tab, whose select
        // listener loads the wallet fragment.
        if (requestCode == QUICK_CAMERA_REQUEST_CODE) {
            if (PermissionManager.hasGrantedPermissions(grantResults)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, getTabFragment(1))
                        .commitAllowingStateLoss();
            } else {
                mBottomBar.selectTabWithId(R.id.tab_wallet);
            }
        }
        // Results with request code 34 go to EpicLocationManager: a grant resumes it, and a denial
        // sets its state to PERMISSIONS_DENIED.
        if (requestCode == EpicLocationManager.REQUEST_CODE_LOCATION) {
            if (PermissionManager.hasGrantedPermissions(grantResults)) {
                EpicLocationManager.getInstance().onPermissionsGranted();
            } else {
                EpicLocationManager.getInstance().setState(EpicLocationManager.State.PERMISSIONS_DENIED);
            }
        }
    }

    @Override
    public void onStateChanged(EpicLocationManager.State state) {
        Timber.d("state changed %s", state.name());
        // Only READY is acted on. Balanced-power monitoring starts, the readiness broadcast is
        // sent only when a last known location exists, and the periodic tracking job is scheduled
        // either way.
        if (state == EpicLocationManager.State.READY) {
            Location location = EpicLocationManager.getInstance().getLastKnownLocation();
            EpicLocationManager.getInstance().monitorLocationBalancedPower();
            if (location != null) {
                Timber.d("location: %s", location.toString());
                sendBroadcast(new Intent("event.ACTION_LOCATION_MANAGER_STATE_READY"));
            } else {
                Timber.d("location null");
            }
            startTrackingService();
        }
    }

    private void startTrackingService() {
        Timber.e("main start tracking service");
        TrackingService.schedulePeriodicJob(this);
    }

    /**
     * A live query over the user's messages with a null read_date. On every change it recounts
     * them, skipping entries whose archived value is true. A missing or false archived still
     * counts as unread. For example, three unread messages with one archived give a badge of 2,
     * and no matches give 0. The listener is stored under the userMessages/uid reference, not
     * under the query itself.
     */
    private void updateMessageBadgeCount() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Query query = db("userMessages")
                .child(user.getUid())
                .orderByChild("read_date")
                .equalTo(null);

        ValueEventListener listener = query.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        int unreadCount = 0;
                        if (dataSnapshot.hasChildren()) {
                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                if (child.hasChild("archived")) {
                                    Boolean archived = child.child("archived").getValue(Boolean.class);
                                    if (archived != null && archived) {
                                        continue;
                                    }
                                }
                                unreadCount++;
                            }
                        }
                        mMessagesTab.setBadgeCount(unreadCount);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
        mDbListeners.put(query.getRef(), listener);
    }

    /**
     * Mirrors userGroups/uid into preferences on every change. Each child key maps to its string
     * value, and the whole object is rewritten each time, so removed groups disappear. A missing
     * or empty node writes "{}". For example, child g1 with value Name is stored as {"g1":"Name"}.
     * An entry that JSON rejects is logged and left out.
     */
    private void updateGroups() {

        // Cache the user's groups as JSON in the default preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference groupsRef = db("userGroups").child(user.getUid());
        // keepSynced keeps this node cached locally, so the mirror also updates from the local
        // cache.
        groupsRef.keepSynced(true);

        ValueEventListener listener = groupsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                JSONObject json = new JSONObject();
                if(dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        try {
                            json.put(snapshot.getKey(), snapshot.getValue(String.class));
                        } catch (JSONException e) {
                            Timber.e(e, "error");
                        }
                    }
                }
                preferences.edit().putString(KEY_GROUPS, json.toString()).apply();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        mDbListeners.put(groupsRef, listener);
    }

    @Override
    public void switchTab(int tabIndex) {
        // Selects by position, while the permission-denial path selects by tab id.
        mBottomBar.selectTabAtPosition(tabIndex);
    }

    @Override
    public boolean isTabSelected(int tabIndex) {
        return false;
    }

    /**
     * Maps bottom-bar ids to the indices used by getTabFragment and the title array; any other id
     * gives -1.
     */
    public int getTabIndex(int tabId) {
        switch (tabId) {
            case R.id.tab_wallet:
                return 0;
            case R.id.tab_scanner:
                return 1;
            case R.id.tab_places:
                return 2;
            case R.id.tab_messages:
                return 3;
            case R.id.tab_explore:
                return 4;
        }
        return -1;
    }
}
