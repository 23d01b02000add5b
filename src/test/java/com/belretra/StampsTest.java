/*
 * Robolectric tests drive PlaceActivity's stamp card against the test database reached through the
 * base class's db, read and idle helpers. A place record is read from the database and handed to
 * PlaceActivity as its "place" extra, and the StampsFragment nested in PlacePromotionsFragment is
 * then inspected. Collecting is played end to end: a click on the collect button, a pick in the
 * methods dialog, a QRScanActivity started from the recorded intent with its result fed back to
 * the host, and a price typed into the input dialog. Each test then checks the collected stamps
 * and what was written under transactions, pendingRewards, userPlaces or userMessages. The helpers
 * act on the latest dialog, toast and started activity Robolectric recorded, so they must be
 * called in the order the screens appear.
 */
package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a place's promotion and stamp card; stamps by QR code and by purchase price; the card-full overlay. */
public class StampsTest extends AppTestBase {

    /** A stored record as the app's screens hand it on (a place, a promotion, a completed card). */
    static <T extends FirebaseModel> T model(String path, Class<T> type) {
        // A one-element array lets the anonymous listener hand the snapshot out; if the listener
        // never fires or the read is cancelled it stays null, and null is what
        // FirebaseHelper.model receives.
        final DataSnapshot[] found = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener's callback is not run until the main looper is idled, so found[0] must not
        // be read before this call.
        idle();
        return FirebaseHelper.model(found[0], type);
    }

    /** The stored place as the wallet hands it to PlaceActivity. */
    static Place place(String key) {
        // Place records live under places/<key>, so place("place_cafe") reads places/place_cafe.
        return model("places/" + key, Place.class);
    }

    static PlaceActivity openPlace(android.content.Context context, String key) {
        // The place is passed in the "place" extra; the rotation test builds the same intent by
        // hand.
        return start(PlaceActivity.class, new Intent(context, PlaceActivity.class).putExtra("place", place(key)));
    }

    /** The stamp card PlacePromotionsFragment opened for the place's single promotion. */
    static StampsFragment stamps(PlaceActivity activity) {
        // Only the first PlacePromotionsFragment is searched, and null comes back when none is
        // attached or its promotion_fragment slot is empty, which the back-press test relies on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlacePromotionsFragment) {
                return (StampsFragment) f.getChildFragmentManager().findFragmentById(R.id.promotion_fragment);
            }
        }
        return null;
    }

    static int collectedStamps(StampsFragment fragment) {
        // Stamps are counted from the adapter's items, not from views, so the count does not
        // depend on which rows the RecyclerView has laid out; items that are not StampViewModel
        // are skipped.
        RecyclerView list = fragment.getView().findViewById(R.id.stamps_recyclerview);
        int collected = 0;
        for (Object item : ((BasicAdapter<?>) list.getAdapter()).getItems()) {
            if (item instanceof StampViewModel && ((StampViewModel) item).isCollected()) collected++;
        }
        return collected;
    }

    /** A scan link of the form the place's QR codes carry. */
    static String link(String json) {
        // The JSON is Base64 URL-safe encoded without padding and appended to a fixed prefix, so
        // tests can build scan links with whatever fields they choose.
        return "https://manager.loyalty.example/s/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static void pickItem(int position) {
        // Acts on whatever dialog Robolectric saw last, so the list dialog must be the newest one;
        // position is passed as both index and id, with no row view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** Types into the open input dialog and presses OK. */
    static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find takes the first EditText in the dialog's view tree, so if a dialog holds several,
        // only the first in child order gets the text.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when nothing in the subtree is of that type.
     */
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
        // The scanner is started with the very intent the host asked for, made to report value,
        // and its result intent is handed back to the host as RESULT_OK, so the host's result
        // handling runs as after a real scan.
        QRScanActivity scanner = start(QRScanActivity.class, scanIntent);
        scanner.onQRCodeRead(value, null);
        shadowOf(host).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        idle();
    }

    static void allowCamera(android.app.Application app) {
        // Grants the camera permission and reports a camera feature, so checks on both before
        // QRScanActivity is started can pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** The cafe's till code: it carries no stamp count, so the app asks for the purchase price. */
    static String tillCode() {
        // The link's JSON names the cafe, its coffee promotion and qr_cafe_till, and the record
        // under qrcodes/qr_cafe_till repeats those ids with the link as its value, so the stored
        // code and the scanned link agree.
        String tillLink = link("{\"a\":\"collect\",\"p\":\"place_cafe\",\"b\":\"promo_coffee\",\"q\":\"qr_cafe_till\"}");
        Map<String, Object> till = new HashMap<>();
        till.put("action", "collect");
        till.put("active", true);
        till.put("archived", false);
        till.put("place_id", "place_cafe");
        till.put("promotion_id", "promo_coffee");
        till.put("value", tillLink);
        // The record is written before any place opens; callers call tillCode before openPlace.
        db("qrcodes/qr_cafe_till").setValue(till);
        return tillLink;
    }

    /** Collect button, the QR code in the cafe's choice of methods, and the scanner reading value. */
    static void collectByQr(PlaceActivity place, boolean choose, String value) {
        click(place, R.id.stamps_collect);
        // choose picks item 0, the QR code, in the methods list; pass false where no such list
        // appears.
        if (choose) pickItem(0);
        // getNextStartedActivityForResult takes the intent off Robolectric's queue, so each call
        // must follow exactly one started scan.
        scan(place, shadowOf(place).getNextStartedActivityForResult().intent, value);
    }

    @Test
    public void collectsByQrAndByPriceAndShowsTheFullCard() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        allowCamera(mApp);
        String tillLink = tillCode();

        // The cafe has one promotion, so its card is found at once, showing five stamps and none
        // collected.
        PlaceActivity place = openPlace(mApp, "place_cafe");
        StampsFragment card = stamps(place);
        assertNotNull("the single promotion opens at once", card);
        assertTrue(texts(place).toString(), texts(place).contains("5 stamps"));
        assertEquals(0, collectedStamps(card));

        // Cafe Centraal takes QR codes and the SuperBeacon: pick the QR code, scan the counter code.
        click(place, R.id.stamps_collect);
        pickItem(0);
        // The intent is read from the queue before scan() starts QRScanActivity from it, so the
        // target class can be checked first.
        Intent scanIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        assertEquals(QRScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        scan(place, scanIntent, (String) read("qrcodes/qr_cafe/value"));
        assertEquals(1, collectedStamps(card));
        // One scanned stamp books exactly one record under transactions.
        Map<?, ?> booked = (Map<?, ?>) read("transactions");
        assertEquals(1, booked.size());

        // The till code: an empty price is refused and asked again, 10.00 at 2.50 a stamp gives 4.
        collectByQr(place, true, tillLink);
        // An empty price raises the toast and the price is asked again, so the next enter() types
        // into a fresh dialog.
        enter("");
        assertEquals(mApp.getString(R.string.stamp_enter_valid_price), ShadowToast.getTextOfLatestToast());
        // 10.00 / 2.50 = 4 stamps; with the 1 already collected the card reaches its 5, is
        // completed, and the new card shows 0.
        enter("10");
        assertEquals("a full card starts again", 0, collectedStamps(card));

        // Five stamps fill the card: the overlay shows and the back end books one completed card.
        FragmentManager children = card.getChildFragmentManager();
        // The full-card overlay is added to the card fragment's own child manager under the tag
        // "dialog".
        FullPromotionFragment full = (FullPromotionFragment) children.findFragmentByTag("dialog");
        assertNotNull(full);
        assertTrue(full.getDialog().isShowing());
        assertTrue(texts(full.getView()).contains(mApp.getString(R.string.fragment_full_promotion_title)));
        // One completed card gives one entry under the user's pendingRewards, while
        // userPromotionStampCount for promo_coffee holds all 5 stamps counted.
        Map<?, ?> pending = (Map<?, ?>) read("pendingRewards/" + user.getUid());
        assertEquals(1, pending.size());
        assertEquals(5L, ((Number) read("userPromotionStampCount/" + user.getUid() + "/promo_coffee")).longValue());
    }

    @Test
    public void afterTheScreenTurnsBackLeavesAnOpenPromotionForTheList() throws Exception {
        signIn("ann@example.com", "nl");
        // A second promotion, so the cafe lists its promotions instead of opening its only one.
        Map<String, Object> cake = new HashMap<>((Map<String, Object>) read("promotions/promo_coffee"));
        cake.put("title", "Free cake");
        db("promotions/promo_cake").setValue(cake);
        Intent intent = new Intent(mApp, PlaceActivity.class).putExtra("place", place("place_cafe"));
        // This first activity exists only to produce saved state; setup() runs it through create,
        // start and resume.
        ActivityController<PlaceActivity> turned = Robolectric.buildActivity(PlaceActivity.class, intent).setup();
        idle();
        // The screen turns: the activity goes with its saved state and a new one starts from it.
        Bundle saved = new Bundle();
        // Saving state before destroying mirrors a configuration change; setup(saved) then
        // recreates the activity with that bundle, so its fragments come back from saved state.
        turned.saveInstanceState(saved).pause().stop().destroy();
        PlaceActivity place = Robolectric.buildActivity(PlaceActivity.class, intent).setup(saved).get();
        idle();

        // Tapping the row opens the card; pressing back must close only that card, keep the
        // activity running and show the list again.
        WalletTest.tap(DiscoverExploreTest.row(place.findViewById(R.id.promotions_recyclerview), "Free cake"));
        assertNotNull(stamps(place));
        place.onBackPressed();
        idle();
        assertFalse(place.isFinishing());
        assertNull(stamps(place));
        assertTrue(place.findViewById(R.id.promotions_recyclerview).isShown());
    }

    @Test
    public void priceIsRoundedToCentsThenGivesWholeStampsAndMayFillSeveralCards() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        allowCamera(mApp);
        String till = tillCode();
        PlaceActivity place = openPlace(mApp, "place_cafe");
        StampsFragment card = stamps(place);

        collectByQr(place, true, till);
        // 0 is refused with the same toast as an empty price.
        enter("0");
        assertEquals(mApp.getString(R.string.stamp_enter_valid_price), ShadowToast.getTextOfLatestToast());
        // A lone decimal point is no price either: refused and asked again.
        ShadowToast.reset();
        enter(".");
        assertEquals(mApp.getString(R.string.stamp_enter_valid_price), ShadowToast.getTextOfLatestToast());
        // 2.49 parses but stays below the 2.50 of one stamp, so no stamp is given and a different
        // toast is shown.
        enter("2.49");
        assertEquals(mApp.getString(R.string.stamp_value_too_low), ShadowToast.getTextOfLatestToast());
        // 4.999 is taken as 5.00: two stamps at 2.50, not one.
        enter("4.999");
        assertEquals(2, collectedStamps(card));
        // The single transaction records the rounded price, compared as exactly 5.0.
        Map<?, ?> tx = (Map<?, ?>) ((Map<?, ?>) read("transactions")).values().iterator().next();
        assertEquals(5.0, ((Number) tx.get("price")).doubleValue(), 0);

        // 30.00 gives 12 more: 14 stamps fill two cards and leave 4.
        collectByQr(place, true, till);
        // 30.00 / 2.50 = 12; 2 + 12 = 14 stamps fill two cards of 5 (10) and leave 4, giving two
        // pending rewards.
        enter("30");
        assertEquals(4, collectedStamps(card));
        assertEquals(2, ((Map<?, ?>) read("pendingRewards/" + user.getUid())).size());
    }

    @Test
    public void codeOfAnotherPlaceOpensThatPlaceAndCollectsThere() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        allowCamera(mApp);
        PlaceActivity cafe = openPlace(mApp, "place_cafe");

        // At the cafe, the user scans Book Corner's till code (points by price).
        collectByQr(cafe, true, (String) read("qrcodes/qr_books/value"));
        // Scanning another place's code asks before switching; accepting finishes the cafe screen
        // and queues a PlaceActivity for the other place.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(mApp.getString(R.string.stamp_scanned_different_place)));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cafe.isFinishing());

        Intent next = nextStarted();
        assertEquals(PlaceActivity.class.getName(), next.getComponent().getClassName());
        // The new screen goes straight to the price prompt, so enter("3") answers it; the booked
        // transaction is a point entry of amount 3, and the place is marked true under the user's
        // userPlaces.
        PlaceActivity books = start(PlaceActivity.class, next);
        assertEquals("Book Corner", books.getSupportActionBar().getTitle());
        enter("3");
        Map<?, ?> tx = (Map<?, ?>) ((Map<?, ?>) read("transactions")).values().iterator().next();
        assertEquals("promo_books_points", tx.get("promotion_id"));
        assertEquals("point", tx.get("type"));
        assertEquals(3L, ((Number) tx.get("amount")).longValue());
        assertEquals(true, read("userPlaces/" + user.getUid() + "/place_books"));
    }

    @Test
    public void leavingWhileTheScannedBeaconsPlaceLoadsOpensNothing() throws Exception {
        signIn("ann@example.com", "nl");
        allowCamera(mApp);
        // The screen is built through a controller so the test can destroy it later.
        ActivityController<PlaceActivity> screen = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(mApp, PlaceActivity.class).putExtra("place", place("place_books"))).setup();
        idle();
        PlaceActivity books = screen.get();

        // At Book Corner the user scans the cafe's SuperBeacon code, agrees to go there, and leaves at once.
        collectByQr(books, false, link("{\"a\":\"beacon\",\"p\":\"place_cafe\",\"b\":\"promo_coffee\",\"q\":\"qr_cafe_sb\"}"));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains(mApp.getString(R.string.stamp_scanned_different_place_beacon)));
        // The scanner is still reported as started here; taking it now leaves the final check to
        // whatever the answer starts.
        assertEquals(QRScanActivity.class.getName(), nextStarted().getComponent().getClassName());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Destroying is posted to the main looper so it runs in the same idle() that lets the work
        // started by the answer finish; no PlaceActivity may start after the screen is gone.
        new Handler(Looper.getMainLooper()).post(() -> screen.pause().stop().destroy());
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void stampFromAnInactiveCodeIsReversedWithAMessage() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "sr");
        allowCamera(mApp);
        PlaceActivity market = openPlace(mApp, "place_market");
        StampsFragment card = stamps(market);

        // The stored value of qr_market_old is scanned; the stamp is reversed, so the card stays
        // at 0, no transaction remains, and a message lands under the user's userMessages.
        collectByQr(market, false, (String) read("qrcodes/qr_market_old/value"));
        assertEquals(0, collectedStamps(card));
        assertNull(read("transactions"));
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) read("userMessages/" + user.getUid())).values().iterator().next();
        assertEquals("transaction", message.get("error_type"));
        // The message holds the error code as text, so the constant is compared through
        // String.valueOf.
        assertEquals(String.valueOf(com.belretra.managers.TransactionFailedManager.ERROR_CODE_QR_CODE_INACTIVE), message.get("error_code"));
    }
}
