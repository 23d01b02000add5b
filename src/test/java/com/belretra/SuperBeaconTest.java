/*
 * Robolectric tests of the SuperBeacon route set up shadowed Bluetooth with one advertising
 * device, whose GATT service offers a connect characteristic and two notifying counters. A test
 * then drives the SuperBeaconFragment dialog by replaying a scan result, the connection and a
 * counter notification. setUpBeacon must run before the place opens, since it fills the fields
 * connectAndCount reads. The one test collects five stamps through the beacon, which fills the
 * cafe's card, then redeems that card from the rewards tab and follows the app into
 * RedeemPromotionActivity.
 */
package com.belretra;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.FullPromotionFragment;
import com.belretra.fragments.PlaceRewardsFragment;
import com.belretra.fragments.StampsFragment;
import com.belretra.fragments.SuperBeaconFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: collecting stamps and redeeming a full card through the place's SuperBeacon. */
public class SuperBeaconTest extends AppTestBase {

    /**
     * Used both to look up the remote device and to report the GATT connection for it.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Taken from the fragment's own constant, so the descriptor the counters carry is the one the
     * app looks for.
     */
    private static final UUID CONFIG = UUID.fromString(SuperBeaconFragment.CLIENT_CHARACTERISTIC_CONFIG);

    /**
     * Set by setUpBeacon and reused by connectAndCount to find the connections opened to this
     * device.
     */
    private BluetoothDevice mDevice;

    /**
     * The same objects are added to the discoverable service, so the value set on them is what the
     * app reads in a change notification.
     */
    private BluetoothGattCharacteristic mCollect;
    private BluetoothGattCharacteristic mRedeem;

    /** The phone's Bluetooth and the cafe's beacon SB-CAFE-1, advertising, as the stand-in's recipe says. */
    private void setUpBeacon() {
        // A BLE scan here needs both fine location and the BLE system feature in place before the
        // adapter is enabled.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mDevice = adapter.getRemoteDevice(ADDRESS);
        shadowOf(mDevice).setName("SB-CAFE-1");
        // The service holds the write-only connect characteristic plus the two counters.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SuperBeaconFragment.CONNECT_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        mCollect = notifying(SuperBeaconFragment.COLLECT_STAMPS_UUID);
        mRedeem = notifying(SuperBeaconFragment.REDEEM_CARDS_UUID);
        service.addCharacteristic(mCollect);
        service.addCharacteristic(mRedeem);
        // The interceptor runs on every connection to this device, so each new BluetoothGatt can
        // discover the service and enable notifications on both counters.
        shadowOf(mDevice).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(mCollect);
            shadowOf(gatt).allowCharacteristicNotification(mRedeem);
        });
        // One result is queued on the scanner so the app's first scan already sees the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice, null, -50, 0L));
    }

    private static BluetoothGattCharacteristic notifying(String uuid) {
        // Each counter can notify and be written, and carries the config descriptor so
        // notifications can be switched on through it.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** The beacon is seen again during the scan, accepts the connection and counts. */
    private BluetoothGatt connectAndCount(BluetoothGattCharacteristic counter, int count) {
        ScanResult result = new ScanResult(mDevice, null, -50, 0L);
        // The callbacks are copied first because the live list may change while results are
        // delivered.
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle();
        List<BluetoothGatt> gatts = shadowOf(mDevice).getBluetoothGatts();
        // The newest BluetoothGatt is taken, since each pass can open another connection.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle();
        // Only the last of the three bytes carries the count, so a count of 5 sends {0, 0, 5}.
        counter.setValue(new byte[]{0, 0, (byte) count});
        // The change is delivered by hand through the app's own GATT callback, as a beacon
        // notification would be.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, counter);
        idle();
        return gatt;
    }

    private static SuperBeaconFragment beaconDialog(Fragment host) {
        // Searches only the host's child fragments, so it returns null once the dialog is
        // dismissed.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof SuperBeaconFragment) return (SuperBeaconFragment) f;
        }
        return null;
    }

    @Test
    public void beaconCountsStampsThenRedeemsTheFullCard() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        setUpBeacon();
        PlaceActivity place = StampsTest.openPlace(mApp, "place_cafe");
        StampsFragment card = StampsTest.stamps(place);

        // Collect: choose the SuperBeacon; the beacon counts 5 stamps and the user accepts them.
        click(place, R.id.stamps_collect);
        // Item 1 of the methods list is the SuperBeacon, item 0 the QR code.
        StampsTest.pickItem(1);
        SuperBeaconFragment collect = beaconDialog(card);
        assertNotNull(collect);
        connectAndCount(mCollect, 5);
        View dialog = collect.getView();
        assertTrue(texts(dialog).toString(), texts(dialog).contains(mApp.getString(R.string.state_connected)));
        assertTrue(texts(dialog).toString(), texts(dialog).contains("5"));
        // Accepting closes the dialog and books the five stamps with the beacon's id; five fills
        // the card, so the full-card overlay follows.
        dialog.findViewById(R.id.super_beacon_action_button).performClick();
        idle();
        assertNull(beaconDialog(card));
        Map<?, ?> tx = (Map<?, ?>) ((Map<?, ?>) read("transactions")).values().iterator().next();
        assertEquals("beacon_cafe", tx.get("beacon_id"));
        assertEquals(5L, ((Number) tx.get("amount")).longValue());
        assertTrue(card.getChildFragmentManager().findFragmentByTag("dialog") instanceof FullPromotionFragment);
        // The key of the single pending reward is kept so redeeming can be checked to mark that
        // completed promotion as used.
        String completedKey = (String) ((Map<?, ?>) read("pendingRewards/" + user.getUid())).keySet().iterator().next();

        // Redeem: the full card in the place's rewards tab, through the SuperBeacon.
        ((TabLayout) place.findViewById(R.id.place_tab_layout)).getTabAt(1).select();
        idle();
        PlaceRewardsFragment rewards = null;
        // If several PlaceRewardsFragment instances are attached, the last one found is used.
        for (Fragment f : place.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaceRewardsFragment) rewards = (PlaceRewardsFragment) f;
        }
        RecyclerView list = rewards.getView().findViewById(R.id.place_rewards_recyclerview);
        assertTrue(texts(list).toString(), texts(list).contains("Free coffee"));
        list.findViewById(R.id.promotion_redeem).performClick();
        idle();
        StampsTest.pickItem(1);
        SuperBeaconFragment redeem = beaconDialog(rewards);
        assertNotNull(redeem);
        // A redeem count of 1 redeems one card; the redeem screen then shows "1x" and has_used
        // turns true for that completed promotion.
        connectAndCount(mRedeem, 1);
        redeem.getView().findViewById(R.id.super_beacon_action_button).performClick();
        idle();

        Intent next = nextStarted();
        assertEquals(RedeemPromotionActivity.class.getName(), next.getComponent().getClassName());
        RedeemPromotionActivity screen = start(RedeemPromotionActivity.class, next);
        assertTrue(texts(screen).toString(), texts(screen).contains("1x"));
        assertEquals(true, read("completedPromotions/" + completedKey + "/has_used"));
    }
}
