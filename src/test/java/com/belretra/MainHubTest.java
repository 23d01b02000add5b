/*
 * Exercises MainActivity's bottom bar, the unread count on the messages tab, device registration
 * after a new push token, and the scanner tab's camera-permission path. Each tab tap is followed
 * by idle before the fragment in main_content and the toolbar texts are checked. The unread
 * messages, the token and the camera grant are all in place before MainActivity starts; only the
 * read_date change happens while it runs.
 */
package com.belretra;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belretra.fcm.AppFireBaseMessagingService;
import com.belretra.fragments.ExploreFragment;
import com.belretra.fragments.MessagesTabFragment;
import com.belretra.fragments.PlacesFragment;
import com.belretra.fragments.ScannerFragment;
import com.belretra.fragments.WalletTabFragment;
import com.google.firebase.auth.FirebaseUser;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the main hub's bottom bar, unread badge and push registration. */
public class MainHubTest extends AppTestBase {

    /**
     * Returns the fragment currently held in main_content, which each tab swaps.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Looks the tab up inside the BottomBar by its id and clicks its view, as a touch would.
     */
    private static void tapTab(MainActivity main, int tabId) {
        ((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(tabId).performClick();
        idle();
    }

    @Test
    public void tabsSwapTheContentBadgeCountsUnreadAndTheDeviceIsRegistered() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        // The camera is granted here, so the scanner tab shows ScannerFragment; the second test
        // leaves it out and gets PlacesFragment instead.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // FCM hands the app a token, as the host's messaging service would.
        Robolectric.setupService(AppFireBaseMessagingService.class).onNewToken("issued");
        // Of the four messages, only m1 and m4 are unarchived and lack a read_date, so the badge
        // shows 2; m2 is archived and m3 has been read.
        Map<String, Object> unread = new HashMap<>();
        unread.put("m1", new HashMap<>(Map.of("title", "Hi", "archived", false)));
        unread.put("m2", new HashMap<>(Map.of("title", "Old", "archived", true)));
        unread.put("m3", new HashMap<>(Map.of("title", "Read", "archived", false, "read_date", 5L)));
        unread.put("m4", new HashMap<>(Map.of("title", "New", "archived", false)));
        db("userMessages/" + user.getUid()).setValue(unread);

        MainActivity main = start(MainActivity.class);
        assertTrue(content(main) instanceof WalletTabFragment);
        assertTrue(texts(main.findViewById(R.id.toolbar)).contains("Wallet"));

        tapTab(main, R.id.tab_scanner);
        assertTrue(content(main) instanceof ScannerFragment);
        assertTrue(texts(main.findViewById(R.id.toolbar)).contains("Scanner"));
        tapTab(main, R.id.tab_places);
        assertTrue(content(main) instanceof PlacesFragment);
        tapTab(main, R.id.tab_messages);
        assertTrue(content(main) instanceof MessagesTabFragment);
        tapTab(main, R.id.tab_explore);
        assertTrue(content(main) instanceof ExploreFragment);
        // The search field opens expanded and the toolbar takes its title view out meanwhile.
        assertEquals("Explore", main.mToolbarTitle.getText().toString());

        // Two unread, unarchived messages; reading one drops the badge to 1.
        ViewGroup messagesTab = main.findViewById(R.id.tab_messages);
        assertTrue(texts(messagesTab).contains("2"));
        // Giving m1 a read_date leaves only m4, so the badge must change to 1 while the screen is
        // open.
        db("userMessages/" + user.getUid() + "/m1/read_date").setValue(7L);
        idle();
        assertTrue(texts(messagesTab).contains("1"));

        // Registration stores a device key under userDevices/<uid>; the first key is followed to
        // devices/<key>, whose user_id must be this user.
        Map<?, ?> devices = (Map<?, ?>) read("userDevices/" + user.getUid());
        assertNotNull(devices);
        String deviceKey = (String) devices.keySet().iterator().next();
        Map<?, ?> device = (Map<?, ?>) read("devices/" + deviceKey);
        assertEquals(user.getUid(), device.get("user_id"));
        assertTrue(((String) device.get("fcm_key")).startsWith("stand-in-fcm-token"));
    }

    @Test
    public void scannerTabWithoutCameraAsksForItShowsPlacesAndGoesBackToTheWalletOnADenial() throws Exception {
        signIn("ann@example.com", "nl");
        MainActivity main = start(MainActivity.class);
        tapTab(main, R.id.tab_scanner);
        assertTrue(content(main) instanceof PlacesFragment);
        // This is the framework AlertDialog, unlike the androidx dialogs in the other tests, and
        // its positive button leads to the permission request.
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric records the request instead of showing a system prompt; its request code is
        // passed back below so the activity can match the answer to its request.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The user says no.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        // After the denial the hub falls back to the wallet tab.
        assertTrue(content(main) instanceof WalletTabFragment);
    }
}
