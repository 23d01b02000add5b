/*
 * Drives a Bluetooth LE exchange with a place's beacon so the user can collect stamps or points,
 * or redeem a card, from inside a dialog. Creating the view reads the arguments, starts a Firebase
 * query that maps beacon names to beacons, fetches the user's stamp count, and then starts
 * permission checks and scanning. A scanned device whose name is in that map is connected to. Its
 * characteristics are cached, and a chain of writes and write callbacks then runs the handshake.
 * Count notifications fill the UI. The accept button sends the final exchange, which hands the
 * result to the parent fragment's provider and closes the dialog.
 */
package com.belretra.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.lmbluetoothsdk.BluetoothLEController;
import co.lujun.lmbluetoothsdk.base.BluetoothLEListener;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.R;
import com.belretra.interfaces.GiveStampProvider;
import com.belretra.interfaces.RedeemProvider;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.StampAmountManager;
import com.belretra.models.Beacon;
import com.belretra.models.Promotion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.draterix.utils.FirebaseHelper;

import timber.log.Timber;

/**
 * Registers itself as the listener of the Bluetooth LE controller, so the interface callbacks
 * below can arrive off the main thread; UI changes are therefore posted to views.
 */
public class SuperBeaconFragment extends DialogFragment implements BluetoothLEListener {

    /**
     * Standard client characteristic configuration descriptor; writing it turns on notifications
     * for a characteristic.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static final String REDEEM_CARDS_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String COLLECT_STAMPS_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String CONNECT_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Same string as CONNECT_UUID, so writes made through either name reach the same
     * characteristic and the same branch in onWriteData.
     */
    public static final String HANDSHAKE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    private static final int PERMISSION_LOCATION_REQUEST_CODE = 2;
    /**
     * Compared against the service state reported by the Bluetooth library in
     * onBluetoothServiceStateChanged; the fragment defines no other meaning for these values.
     */
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTED = 4;

    /**
     * Passed as type to newInstance and chooses the collect or redeem flow for the whole dialog.
     */
    public static final int TYPE_COLLECT = 0;
    public static final int TYPE_REDEEM = 1;

    @BindView(R.id.super_beacon_collect_label)
    TextView mCollectLabel;
    @BindView(R.id.super_beacon_collect_count)
    TextView mCollectCount;
    @BindView(R.id.super_beacon_redeem_check)
    AnimCheckBox mRedeemCheck;
    @BindView(R.id.super_beacon_redeem_loader)
    View mRedeemLoader;
    @BindView(R.id.super_beacon_state)
    TextView mState;
    @BindView(R.id.super_beacon_state_indicator)
    View mStateIndicator;
    @BindView(R.id.super_beacon_action_button)
    Button mActionButton;

    private Context mContext;
    private GiveStampProvider mStampProvider;
    private RedeemProvider mRedeemProvider;
    private Promotion mPromotion;
    /**
     * Keyed by beacon name, because scanned devices are matched by their advertised name; it stays
     * empty until the Firebase query answers.
     */
    private HashMap<String, Beacon> mBeaconMap;
    private Beacon mTargetBeacon;
    private String mTargetBeaconId;
    private String mQrCodeId;
    private String mGroupId;
    private int mStampCount;
    private int mType;
    private BluetoothLEController mBLEController;
    /**
     * Filled in onDiscoveringServices with every characteristic of every service, keyed by
     * lowercase UUID string; reads and writes look characteristics up here.
     */
    private HashMap<String, BluetoothGattCharacteristic> mUUIDCharacteristicMap;
    /**
     * Set only when initBLE asks the system to turn Bluetooth on, so that the receiver restarts
     * the scan only after that request.
     */
    private boolean mEnabling;
    private BroadcastReceiver mReceiver;
    /**
     * Highest counts reported by the beacon; zero means nothing yet, and onAccept does nothing
     * while the count for the current type is zero.
     */
    private int mCollectedStamps;
    private int mRedeemedCards;

    /**
     * Every Firebase listener added here is removed in onDestroy.
     */
    private HashMap<DatabaseReference, ValueEventListener> mDbListeners;

    /**
     * Extras are passed unchanged to the redeem provider when redeeming succeeds.
     */
    public static SuperBeaconFragment newInstance(Promotion promotion, String groupId, String qrCodeId, String targetBeaconId, int type, Bundle extras) {
        SuperBeaconFragment fragment = new SuperBeaconFragment();
        Bundle args = new Bundle();
        args.putSerializable("promotion", promotion);
        args.putInt("type", type);
        if (extras != null) {
            args.putBundle("extras", extras);
        }
        // The QR code and the target beacon are stored only as a pair; if either is null, neither
        // is stored and any matching beacon is accepted.
        if (qrCodeId != null && targetBeaconId != null) {
            args.putString("qr_code", qrCodeId);
            args.putSerializable("target_beacon", targetBeaconId);
        }
        if (groupId != null) {
            args.putString("group_id", groupId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_beacon, container, false);
        ButterKnife.bind(this, view);
        int color = ContextCompat.getColor(mContext, R.color.colorPrimary);
        // Alpha 248 out of 255 leaves the primary-color background almost opaque.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtils.setAlphaComponent(color, 248)));

        mDbListeners = new HashMap<>();

        mBeaconMap = new HashMap<>();
        // The type must be known before initViews, which picks labels and visibility from it.
        mPromotion = (Promotion) getArguments().getSerializable("promotion");
        mType = getArguments().getInt("type");
        initViews();

        if (getArguments().containsKey("qr_code")) {
            mQrCodeId = getArguments().getString("qr_code");
            mTargetBeaconId = getArguments().getString("target_beacon");
        }

        if (getArguments().containsKey("group_id")) {
            mGroupId = getArguments().getString("group_id");
        }

        // Runs after the target beacon id is read; the query only fills the name map, while the
        // target filter is applied later during scanning.
        populateBeacons();

        mCollectCount.setText("" + mCollectedStamps);

        mUUIDCharacteristicMap = new HashMap<>();

        // fetch the associated stamp count immediately
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The callback may arrive after the handshake; until it does, mStampCount stays 0 and
            // that is what gets written.
            StampAmountManager.fetchStampCount(mPromotion.getPlaceId(), mPromotion.getKey(), user.getUid(), mGroupId, amount -> {
                mStampCount =  amount;
                Timber.e("fetched stamp count: %d", mStampCount);
            });
        }

        // register bluetooth receiver
        mReceiver = new BluetoothStateReceiver();
        // Catches Bluetooth being switched off, or switched on after initBLE asked for it.
        getActivity().registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        animateState();
        // Called after the receiver is registered, so a request to turn Bluetooth on cannot finish
        // before anything is listening.
        startBluetooth();

        return view;
    }

    private void initViews() {
        boolean collect = mType == TYPE_COLLECT;
        if (collect) {
            mActionButton.setText(mPromotion.isPointsType() ? R.string.super_beacon_accept_points : R.string.super_beacon_accept_stamps);
            if (mPromotion.isPointsType()) {
                mCollectLabel.setText(R.string.super_beacon_points);
            }
        }
        else {
            mActionButton.setText(R.string.super_beacon_redeem);
        }

        // Collect shows the count and its label; redeem shows the loader until the beacon reports
        // a card.
        mRedeemLoader.setVisibility(collect ? View.GONE : View.VISIBLE);
        mCollectCount.setVisibility(collect ? View.VISIBLE : View.GONE);
        mCollectLabel.setVisibility(collect ? View.VISIBLE : View.GONE);

        // An empty click listener on the check box, which starts unchecked without animation; the
        // code sets it checked only after a redeem report.
        if (!collect) {
            mRedeemCheck.setOnClickListener(view -> {});
            mRedeemCheck.setChecked(false, false);
        }
    }

    /**
     * Blinking indicator: alpha goes from 1 to 0 and back every 500 ms, forever, and replaces any
     * running animation.
     */
    private void animateState() {
        mStateIndicator.clearAnimation();
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mStateIndicator.startAnimation(anim);
    }

    /**
     * Slow pulse between alpha 1 and 0.5 over 5 s, used for settled states such as connected or an
     * error.
     */
    private void stopAnimate() {
        mStateIndicator.clearAnimation();
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setDuration(5000); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mStateIndicator.startAnimation(anim);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.FadeAnimation;
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Both providers come only from the parent fragment; a parent may implement one, both or
        // neither.
        if (getParentFragment() instanceof GiveStampProvider) {
            mStampProvider = (GiveStampProvider) getParentFragment();
        }

        if (getParentFragment() instanceof RedeemProvider) {
            mRedeemProvider = (RedeemProvider) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mStampProvider = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeBluetooth();

        // Each listener is removed from the same reference it was stored under in populateBeacons.
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : mDbListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            getActivity().unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException ex) {
        }
    }

    private void closeBluetooth() {
        // Scan, connection and controller are all stopped; the listed exceptions are swallowed so
        // teardown never fails.
        if (mBLEController != null) {
            try {
                mBLEController.cancelScan();
                mBLEController.disconnect();
                mBLEController.release();
            }
            catch (IllegalArgumentException | NullPointerException | IllegalStateException exc) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            // Granting the permission goes straight to initBLE; startBluetooth is not called
            // again.
            if (PermissionManager.hasGrantedPermissions(grantResults)) {
                initBLE();
            }
            else {
                setState(R.string.state_location_permissions_not_granted);
            }
        }
    }

    @Override
    public void onReadData(BluetoothGattCharacteristic characteristic) {
        Timber.e("on read data");
    }

    @Override
    public void onWriteData(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        Timber.e("on write data %s", characteristic.getUuid().toString());

        // The handshake step is driven by what the beacon returns in the first byte of the
        // characteristic after a write; any other UUID is ignored.
        switch (uuid) {
            case HANDSHAKE_UUID:
                byte[] value = characteristic.getValue();
                if (value == null || value.length == 0) return;
                byte flag = value[0];

                // This flag ends the exchange: the parent provider is told the result and the
                // dialog closes. In collect mode mTargetBeacon must already be set by the scan.
                if (flag == 0x33) {
                    if (mType == TYPE_COLLECT) {
                        mStampProvider.giveStamps(mCollectedStamps, 0, "beacon", mQrCodeId, mTargetBeacon.getKey());
                    }
                    else {
                        mRedeemProvider.redeem(getArguments().getBundle("extras"));

                    }
                    dismiss();
                }
                else if (flag == 0x11 || flag == 0x44) {
                    writeCharacteristic(CONNECT_UUID, (byte) 0x33, mStampCount + mCollectedStamps, 0, 0);
                }
                else if (flag == 0x22) {
                    String targetUUID = mType == TYPE_COLLECT ? COLLECT_STAMPS_UUID : REDEEM_CARDS_UUID;
                    enableNotifications(targetUUID, true);
                }

                break;
        }
    }

    /**
     * Returns false if the characteristic was not discovered. Otherwise it turns on local
     * notification delivery and writes the descriptor, returning the controller's write result.
     */
    private boolean enableNotifications(String uuid, boolean enable) {
        BluetoothGattCharacteristic c = mUUIDCharacteristicMap.get(uuid);
        if (c == null) {
            return false;
        }

        mBLEController.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor descriptor = c.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // Two zero bytes is the disable value for the configuration descriptor; enable picks the
        // standard notification value.
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[]{0x00, 0x00});
        return mBLEController.write(descriptor);
    }

    @Override
    public void onDataChanged(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        Timber.e("on data changed %s", uuid);

        // The count is read from the third byte as an unsigned value from 0 to 255; shorter
        // payloads are ignored.
        if (COLLECT_STAMPS_UUID.equals(uuid)) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) return;

            if (value.length >= 3) {
                int stampCount = value[2] & 0xFF;
                Timber.e("stampcount %d", stampCount);

                // Only a rise is accepted. For example, with 3 collected, a payload whose third
                // byte is 5 updates to 5, while 3 or 2 is ignored.
                if (stampCount > mCollectedStamps) {
                    onCollectedStampsChanged(stampCount);
                }
            }
        }

        if (REDEEM_CARDS_UUID.equals(uuid)) {
            byte[] value = characteristic.getValue();
            if (value == null || value.length == 0) return;

            // Same layout as the collect payload: the card count is the unsigned third byte and
            // must exceed the last reported count.
            if (value.length >= 3) {
                int cardCount = value[2] & 0xFF;
                Timber.e("redeem cards %d", cardCount);

                if (cardCount > mRedeemedCards) {
                    onRedeemCardsChanged(cardCount);
                }
            }
        }
    }

    /**
     * The field is set at once on the Bluetooth callback thread; the view work is posted to the UI
     * thread.
     */
    private void onCollectedStampsChanged(final int stamps) {
        mCollectedStamps = stamps;
        mCollectCount.post(() -> {
            ValueAnimator anim = new ValueAnimator();
            // The number counts up from 0 to the new total over one second each time, not from the
            // previous value.
            anim.setObjectValues(0, stamps);
            anim.setDuration(1000);
            anim.addUpdateListener(valueAnimator -> mCollectCount.setText("" + (int) valueAnimator.getAnimatedValue()));
            anim.start();

            // The accept button first appears once there is something to accept.
            mActionButton.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Stores the count, then cross-fades on the UI thread from the loader to the check box, which
     * ticks 200 ms after it has faded in.
     */
    private void onRedeemCardsChanged(final int cards) {
        mRedeemedCards = cards;
        mRedeemLoader.post(() -> {
            mActionButton.setVisibility(View.VISIBLE);
            int childShortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRedeemCheck.setAlpha(0f);
            mRedeemCheck.setVisibility(View.VISIBLE);
            mRedeemCheck.animate()
                    .alpha(1f)
                    .setDuration(childShortAnimDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mRedeemCheck.postDelayed(() -> mRedeemCheck.setChecked(true), 200);
                        }
                    });

            mRedeemLoader.animate()
                    .alpha(0f)
                    .setDuration(childShortAnimDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mRedeemLoader.setVisibility(View.GONE);
                        }
                    });
        });
    }

    @Override
    public void onDiscoveringCharacteristics(List<BluetoothGattCharacteristic> list) {
        Timber.e("on discovering characteristics");
    }

    @Override
    public void onDiscoveringServices(List<BluetoothGattService> services) {
        Timber.e("on discovering services");
        // All services are flattened into one map, so two characteristics with the same UUID in
        // different services leave only the last one seen.
        for (BluetoothGattService service : services) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                String uuid = characteristic.getUuid().toString();
                mUUIDCharacteristicMap.put(uuid, characteristic);
            }
        }

        // The handshake starts only when the handshake characteristic exists; otherwise the
        // connection stays idle.
        if (mUUIDCharacteristicMap.containsKey(HANDSHAKE_UUID)) {
            beaconHandshake();
        }
    }

    @Override
    public void onActionStateChanged(int preState, int state) {
        Timber.e("on action state changed %d", state);
    }

    @Override
    public void onActionDiscoveryStateChanged(String s) {
        Timber.e("on action discovery state changed %s", s);
    }

    @Override
    public void onActionScanModeChanged(int preScanMode, int scanMode) {
        Timber.e("on action scan mode state changed %d", scanMode);
    }

    @Override
    public void onBluetoothServiceStateChanged(int state) {
        Timber.e("on bluetooth state changed %d", state);
        // States other than these three leave the text and indicator unchanged.
        switch (state) {
            case STATE_CONNECTING:
                setState(R.string.state_connecting);
                break;
            case STATE_CONNECTED:
                setState(R.string.state_connected);
                break;
            case STATE_DISCONNECTED:
                setState(R.string.state_disconnected);
                break;
        }
    }

    @Override
    public void onActionDeviceFound(BluetoothDevice bluetoothDevice, short rssi, byte[] bytes) {
        // Devices without a name, or whose name is not yet in the map, are skipped. Scans that run
        // before the Firebase query answers therefore match nothing.
        if (bluetoothDevice.getName() != null
                && mBeaconMap != null && mBeaconMap.containsKey(bluetoothDevice.getName())) {
            Beacon beacon = mBeaconMap.get(bluetoothDevice.getName());

            // if it's given that only a specific beacon should be connected to
            // else its OK to look for all the beacons
            if (mTargetBeaconId != null && !mTargetBeaconId.equals(beacon.getKey())) {
                return;
            }
            mTargetBeacon = beacon;

            Timber.e("bluetooth connecting to: %s %s", bluetoothDevice.getName(), bluetoothDevice.getAddress());
            // The scan stops before connecting, so later scan results cannot start a second
            // connection.
            mBLEController.cancelScan();
            mBLEController.connect(bluetoothDevice.getAddress());
        }
    }

    /**
     * The query picks beacons whose place_id equals the promotion's place. It keeps listening, so
     * every change rebuilds the whole map.
     */
    private void populateBeacons() {
        Query ref = FirebaseDatabase.getInstance().getReference("beacons").orderByChild("place_id").equalTo(mPromotion.getPlaceId());
        ValueEventListener vel = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh map is built and swapped in at the end, so scan callbacks never see a
                // half-filled map.
                final HashMap<String, Beacon> beacons = new HashMap<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        Beacon beacon = FirebaseHelper.model(data, Beacon.class);
                        // Beacons without a UUID are left out. If two beacons share a name, the
                        // later child wins.
                        if (beacon.getUuid() == null) continue;
                        beacons.put(beacon.getName(), beacon);
                    }
                }
                mBeaconMap = beacons;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
            // The listener is stored under the unfiltered reference that the query is built on,
            // for removal in onDestroy.
            mDbListeners.put(ref.getRef(), vel);
    }

    /**
     * Writes six bytes to a cached characteristic and returns false if it is missing or the write
     * throws. The controller's own write result is not checked.
     */
    private boolean writeCharacteristic(String uuid, byte b0, int b1, int b2, int b3) {
        BluetoothGattCharacteristic c = mUUIDCharacteristicMap.get(uuid);
        if (c == null) {
            Timber.e("characteristic does not exist");
            return false;
        }
        try {
            // Layout: the flag, b1 little-endian in two bytes, the low byte of b2, then b3
            // little-endian in two bytes. For example, b1 = 300 gives 0x2C then 0x01, and values
            // above 65535 keep only their low 16 bits.
            byte[] b = {b0, (byte) b1, (byte) (b1 >>> 8), (byte) b2, (byte) b3, (byte) (b3 >>> 8)};
            c.setValue(b);
            mBLEController.write(c);
        }
        catch (Throwable throwable) { return false; }
        return true;
    }

    /**
     * The controller is built once and reused, since this method runs again after permission is
     * granted or Bluetooth comes on.
     */
    private void initBLE() {
        if (mBLEController == null) {
            mBLEController = BluetoothLEController.getInstance().build(mContext);
        }
        if (!mBLEController.isAvailable() || !mBLEController.isSupportBLE()) {
            setState(R.string.state_bluetooth_not_supported);
        }
        else if (!mBLEController.isEnabled()) {
            setState(R.string.state_enabling_bluetooth);
            mEnabling = true;
            mBLEController.openBluetooth();
        }
        else {
            setState(R.string.state_bluetooth_scanning);
            // The listener is attached only on the scanning path, so no callbacks arrive before
            // then.
            mBLEController.setBluetoothListener(this);
            mBLEController.startScan();
        }
    }

    /**
     * The request code ties a permission prompt from this call to onRequestPermissionsResult.
     */
    private boolean hasLocationPermissions() {
        return PermissionManager.hasRequiredPermissionsFor(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_LOCATION_REQUEST_CODE, R.string.main_location_permission);
    }

    /**
     * Posted so it can be called from Bluetooth callback threads; each state sets both the text
     * and the indicator color and motion.
     */
    private void setState(int resId) {
        mState.post(() -> {
            mState.setText(resId);
            // Red with a slow pulse for failures and disconnects, yellow blinking while
            // connecting, green pulsing when connected, and blue blinking for every other state.
            switch (resId) {
                case R.string.state_location_permissions_not_granted:
                case R.string.state_bluetooth_turned_off:
                case R.string.state_bluetooth_not_supported:
                case R.string.state_disconnected:
                    stopAnimate();
                    mStateIndicator.setBackgroundResource(R.drawable.bg_circle_red);
                    break;
                case R.string.state_connecting:
                    animateState();
                    mStateIndicator.setBackgroundResource(R.drawable.bg_circle_yellow);
                    break;
                case R.string.state_connected:
                    stopAnimate();
                    mStateIndicator.setBackgroundResource(R.drawable.bg_circle_green);
                    break;
                default:
                    animateState();
                    mStateIndicator.setBackgroundResource(R.drawable.bg_circle_blue);
            }
        });
    }

    /**
     * When permission is missing, the prompt is expected to answer through
     * onRequestPermissionsResult, which continues from there.
     */
    private void startBluetooth() {
        if (!hasLocationPermissions()) {
            setState(R.string.state_requesting_location);
        }
        else {
            initBLE();
        }
    }

    @OnClick(R.id.super_beacon_action_button)
    public void onAccept() {
        if (mType == TYPE_COLLECT) {
            // Nothing is sent until a count has arrived. The flag and field order differ between
            // collect and redeem: collect puts the collected amount first and the stamp count
            // last, and redeem does the reverse.
            if (mCollectedStamps == 0) return;
            writeCharacteristic(CONNECT_UUID, (byte)0x11, mCollectedStamps, 0, mStampCount);
        }
        else {
            if (mRedeemedCards == 0) return;
            writeCharacteristic(CONNECT_UUID, (byte)0x44, mStampCount, 0, mRedeemedCards);
        }
    }

    /**
     * Opens the exchange; the beacon's reply comes back through onWriteData on the same
     * characteristic.
     */
    private void beaconHandshake() {
        Timber.e("beacon handshake");
        writeCharacteristic(HANDSHAKE_UUID, (byte)0x22, mStampCount, 0, 0);
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        setState(R.string.state_bluetooth_turned_off);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // When the user turned Bluetooth on without a request from initBLE, no
                        // scan starts; a STATE_OFF broadcast only updates the shown state.
                        if (mEnabling) {
                            initBLE();
                            mEnabling = false;
                        }
                        break;
                }
            }
        }
    }
}
