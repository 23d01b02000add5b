package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.FullPromotionFragment;
import com.belretra.fragments.PlacePromotionsFragment;
import com.belretra.fragments.StampsFragment;
import com.belretra.models.Place;
import com.belretra.models.StampViewModel;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.draterix.adapters.BasicAdapter;
import org.draterix.utils.FirebaseHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a place's promotion and stamp card; stamps by QR code and by purchase price; the card-full overlay. */
public class StampsTest extends AppTestBase {

    /** The stored place as the wallet hands it to PlaceActivity. */
    static Place place(String key) {
        final DataSnapshot[] found = new DataSnapshot[1];
        db("places/" + key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return FirebaseHelper.model(found[0], Place.class);
    }

    static PlaceActivity openPlace(android.content.Context context, String key) {
        return start(PlaceActivity.class, new Intent(context, PlaceActivity.class).putExtra("place", place(key)));
    }

    /** The stamp card PlacePromotionsFragment opened for the place's single promotion. */
    static StampsFragment stamps(PlaceActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlacePromotionsFragment) {
                return (StampsFragment) f.getChildFragmentManager().findFragmentById(R.id.promotion_fragment);
            }
        }
        return null;
    }

    static int collectedStamps(StampsFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.stamps_recyclerview);
        int collected = 0;
        for (Object item : ((BasicAdapter<?>) list.getAdapter()).getItems()) {
            if (item instanceof StampViewModel && ((StampViewModel) item).isCollected()) collected++;
        }
        return collected;
    }

    /** A scan link of the form the place's QR codes carry. */
    static String link(String json) {
        return "https://manager.loyalty.example/s/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static void pickItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Types into the open input dialog and presses OK. */
    static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Plays the scanner: the QR screen the fragment started reads value and hands it back. */
    static void scan(Activity host, Intent scanIntent, String value) {
        QRScanActivity scanner = start(QRScanActivity.class, scanIntent);
        scanner.onQRCodeRead(value, null);
        shadowOf(host).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
    }

    static void allowCamera(android.app.Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void collectsByQrAndByPriceAndShowsTheFullCard() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        allowCamera(mApp);
        // The till's code carries no stamp count: the app asks for the purchase price.
        String tillLink = link("{\"a\":\"collect\",\"p\":\"place_cafe\",\"b\":\"promo_coffee\",\"q\":\"qr_cafe_till\"}");
        Map<String, Object> till = new HashMap<>();
        till.put("action", "collect");
        till.put("active", true);
        till.put("archived", false);
        till.put("place_id", "place_cafe");
        till.put("promotion_id", "promo_coffee");
        till.put("value", tillLink);
        db("qrcodes/qr_cafe_till").setValue(till);

        PlaceActivity place = openPlace(mApp, "place_cafe");
        StampsFragment card = stamps(place);
        assertNotNull("the single promotion opens at once", card);
        assertTrue(texts(place).toString(), texts(place).contains("Free coffee"));
        assertEquals(0, collectedStamps(card));

        // Cafe Centraal takes QR codes and the SuperBeacon: pick the QR code, scan the counter code.
        click(place, R.id.stamps_collect);
        pickItem(0);
        Intent scanIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        scan(place, scanIntent, (String) read("qrcodes/qr_cafe/value"));
        assertEquals(1, collectedStamps(card));
        Map<?, ?> booked = (Map<?, ?>) read("transactions");
        assertEquals(1, booked.size());

        // The till code: an empty price is refused and asked again, 10.00 at 2.50 a stamp gives 4.
        click(place, R.id.stamps_collect);
        pickItem(0);
        scanIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        scan(place, scanIntent, tillLink);
        enter("");
        assertEquals(mApp.getString(R.string.stamp_enter_valid_price), ShadowToast.getTextOfLatestToast());
        enter("10");
        assertEquals(5 % 5, collectedStamps(card));

        // Five stamps fill the card: the overlay shows and the back end books one completed card.
        FragmentManager children = card.getChildFragmentManager();
        FullPromotionFragment full = (FullPromotionFragment) children.findFragmentByTag("dialog");
        assertNotNull(full);
        assertTrue(full.getDialog().isShowing());
        assertTrue(texts(full.getView()).contains(mApp.getString(R.string.fragment_full_promotion_title)));
        Map<?, ?> pending = (Map<?, ?>) read("pendingRewards/" + user.getUid());
        assertEquals(1, pending.size());
        assertEquals(5L, ((Number) read("userPromotionStampCount/" + user.getUid() + "/promo_coffee")).longValue());
    }
}
