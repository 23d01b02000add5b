/*
 * Robolectric tests for scanning QR codes in the main scanner tab and in QRScanActivity, for
 * opening scan links through ScanLinkActivity, and for the rules QrCodeScanManager.linkToJson
 * applies. scan() passes a decoded text straight to the reader view's private listener through
 * reflection, so no camera frames are needed. camera() grants the permission and the camera
 * feature that the reader screens check. assertCollect checks that the result is a PlaceActivity
 * intent whose action bundle asks to collect a given promotion through a given QR code.
 */
package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.belretra.fragments.ScannerFragment;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Promotion;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.roughike.bottombar.BottomBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: scan a QR code from the scanner tab or QRScanActivity, and open a scan link. */
public class ScanTest extends AppTestBase {

    /**
     * Reads the QR value stored for that id in the database.
     */
    private String qr(String id) throws Exception {
        return (String) read("qrcodes/" + id + "/value");
    }

    /** Hands a decoded text to the reader view's listener, as its camera decoder does. */
    private static void scan(View readerView, String text) throws Exception {
        // getDeclaredField looks only at the view's runtime class, not its superclasses, and
        // throws NoSuchFieldException if the field is not declared there.
        Field field = readerView.getClass().getDeclaredField("mOnQRCodeReadListener");
        field.setAccessible(true);
        ((QRCodeReaderView.OnQRCodeReadListener) field.get(readerView)).onQRCodeRead(text, null);
        idle();
    }

    private void camera() {
        // Both the runtime permission and the camera system feature are set up.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private static void assertCollect(Intent intent, String placeId, String promotionId, String qrcodeId) {
        assertEquals(PlaceActivity.class.getName(), intent.getComponent().getClassName());
        Bundle action = intent.getBundleExtra("action_bundle");
        assertEquals("collect", action.getString("action"));
        assertEquals(qrcodeId, action.getString("qrcode_id"));
        assertEquals(promotionId, ((Promotion) action.getSerializable("promotion")).getKey());
        // The place arrives as a serializable extra beside the action bundle, not inside it.
        assertEquals(placeId, ((com.belretra.models.Place) intent.getSerializableExtra("place")).getKey());
    }

    @Test
    public void scannerTabOpensThePlaceToCollectAndIgnoresForeignCodes() throws Exception {
        signIn("ann@example.com", "nl");
        camera();
        MainActivity main = start(MainActivity.class);
        WalletTest.tap(((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(R.id.tab_scanner));
        ScannerFragment scanner = (ScannerFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View reader = scanner.getView().findViewById(R.id.qr_camera_view);
        // Drains activities started earlier so that later nextStarted calls see only what a scan
        // starts.
        while (nextStarted() != null) { }

        scan(reader, "https://example.com/s/eyJhIjoiY29sbGVjdCJ9");
        // A link on an unaccepted host starts nothing.
        assertNull(nextStarted());

        scan(reader, qr("qr_cafe"));
        Intent next = nextStarted();
        assertCollect(next, "place_cafe", "promo_coffee", "qr_cafe");
        // The stamps count comes from the code's payload, 1 for the cafe's code.
        assertEquals(1, next.getBundleExtra("action_bundle").getInt("stamps"));

        // Leaving the tab stops the scan window's redraw loop, which else keeps the old screen alive.
        View overlay = ((ViewGroup) reader.getParent()).getChildAt(1);
        WalletTest.tap(((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(R.id.tab_wallet));
        assertFalse(overlay.isAttachedToWindow());
        Field handler = overlay.getClass().getDeclaredField("mHandler");
        Field loop = overlay.getClass().getDeclaredField("runnable");
        handler.setAccessible(true);
        loop.setAccessible(true);
        // After the tab switch the overlay is detached, and its private handler no longer holds
        // the redraw runnable; both fields are read by reflection.
        assertFalse(((Handler) handler.get(overlay)).hasCallbacks((Runnable) loop.get(overlay)));
    }

    @Test
    public void scanLinkOpensThePlaceToCollectAndClosesOnAForeignLink() throws Exception {
        signIn("ann@example.com", "nl");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(qr("qr_books")));
        // The manifest routes a VIEW intent for a QR link to ScanLinkActivity.
        ResolveInfo handler = mApp.getPackageManager().resolveActivity(view, 0);
        assertEquals(ScanLinkActivity.class.getName(), handler.activityInfo.name);

        // setClass targets ScanLinkActivity explicitly, since the test starts the activity by
        // hand.
        start(ScanLinkActivity.class, view.setClass(mApp, ScanLinkActivity.class));
        assertCollect(nextStarted(), "place_books", "promo_books_points", "qr_books");

        Activity other = start(ScanLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://manager.loyalty.example/s/bm90IGpzb24")).setClass(mApp, ScanLinkActivity.class));
        // A link on an accepted host whose payload does not parse makes the activity finish and
        // start nothing.
        assertTrue(other.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void qrScanActivityReturnsTheValueOrOpensThePlace() throws Exception {
        signIn("ann@example.com", "nl");
        camera();
        Bundle extras = new Bundle();
        extras.putString("request", "redeem");
        QRScanActivity forResult = start(QRScanActivity.class, new Intent(mApp, QRScanActivity.class)
                .putExtra("return_result", true).putExtra("extras", extras));
        scan(forResult.findViewById(R.id.qr_camera_view), "any text");
        ShadowActivity shadow = shadowOf(forResult);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("any text", shadow.getResultIntent().getStringExtra("value"));
        assertEquals("redeem", shadow.getResultIntent().getBundleExtra("extras").getString("request"));
        assertTrue(forResult.isFinishing());

        // Without return_result, a known QR value opens the place to collect and the scanner
        // finishes.
        QRScanActivity scanning = start(QRScanActivity.class);
        scan(scanning.findViewById(R.id.qr_camera_view), qr("qr_cafe"));
        assertCollect(nextStarted(), "place_cafe", "promo_coffee", "qr_cafe");
        assertTrue(scanning.isFinishing());
    }

    @Test
    public void scanLinksOnlyParseOnTheKnownHostsWithAJsonPayload() throws Exception {
        // The cafe's stored link parses, giving its place and a stamp count of 1.
        JSONObject json = QrCodeScanManager.linkToJson(qr("qr_cafe"));
        assertEquals("place_cafe", json.getString(QrCodeScanManager.KEY_PLACE));
        assertEquals(1, json.getInt(QrCodeScanManager.KEY_STAMPS));
        // A second accepted host also parses, giving the collect action.
        assertEquals("collect", QrCodeScanManager.linkToJson("https://loyalty-v2.example/s/eyJhIjoiY29sbGVjdCJ9")
                .getString(QrCodeScanManager.KEY_ACTION));

        // Each of these gives null: another host, plain http, an empty payload, a payload that is
        // not JSON, one containing '@' characters, and a one-character payload.
        assertNull(QrCodeScanManager.linkToJson("https://evil.example/s/eyJhIjoiY29sbGVjdCJ9"));
        assertNull(QrCodeScanManager.linkToJson("http://manager.loyalty.example/s/eyJhIjoiY29sbGVjdCJ9"));
        assertNull(QrCodeScanManager.linkToJson("https://manager.loyalty.example/s/"));
        assertNull(QrCodeScanManager.linkToJson("https://manager.loyalty.example/s/bm90IGpzb24"));
        assertNull(QrCodeScanManager.linkToJson("https://manager.loyalty.example/s/@@@"));
        assertNull(QrCodeScanManager.linkToJson("https://manager.loyalty.example/s/x"));
    }
}
