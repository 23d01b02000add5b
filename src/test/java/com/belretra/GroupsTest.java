/*
 * Robolectric tests drive the group points screen and the promotion group screen end to end
 * against the test database, reached through db and read. They sign users in, seed records, and
 * check both the shown texts and the stored values. Screens are chained by hand: an Intent
 * reported as started is launched with start, the scanner gets its text through onQRCodeRead, and
 * its result intent is passed back to the calling screen with receiveResult. Dialogs are reached
 * through ShadowDialog.getLatestDialog, so every helper acts on whichever dialog appeared last,
 * and each click is followed by idle before anything is checked.
 */
package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.belretra.models.Place;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.draterix.utils.FirebaseHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: a group's point balance, its member places and redeeming its points; job 24: a promotion group's members,
 * adding one by their personal QR code, removing one and leaving.
 */
public class GroupsTest extends AppTestBase {

    /** A stored record as the app's screens hand it on (a place, a promotion). */
    static <T extends org.draterix.models.FirebaseModel> T model(String path, Class<T> type) {
        // The listener is an anonymous class and may only capture effectively final locals, so the
        // snapshot is passed out through a one-element array.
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
        // found[0] is read only after idle; if the single-value callback has not run by then, or
        // onCancelled ran instead, it is still null when handed to FirebaseHelper.model.
        idle();
        return FirebaseHelper.model(found[0], type);
    }

    static Place place(String key) {
        // Places are stored under places/<key>, and the group tests load their group records
        // through this same path, as with group_city and super_wallet.
        return model("places/" + key, Place.class);
    }

    private void allowCamera() {
        // Both the runtime permission and the camera system feature are set, so a screen that
        // checks either one can start the scanner.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    private GroupActivity openGroup(String key) {
        Place place = place(key);
        // The screen receives the loaded record as the "place" extra, so the record must be read
        // from the database before the activity starts.
        return start(GroupActivity.class, new Intent(mApp, GroupActivity.class).putExtra("place", place));
    }

    /** Types an amount into the open points dialog and presses OK. */
    private static void enterPoints(String amount) {
        // This relies on the points dialog being the newest dialog shown; any dialog opened after
        // it would be the one typed into.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by type, not by id, with a search over the dialog's whole view tree;
        // the first EditText found is used.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first instance of the type, or null when the tree holds none.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void groupShowsBalanceAndPlacesAndRedeemsPointsAfterScanningAMemberPlace() throws Exception {
        // The balance is seeded to 7 points; redeeming 4 below leaves 7 - 4 = 3.
        FirebaseUser user = signIn("ann@example.com", "nl");
        db("userGroupPoints/" + user.getUid() + "/group_city").setValue(7);
        // Book Corner's record has no archived flag: it counts as not archived.
        db("places/place_books/archived").setValue(null);
        // The camera is allowed before the screen opens, so the scanner started after the amount
        // is entered can run.
        allowCamera();

        GroupActivity group = openGroup("group_city");
        assertTrue(texts(group).contains("City Card"));
        assertTrue(texts(group).toString(), texts(group).contains("7"));

        TabLayout tabs = group.findViewById(R.id.group_tab_layout);
        // Index 1 is the places tab listing both member places; index 0 is reselected afterwards
        // so the redeem button is pressed from the balance tab.
        tabs.getTabAt(1).select();
        idle();
        assertTrue(texts(group).toString(), texts(group).containsAll(java.util.Arrays.asList("Cafe Centraal", "Book Corner")));
        tabs.getTabAt(0).select();
        idle();

        click(group, R.id.group_points_redeem);
        enterPoints("4");
        // A valid amount that is not above the balance, 4 of 7, starts the scanner rather than the
        // redemption itself.
        Intent scanIntent = nextStarted();
        assertEquals(QRScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        // The scanner reads the till code of Book Corner, a member place of the group.
        QRScanActivity scan = start(QRScanActivity.class, scanIntent);
        // The scanned text is the stored value at qrcodes/qr_books/value, the member place's till
        // code; the second argument is left null.
        scan.onQRCodeRead((String) read("qrcodes/qr_books/value"), null);
        // The scanner's result intent is delivered to the group screen as the answer to
        // scanIntent, and only after this does the redemption screen appear as the next started
        // activity.
        shadowOf(group).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();

        Intent redeemIntent = nextStarted();
        assertEquals(RedeemGroupPointsActivity.class.getName(), redeemIntent.getComponent().getClassName());
        RedeemGroupPointsActivity redeem = start(RedeemGroupPointsActivity.class, redeemIntent);
        // The redemption screen shows the chosen 4 through the redeem_redeemed_points format, and
        // the stored balance falls from 7 to 3, which the still-open group screen also shows.
        assertTrue(texts(redeem).toString(), texts(redeem).contains(mApp.getString(R.string.redeem_redeemed_points, 4)));
        assertEquals(3L, ((Number) read("userGroupPoints/" + user.getUid() + "/group_city")).longValue());
        assertTrue(texts(group).toString(), texts(group).contains("3"));

        // Closing asks first; backing out of the question lets the close button ask again, and yes closes.
        redeem.onBackPressed();
        // Pressing back on the redemption screen opens a confirmation dialog; backing out of that
        // dialog dismisses it and leaves the screen open.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.onBackPressed();
        idle();
        click(redeem, R.id.redeem_group_close_button);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The close button must build a new dialog rather than reuse the dismissed one, and that
        // dialog must be showing.
        assertTrue(again != ask && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(redeem.isFinishing());
    }

    @Test
    public void superGroupShowsItsCardBalanceAndRefusesMoreThanIt() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "sr");
        // The balance is 12, and the first amount tried, 15, exceeds it by 3.
        db("userGroupPoints/" + user.getUid() + "/super_wallet").setValue(12);
        allowCamera();

        GroupActivity group = openGroup("super_wallet");
        assertTrue(texts(group).contains("Super Wallet"));
        assertTrue(texts(group).toString(), texts(group).contains("12"));

        click(group, R.id.group_points_redeem);
        enterPoints("15");
        // An amount above the balance only shows a toast: nothing is started, and the dialog stays
        // open for another try.
        assertEquals(mApp.getString(R.string.stamps_points_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        // The dialog asks again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A number too long for an int is no valid amount either.
        enterPoints("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it is refused as invalid
        // input, with a different toast than the balance check.
        assertEquals(mApp.getString(R.string.stamp_enter_valid_points), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- job 24: promotion groups ----

    /** The text that the personal QR code made at MainActivity's start holds, read back from its image. */
    private String personalQrText(String uid) throws Exception {
        // execute().get() blocks until the task has finished, so <uid>.png in the app's files
        // directory exists when it is read next.
        new com.belretra.utils.GenerateUserQRCodeTask(mApp, uid).execute().get();
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeFile(
                new java.io.File(mApp.getFilesDir(), uid + ".png").getPath());
        // getPixels fills one ARGB int per pixel, row by row, which is the format
        // RGBLuminanceSource takes.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The image is transparent where it is not black; the screen shows it on white.
        for (int i = 0; i < pixels.length; i++) {
            if (android.graphics.Color.alpha(pixels[i]) == 0) pixels[i] = android.graphics.Color.WHITE;
        }
        com.google.zxing.LuminanceSource source =
                new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white; QRCodeReader.decode throws
        // when it finds no code, which fails the calling test through the throws clause.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(source))).getText();
    }

    private PromotionGroupActivity openPromotionGroup() {
        // The screen gets the place_cafe place and the promo_coffee promotion as loaded records;
        // group records in these tests are keyed under userGroups by promo_coffee.
        Intent intent = new Intent(mApp, PromotionGroupActivity.class)
                .putExtra("place", place("place_cafe"))
                .putExtra("promotion", model("promotions/promo_coffee", com.belretra.models.Promotion.class));
        return start(PromotionGroupActivity.class, intent);
    }

    /** Taps "add a member", confirms the hint and lets the scanner read the given text. */
    private void scanMember(PromotionGroupActivity screen, String text) {
        // The add button first shows a hint dialog, and only its positive button starts the
        // scanner.
        click(screen, R.id.group_add_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent scanIntent = nextStarted();
        QRScanActivity scan = start(QRScanActivity.class, scanIntent);
        scan.onQRCodeRead(text, null);
        // The decoded text goes back to the group screen as the scanner's result, in the same way
        // as in the points flow.
        shadowOf(screen).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();
    }

    private static String latestDialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static java.util.List<String> members(PromotionGroupActivity screen) {
        return texts(screen.findViewById(R.id.group_users));
    }

    private static void longPressMember(PromotionGroupActivity screen, String name) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.group_users);
        // Only rows attached to the RecyclerView are searched, and every attached row whose texts
        // contain the name is long-pressed, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performLongClick();
        }
        idle();
    }

    @Test
    public void ownerAddsAMemberByTheirPersonalQrCodeAndRemovesThem() throws Exception {
        // The second sign-in is the user who stays signed in and acts on the screen; the first
        // only supplies the scanned member's uid.
        String bob = signIn("bob@example.com", "nl").getUid();
        String ann = signIn("ann@example.com", "nl").getUid();
        allowCamera();
        PromotionGroupActivity screen = openPromotionGroup();
        // No group exists yet for this promotion, so the member list starts empty.
        assertTrue(members(screen).isEmpty());

        scanMember(screen, personalQrText(bob));
        assertTrue(latestDialogText(), latestDialogText().contains(mApp.getString(R.string.group_user_added)));
        // After the add, both users' userGroups entries for promo_coffee hold an id, and equal ids
        // show that they share one group.
        String groupId = (String) read("userGroups/" + ann + "/promo_coffee");
        assertEquals(groupId, read("userGroups/" + bob + "/promo_coffee"));
        // The signed-in user is listed as "You" and the added user by display name.
        assertTrue(members(screen).toString(), members(screen).containsAll(java.util.Arrays.asList("You", "Test bob")));
        confirmLatestDialog();

        // A long press asks for removal by name; confirming shows a result dialog and deletes the
        // member's userGroups entry.
        longPressMember(screen, "Test bob");
        assertTrue(latestDialogText(), latestDialogText().contains("Remove Test bob from the group?"));
        confirmLatestDialog();
        assertTrue(latestDialogText(), latestDialogText().contains(mApp.getString(R.string.group_user_removed)));
        assertEquals(null, read("userGroups/" + bob + "/promo_coffee"));
        assertTrue(members(screen).toString(), !members(screen).contains("Test bob"));
    }

    /** Writes a group for promo_coffee with ann as owner and bob as member. */
    private static void shareCoffee(String ann, String bob) {
        // Keys holding slashes are paths, so updateChildren writes each nested value under
        // groups/g1 and leaves any other children there as they are.
        java.util.Map<String, Object> group = new java.util.HashMap<>();
        group.put("promotion_id", "promo_coffee");
        group.put("place_id", "place_cafe");
        group.put("users/" + ann + "/user_id", ann);
        group.put("users/" + ann + "/owner", true);
        group.put("users/" + ann + "/joined_at", 1577836800000L);
        group.put("users/" + bob + "/user_id", bob);
        group.put("users/" + bob + "/owner", false);
        group.put("users/" + bob + "/joined_at", 1577836800000L);
        db("groups/g1").updateChildren(group);
        // Both users' userGroups entries point at g1, matching the users map written above; the
        // tests below rely on the two agreeing.
        db("userGroups/" + ann + "/promo_coffee").setValue("g1");
        db("userGroups/" + bob + "/promo_coffee").setValue("g1");
        idle();
    }

    @Test
    public void memberSeesTheOwnerAndLeavesTheGroup() throws Exception {
        String ann = signIn("ann@example.com", "nl").getUid();
        // The member signs in last and so is the current user viewing the shared group.
        String bob = signIn("bob@example.com", "nl").getUid();
        shareCoffee(ann, bob);
        PromotionGroupActivity screen = openPromotionGroup();
        // The owner is listed first, the signed-in member appears as "You", and the leave item is
        // visible to a member.
        assertEquals(java.util.Arrays.asList("Test ann"), members(screen).subList(0, 1));
        assertTrue(members(screen).contains("You"));
        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.group_leave).isVisible());

        shadowOf(screen).clickMenuItem(R.id.group_leave);
        idle();
        confirmLatestDialog();
        assertEquals(mApp.getString(R.string.group_left_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Leaving removes the member from both records: the userGroups index and the group's users
        // map.
        assertEquals(null, read("userGroups/" + bob + "/promo_coffee"));
        assertEquals(null, read("groups/g1/users/" + bob));
    }

    @Test
    public void addingYourselfOrAMemberOfAnotherGroupAndRemovingSomeoneWhoLeftAreRefused() throws Exception {
        String carl = signIn("carl@example.com", "nl").getUid();
        // This user is put in a different group, g2, for the same promotion, before the owner's
        // group is written.
        db("userGroups/" + carl + "/promo_coffee").setValue("g2");
        String ann = signIn("ann@example.com", "nl").getUid();
        String bob = signIn("bob@example.com", "nl").getUid();
        shareCoffee(ann, bob);
        // Signing the owner in again makes them the current user, since another user signed in
        // last.
        signIn("ann@example.com", "nl");
        allowCamera();
        PromotionGroupActivity screen = openPromotionGroup();

        scanMember(screen, personalQrText(ann));
        // The owner's own code is refused; each result dialog is confirmed before the next scan so
        // that latestDialogText reads the new one.
        assertTrue(latestDialogText(), latestDialogText().contains(mApp.getString(R.string.group_add_user_fail_not_self)));
        confirmLatestDialog();
        scanMember(screen, personalQrText(carl));
        assertTrue(latestDialogText(), latestDialogText().contains(mApp.getString(R.string.group_add_user_fail_other_group)));
        // The user already in g2 is refused, and their entry still points at g2, so it was not
        // overwritten.
        assertEquals("g2", read("userGroups/" + carl + "/promo_coffee"));
        confirmLatestDialog();

        // Bob leaves while the owner is asked to confirm his removal.
        longPressMember(screen, "Test bob");
        // Both of the member's records are deleted after the confirmation dialog opened but before
        // it is confirmed, so the refusal shows that removal checks the stored group when
        // confirmed, not the list shown at the press.
        db("groups/g1/users/" + bob).setValue(null);
        db("userGroups/" + bob + "/promo_coffee").setValue(null);
        idle();
        confirmLatestDialog();
        assertTrue(latestDialogText(), latestDialogText().contains(mApp.getString(R.string.group_remove_user_fail_not_in_group)));
    }

    @Test
    public void redeemingMoreGroupPointsThanTheBalanceNowHoldsFails() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        // The balance dropped to 2 after 4 points were chosen (spent on another phone).
        db("userGroupPoints/" + user.getUid() + "/group_city").setValue(2);
        // The screen is opened directly with 4 points as the chosen amount while the stored
        // balance is 2, skipping the group and scanner screens.
        Intent intent = new Intent(mApp, RedeemGroupPointsActivity.class)
                .putExtra("place", place("group_city")).putExtra("points", 4);
        RedeemGroupPointsActivity redeem = start(RedeemGroupPointsActivity.class, intent);
        // The failure panel is visible with the not-enough message, and the balance stays at 2, so
        // nothing was taken.
        assertEquals(android.view.View.VISIBLE, redeem.findViewById(R.id.redeem_group_failed_holder).getVisibility());
        assertTrue(texts(redeem).toString(), texts(redeem).contains(mApp.getString(R.string.redeem_fail_not_enough_points)));
        assertEquals(2L, ((Number) read("userGroupPoints/" + user.getUid() + "/group_city")).longValue());
    }
}
