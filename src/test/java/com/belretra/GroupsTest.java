package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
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
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: a group's point balance, its member places and redeeming its points. */
public class GroupsTest extends AppTestBase {

    /** The stored place as the wallet hands it to GroupActivity. */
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

    private GroupActivity openGroup(String key) {
        Place place = place(key);
        return start(GroupActivity.class, new Intent(mApp, GroupActivity.class).putExtra("place", place));
    }

    /** Types an amount into the open points dialog and presses OK. */
    private static void enterPoints(String amount) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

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
        FirebaseUser user = signIn("ann@example.com", "nl");
        db("userGroupPoints/" + user.getUid() + "/group_city").setValue(7);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        GroupActivity group = openGroup("group_city");
        assertTrue(texts(group).contains("City Card"));
        assertTrue(texts(group).toString(), texts(group).contains("7"));

        TabLayout tabs = group.findViewById(R.id.group_tab_layout);
        tabs.getTabAt(1).select();
        idle();
        assertTrue(texts(group).toString(), texts(group).containsAll(java.util.Arrays.asList("Cafe Centraal", "Book Corner")));
        tabs.getTabAt(0).select();
        idle();

        click(group, R.id.group_points_redeem);
        enterPoints("4");
        Intent scanIntent = nextStarted();
        assertEquals(QRScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        // The scanner reads the till code of Book Corner, a member place of the group.
        QRScanActivity scan = start(QRScanActivity.class, scanIntent);
        scan.onQRCodeRead((String) read("qrcodes/qr_books/value"), null);
        shadowOf(group).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        idle();

        Intent redeemIntent = nextStarted();
        assertEquals(RedeemGroupPointsActivity.class.getName(), redeemIntent.getComponent().getClassName());
        RedeemGroupPointsActivity redeem = start(RedeemGroupPointsActivity.class, redeemIntent);
        assertTrue(texts(redeem).toString(), texts(redeem).contains(mApp.getString(R.string.redeem_redeemed_points, 4)));
        assertEquals(3L, ((Number) read("userGroupPoints/" + user.getUid() + "/group_city")).longValue());
        assertTrue(texts(group).toString(), texts(group).contains("3"));
    }

    @Test
    public void superGroupShowsItsCardBalanceAndRefusesMoreThanIt() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "sr");
        db("userGroupPoints/" + user.getUid() + "/super_wallet").setValue(12);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);

        GroupActivity group = openGroup("super_wallet");
        assertTrue(texts(group).contains("Super Wallet"));
        assertTrue(texts(group).toString(), texts(group).contains("12"));

        click(group, R.id.group_points_redeem);
        enterPoints("15");
        assertEquals(mApp.getString(R.string.stamps_points_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        // The dialog asks again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
