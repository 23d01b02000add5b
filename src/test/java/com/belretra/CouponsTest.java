/*
 * Drives the wallet's coupons tab on the seed data. Each test signs in a user in the Netherlands,
 * starts the main hub and selects the coupons tab of the wallet fragment in its content frame.
 * Lists are read back through texts(), and dialogs are reached through a fragment's child manager
 * under the tag "dialog". Every tap ends with idle(), so the work a click queued has run before
 * the next lookup. The long test is one chain: filtering by country, hiding a coupon, redeeming
 * one by QR scan and trying it again, with each step relying on the state the one before left.
 */
package com.belretra;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.CouponsFragment;
import com.belretra.fragments.WalletTabFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the wallet's coupons: list, filter by country, hide, redeem, and a coupon used before. */
public class CouponsTest extends AppTestBase {

    /**
     * All clicks in this class go through here, so work queued by a click has run before the test
     * reads the screen.
     */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Returns the view of the DialogFragment that host shows under the tag "dialog". The cast
     * fails if that tag holds another kind of fragment, and getView() throws a
     * NullPointerException when nothing is shown under the tag.
     */
    private static View dialogView(Fragment host) {
        return ((DialogFragment) host.getChildFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** The row whose texts include text, in a list. */
    private static View row(RecyclerView list, String text) {
        // Only the rows the RecyclerView has laid out as children are searched, so an item
        // scrolled off screen is not found; the first row whose texts contain text exactly is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Printing the whole list in the message shows what was on screen when the row is missing.
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void aCouponWithNoArchivedFlagIsListed() throws Exception {
        signIn("ann@example.com", "nl");
        // The field is removed rather than set to false, so a coupon with no archived value at all
        // must still be listed.
        db("coupons/coupon_nl/archived").setValue(null);
        MainActivity main = start(MainActivity.class);
        WalletTabFragment wallet = (WalletTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((TabLayout) wallet.getView().findViewById(R.id.wallet_tab_layout)).getTabAt(WalletTabFragment.TAB_COUPONS).select();
        // Lets the tab change and the loads it starts run before the wallet's texts are read.
        idle();
        assertTrue(texts(wallet.getView()).contains("10% off cake"));
    }

    @Test
    public void couponsAreFilteredByCountryHiddenAndRedeemedOnce() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        // Called before the hub starts, so whatever it sets up is in place when the redeem button
        // later starts a scan.
        StampsTest.allowCamera(mApp);
        MainActivity main = start(MainActivity.class);
        WalletTabFragment wallet = (WalletTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((TabLayout) wallet.getView().findViewById(R.id.wallet_tab_layout)).getTabAt(WalletTabFragment.TAB_COUPONS).select();
        idle();
        // The coupons fragment is found by type among the wallet's children; if it is absent,
        // coupons stays null and the next lookup throws a NullPointerException.
        CouponsFragment coupons = null;
        for (Fragment f : wallet.getChildFragmentManager().getFragments()) {
            if (f instanceof CouponsFragment) coupons = (CouponsFragment) f;
        }
        RecyclerView list = coupons.getView().findViewById(R.id.coupons_recyclerview);
        // The home country's coupon, with its place.
        assertEquals(Arrays.asList("10% off cake", "Cafe Centraal", "See more"), texts(list));

        // Filter: pick Suriname.
        tap(coupons.getView().findViewById(R.id.coupon_filter_button));
        Fragment filter = coupons.getChildFragmentManager().findFragmentByTag("dialog");
        tap(filter.getView().findViewById(R.id.filter_country_select_holder));
        // The country picker is a dialog that is a child of the filter dialog, so it is found
        // through dialogView(filter), not through the coupons fragment.
        RecyclerView countries = dialogView(filter).findViewById(R.id.countries_recyclerview);
        tap(row(countries, "Suriname"));
        // The pick shows in the filter dialog's own label before submit; the list itself is
        // checked only after filter_submit.
        assertEquals("Suriname", ((TextView) filter.getView().findViewById(R.id.filter_country_name)).getText().toString());
        tap(filter.getView().findViewById(R.id.filter_submit));
        List<String> shown = texts(list);
        // Passing shown as the message prints the full list when the check fails.
        assertTrue(shown.toString(), shown.contains("Free juice") && !shown.contains("10% off cake"));

        // Hide the Surinamese coupon: the list is left empty.
        tap(row(list, "Free juice").findViewById(R.id.coupon_see_more));
        tap(dialogView(coupons).findViewById(R.id.coupon_delete_button));
        // Hiding the only Surinamese coupon leaves the adapter with no items, so the count is
        // checked rather than the texts.
        assertEquals(0, list.getAdapter().getItemCount());

        // Back to the Netherlands and redeem its coupon with the cafe's QR code.
        tap(coupons.getView().findViewById(R.id.coupon_filter_button));
        // The reference from the first round is not reused; the lookup returns whichever fragment
        // now holds the tag.
        filter = coupons.getChildFragmentManager().findFragmentByTag("dialog");
        tap(filter.getView().findViewById(R.id.filter_country_select_holder));
        tap(row((RecyclerView) dialogView(filter).findViewById(R.id.countries_recyclerview), "Netherlands"));
        tap(filter.getView().findViewById(R.id.filter_submit));
        tap(row(list, "10% off cake").findViewById(R.id.coupon_see_more));
        View overlay = dialogView(coupons);
        // The expected text is built from coupon_intro with the place name, so the check follows
        // the string resource.
        assertTrue(texts(overlay).toString(), texts(overlay).contains(mApp.getString(R.string.coupon_intro, "Cafe Centraal")));
        tap(overlay.findViewById(R.id.coupon_redeem_button));
        // The redeem button starts the scanner for a result; its intent and the QR value read from
        // the seed data go to StampsTest.scan, after which the redeem screen is the next activity
        // started.
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        StampsTest.scan(main, scanIntent, (String) read("qrcodes/qr_cafe/value"));

        Intent next = nextStarted();
        assertEquals(RedeemCouponActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the redeem screen is
        // started here from the captured intent.
        RedeemCouponActivity screen = start(RedeemCouponActivity.class, next);
        assertTrue(screen.findViewById(R.id.coupon_redeemed_holder).isShown());
        // The used mark is stored as true under the user's uid and the coupon key.
        assertEquals(true, read("userUsedCoupons/" + user.getUid() + "/coupon_nl"));
        // A used coupon leaves the list.
        assertFalse(texts(list).contains("10% off cake"));

        // The same coupon a second time (say, from a second phone): the back end refuses it.
        RedeemCouponActivity again = start(RedeemCouponActivity.class, next);
        // Starting the screen again with the same intent makes a second redemption of a coupon
        // already marked used.
        assertTrue(texts(again).toString(), texts(again).contains(mApp.getString(R.string.coupon_failed_used)));
    }
}
