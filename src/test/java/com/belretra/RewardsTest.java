/*
 * Robolectric tests for redeeming completed stamp cards from the wallet's rewards tab and from a
 * place's rewards tab, for redeeming points, and for the texts the redeem screen shows when a
 * redemption is refused. completedCard and booked write database records in the shape these tests
 * expect from the back end. The tests then drive the amount dialog, the method pick and the QR
 * scan through StampsTest helpers. Finally they check RedeemPromotionActivity and the records it
 * changed.
 */
package com.belretra;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.RewardsFragment;
import com.belretra.fragments.StampsFragment;
import com.belretra.fragments.WalletTabFragment;
import com.belretra.models.CompletedPromotion;
import com.belretra.models.Promotion;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the wallet's rewards (completed cards) and redeeming them; job 18: redeeming points. */
public class RewardsTest extends AppTestBase {

    /** A full card as the back end books it: the completed promotion and the user's pending reward. */
    static void completedCard(String uid, String key, String placeId, String promotionId) {
        // Each filter value joins the fields it covers with a bar and ends with the has_used flag,
        // false here, so an unused card matches all three filters.
        Map<String, Object> filter = new HashMap<>();
        filter.put("user_used", uid + "|false");
        filter.put("user_place_used", uid + "|" + placeId + "|false");
        filter.put("user_promotion_used", uid + "|" + promotionId + "|false");
        Map<String, Object> completed = new HashMap<>();
        completed.put("place_id", placeId);
        completed.put("promotion_id", promotionId);
        completed.put("user_id", uid);
        completed.put("has_used", false);
        completed.put("date", 1600000000000L);
        completed.put("filter", filter);
        // The completed promotion and the pending reward share the same key, which is how
        // redeeming both cards below empties the user's pending rewards.
        db("completedPromotions/" + key).setValue(completed);
        db("pendingRewards/" + uid + "/" + key).setValue(true);
    }

    /** A booked transaction, as the back end moves it out of the queue. */
    static void booked(String uid, String key, String promotionId, int amount) {
        // Amount is the points booked, and the promotion_user filter joins the promotion id and
        // uid with a bar.
        Map<String, Object> tx = new HashMap<>();
        tx.put("amount", amount);
        tx.put("promotion_id", promotionId);
        tx.put("user_id", uid);
        tx.put("action", "collect");
        tx.put("filter", new HashMap<>(Map.of("promotion_user", promotionId + "|" + uid)));
        db("transactions/" + key).setValue(tx);
    }

    @Test
    public void walletRewardsListsFullCardsAndRedeemsTwoOfThem() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        // Without camera access the scan step could not start.
        StampsTest.allowCamera(mApp);
        // Two full cards for the same promotion appear as one row, so redeeming asks how many to
        // use.
        completedCard(user.getUid(), "cp1", "place_cafe", "promo_coffee");
        completedCard(user.getUid(), "cp2", "place_cafe", "promo_coffee");

        MainActivity main = start(MainActivity.class);
        // The wallet fragment is what main_content holds when the main screen first opens.
        WalletTabFragment wallet = (WalletTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((TabLayout) wallet.getView().findViewById(R.id.wallet_tab_layout)).getTabAt(WalletTabFragment.TAB_REWARDS).select();
        idle();
        // Keeps the last RewardsFragment found; it stays null if the tab switch attached none.
        RewardsFragment rewards = null;
        for (Fragment f : wallet.getChildFragmentManager().getFragments()) {
            if (f instanceof RewardsFragment) rewards = (RewardsFragment) f;
        }
        RecyclerView list = rewards.getView().findViewById(R.id.rewards_recyclerview);
        // One row for the promotion, with its title and its place.
        assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList("Free coffee", "Cafe Centraal")));

        // Two cards: the app asks how many; three is more than there are.
        list.findViewById(R.id.promotion_redeem).performClick();
        idle();
        // 3 is more than the two cards, so the oversize toast appears.
        StampsTest.enter("3");
        assertEquals(mApp.getString(R.string.reward_enter_oversize_amount), ShadowToast.getTextOfLatestToast());
        StampsTest.enter("2");
        // Item 0 of the method choice is the QR code, which starts the scanner for a result.
        StampsTest.pickItem(0);
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The cafe's stored QR value is fed back as the scan result.
        StampsTest.scan(main, scanIntent, (String) read("qrcodes/qr_cafe/value"));

        Intent next = nextStarted();
        assertEquals(RedeemPromotionActivity.class.getName(), next.getComponent().getClassName());
        RedeemPromotionActivity screen = start(RedeemPromotionActivity.class, next);
        // "2x" shows that both cards were redeemed in one go.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList("2x", "Free coffee", "Cafe Centraal")));
        assertEquals(true, read("completedPromotions/cp1/has_used"));
        assertEquals(true, read("completedPromotions/cp2/has_used"));
        // With both cards used, the user's whole pending-rewards node is gone and reads as null.
        assertNull(read("pendingRewards/" + user.getUid()));
        // The list, still shown in the wallet, now shows the empty text.
        assertTrue(texts(list).toString(), texts(list).contains(mApp.getString(R.string.reward_empty)));
    }

    @Test
    public void placeRewardsTabRefusesAnAmountTooLongForANumberAndAsksAgain() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        completedCard(user.getUid(), "cp1", "place_cafe", "promo_coffee");
        completedCard(user.getUid(), "cp2", "place_cafe", "promo_coffee");
        PlaceActivity place = StampsTest.openPlace(mApp, "place_cafe");
        ((TabLayout) place.findViewById(R.id.place_tab_layout)).getTabAt(1).select();
        idle();

        place.findViewById(R.id.place_rewards_recyclerview).findViewById(R.id.promotion_redeem).performClick();
        idle();
        // Eleven digits exceed Java's int maximum of 2147483647; here that gives the
        // invalid-amount toast, not the oversize one, and the dialog stays open for another try.
        StampsTest.enter("99999999999");
        assertEquals(mApp.getString(R.string.reward_enter_valid_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pointsAreRedeemedUpToTheBalance() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        StampsTest.allowCamera(mApp);
        // A balance of 12 points from one booked transaction.
        booked(user.getUid(), "t1", "promo_books_points", 12);

        PlaceActivity place = StampsTest.openPlace(mApp, "place_books");
        StampsFragment card = StampsTest.stamps(place);
        // The balance sits below the promotion's picture.
        RecyclerView grid = card.getView().findViewById(R.id.stamps_recyclerview);
        // Scrolling to position 1 makes the grid lay out the view that holds the points balance.
        grid.scrollToPosition(1);
        idle();
        View points = grid.findViewById(R.id.promotion_points);
        assertTrue(texts(points).toString(), texts(points).contains("12"));

        // 20 is more than the 12 points there are: refused before anything is sent, and asked again.
        click(place, R.id.stamps_redeem);
        // More digits than a number can hold are more points than there are too.
        StampsTest.enter("99999999999");
        // On the points card, an overlong amount gets the same not-enough toast as an amount that
        // is merely too large.
        assertEquals(mApp.getString(R.string.stamps_points_not_enough), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assertion sees the toast for 20 and not the one left from the
        // overlong entry.
        ShadowToast.reset();
        StampsTest.enter("20");
        assertEquals(mApp.getString(R.string.stamps_points_not_enough), ShadowToast.getTextOfLatestToast());
        // 5 is within the 12 points, and the QR scanner starts directly without a method pick.
        StampsTest.enter("5");
        // Book Corner redeems by its QR code.
        Intent scanIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        StampsTest.scan(place, scanIntent, (String) read("qrcodes/qr_books/value"));

        Intent next = nextStarted();
        assertEquals(RedeemPromotionActivity.class.getName(), next.getComponent().getClassName());
        RedeemPromotionActivity screen = start(RedeemPromotionActivity.class, next);
        // The redeem text is formatted with the 5 points spent.
        assertTrue(texts(screen).toString(), texts(screen).contains(mApp.getString(R.string.redeem_redeemed_points, 5)));
        // The spent points are booked as -5: the card shows 7.
        assertTrue(texts(points).toString(), texts(points).contains("7"));
    }

    @Test
    public void pointsOfAPlaceWithNoCollectTypeAreRedeemedEitherWay() throws Exception {
        signIn("ann@example.com", "nl");
        StampsTest.allowCamera(mApp);
        booked(FirebaseAuth.getInstance().getCurrentUser().getUid(), "t1", "promo_books_points", 12);
        // Removing collect_type leaves the place with no named method.
        db("places/place_books/collect_type").setValue(null);

        PlaceActivity place = StampsTest.openPlace(mApp, "place_books");
        click(place, R.id.stamps_redeem);
        StampsTest.enter("5");
        // As for collecting, a place that names no method offers the QR code and the SuperBeacon.
        StampsTest.pickItem(0);
        assertEquals(QRScanActivity.class.getName(),
                shadowOf(place).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Starts the redeem screen with the given intent, requires its failure panel to be visible,
     * and returns the reason text.
     */
    private String refusal(Intent intent) {
        RedeemPromotionActivity screen = start(RedeemPromotionActivity.class, intent);
        assertTrue(screen.findViewById(R.id.redeem_promotion_failed_holder).isShown());
        return ((TextView) screen.findViewById(R.id.redeem_promotion_fail_description)).getText().toString();
    }

    @Test
    public void redeemScreenShowsWhyTheBackEndRefused() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        completedCard(user.getUid(), "cp1", "place_cafe", "promo_coffee");
        // cp1 is marked as already used before the screen checks it.
        db("completedPromotions/cp1/has_used").setValue(true);
        // cp_gone is never written to the database, so the back end has no record of it.
        CompletedPromotion gone = new CompletedPromotion();
        gone.setKey("cp_gone");
        // A base intent with the place and promotion; each case copies it with new Intent(cards)
        // and adds its own list of cards.
        Intent cards = new Intent(mApp, RedeemPromotionActivity.class)
                .putExtra("place", StampsTest.place("place_cafe"))
                .putExtra("promotion", StampsTest.model("promotions/promo_coffee", Promotion.class));

        // A card redeemed before (say, on another phone), and one the back end does not know.
        assertEquals(mApp.getString(R.string.redeem_fail_rewards_promotions_used),
                refusal(new Intent(cards).putExtra("completed_promotions", new ArrayList<>(List.of(StampsTest.model("completedPromotions/cp1", CompletedPromotion.class))))));
        // An unknown card key gives the not-found reason.
        assertEquals(mApp.getString(R.string.redeem_fail_rewards_not_found),
                refusal(new Intent(cards).putExtra("completed_promotions", new ArrayList<>(List.of(gone)))));

        // Points: the balance dropped to 12 after the app checked it.
        booked(user.getUid(), "t1", "promo_books_points", 12);
        Intent points = new Intent(mApp, RedeemPromotionActivity.class)
                .putExtra("place", StampsTest.place("place_books"))
                .putExtra("promotion", StampsTest.model("promotions/promo_books_points", Promotion.class))
                .putExtra("points", 20);
        assertEquals(mApp.getString(R.string.redeem_fail_not_enough_points), refusal(points));
        // After the refusal nothing is left in the queue.
        assertNull(read("userPlacePromotionTransactionsQueue"));
        // Only t1 remains, so the refused request booked no transaction.
        assertEquals(1, ((Map<?, ?>) read("transactions")).size());
    }
}
