package com.belretra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.FilterDialog;
import com.belretra.fragments.WalletFragment;
import com.belretra.fragments.WalletMapFragment;
import com.belretra.fragments.WalletTabFragment;
import com.belretra.managers.ImageStorageManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the wallet as grid, list and map, with filter and search, and the rewards and coupon dots. */
// A tall screen, so every row of the wallet is laid out and can be read.
@Config(qualifiers = "w411dp-h2000dp")
public class WalletTest extends AppTestBase {

    static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** A tap, then time for the app to answer (ButterKnife drops a second tap until the looper runs). */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The places' logos in the storage stand-in; a map marker is drawn from its place's logo. */
    static void putLogos(String... placeIds) throws Exception {
        File png = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String id : placeIds) {
            assertTrue(ImageStorageManager.getStorageReference("/places/" + id + "/logo.png").putFile(Uri.fromFile(png)).isSuccessful());
        }
    }

    static int dot(WalletTabFragment tabs, int tab) {
        TabLayout layout = tabs.getView().findViewById(R.id.wallet_tab_layout);
        return layout.getTabAt(tab).getCustomView().findViewById(R.id.tab_new_indicator).getVisibility();
    }

    @Test
    public void walletShowsSavedPlacesFiltersSearchesAndMapsThem() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        String uid = user.getUid();
        db("userPlaces/" + uid).setValue(Map.of("place_cafe", true, "place_books", true, "group_city", true));
        // A completed stamp card waiting to be redeemed.
        db("completedPromotions/cp1").setValue(Map.of("promotion_id", "promo_coffee", "place_id", "place_cafe",
                "user_id", uid, "has_used", false));
        db("pendingRewards/" + uid + "/cp1").setValue(true);
        db("userGroupPoints/" + uid + "/super_wallet").setValue(42);

        putLogos("place_cafe", "place_books", "group_city");

        MainActivity main = start(MainActivity.class);
        WalletTabFragment tabs = (WalletTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        WalletFragment wallet = (WalletFragment) child(tabs, WalletFragment.class);
        View walletView = wallet.getView();
        RecyclerView list = walletView.findViewById(R.id.wallet_recyclerview);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(walletView).containsAll(List.of("Cafe Centraal", "Book Corner", "City Card")));
        // The first row, the super group card, carries the user's points in the super group.
        assertEquals("42", ((TextView) walletView.findViewById(R.id.super_group_points)).getText().toString());

        // The rewards and coupons tabs show a dot for the new card and the new coupon.
        assertEquals(View.VISIBLE, dot(tabs, WalletTabFragment.TAB_REWARDS));
        assertEquals(View.VISIBLE, dot(tabs, WalletTabFragment.TAB_COUPONS));

        SearchView search = (SearchView) main.mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("corner", false);
        idle();
        assertTrue(texts(walletView).contains("Book Corner"));
        assertFalse(texts(walletView).contains("Cafe Centraal"));
        search.setQuery("", false);
        idle();

        // Filter: list view, only shops, no groups.
        tap(wallet.getView().findViewById(R.id.wallet_filter_button));
        FilterDialog filter = (FilterDialog) child(wallet, FilterDialog.class);
        View dialog = filter.getDialog().getWindow().getDecorView();
        tap(dialog.findViewById(R.id.filter_viewmode_list_holder));
        Spinner categories = dialog.findViewById(R.id.filter_category_spinner);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("Shops".equals(categories.getAdapter().getItem(i))) categories.setSelection(i);
        }
        tap(dialog.findViewById(R.id.filter_group_checkbox));
        tap(dialog.findViewById(R.id.filter_submit));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(walletView).contains("Book Corner"));
        assertFalse(texts(walletView).contains("Cafe Centraal"));
        assertFalse(texts(walletView).contains("City Card"));

        // Map view: one marker per location of a saved place.
        tap(wallet.getView().findViewById(R.id.wallet_filter_button));
        filter = (FilterDialog) child(wallet, FilterDialog.class);
        tap(filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_viewmode_map_holder));
        tap(filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_submit));
        WalletMapFragment map = (WalletMapFragment) child(wallet, WalletMapFragment.class);
        MapView mapView = map.getView().findViewById(R.id.wallet_mapview);
        GoogleMap[] googleMap = new GoogleMap[1];
        mapView.getMapAsync(m -> googleMap[0] = m);
        idle();
        assertEquals(2, googleMap[0].getMarkers().size());

        // Opening the rewards tab clears its dot; the coupons dot stays.
        tap(((TabLayout) tabs.getView().findViewById(R.id.wallet_tab_layout)).getTabAt(WalletTabFragment.TAB_REWARDS).view);
        assertEquals(View.GONE, dot(tabs, WalletTabFragment.TAB_REWARDS));
        assertEquals(View.VISIBLE, dot(tabs, WalletTabFragment.TAB_COUPONS));
    }

    /** Filter button, a layout, submit. */
    static void chooseLayout(WalletFragment wallet, int holderId) {
        tap(wallet.getView().findViewById(R.id.wallet_filter_button));
        View dialog = ((FilterDialog) child(wallet, FilterDialog.class)).getDialog().getWindow().getDecorView();
        tap(dialog.findViewById(holderId));
        tap(dialog.findViewById(R.id.filter_submit));
    }

    @Test
    public void layoutsAreStillChosenAfterTheSessionEnds() throws Exception {
        signIn("ann@example.com", "nl");
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt(FilterDialog.KEY_WALLET_SELECTED_VIEWMODE, FilterDialog.VIEW_MODE_MAP).apply();
        MainActivity main = start(MainActivity.class);
        WalletFragment wallet = (WalletFragment) child(
                main.getSupportFragmentManager().findFragmentById(R.id.main_content), WalletFragment.class);
        // The sign-in service ends the session while the wallet's map is open.
        FirebaseAuth.getInstance().signOut();
        idle();

        chooseLayout(wallet, R.id.filter_viewmode_list_holder);
        assertFalse(((RecyclerView) wallet.getView().findViewById(R.id.wallet_recyclerview)).getLayoutManager() instanceof GridLayoutManager);
        chooseLayout(wallet, R.id.filter_viewmode_map_holder);
        assertTrue(child(wallet, WalletMapFragment.class).isAdded());
    }

    /** The map the wallet shows now. */
    static GoogleMap walletMap(MainActivity main) {
        Fragment wallet = child(main.getSupportFragmentManager().findFragmentById(R.id.main_content), WalletFragment.class);
        MapView view = child(wallet, WalletMapFragment.class).getView().findViewById(R.id.wallet_mapview);
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @Test
    public void leavingTheMapWhileAPlaceLoadsOpensNothing() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        db("userPlaces/" + uid).setValue(Map.of("place_cafe", true));
        putLogos("place_cafe");
        // The map is the layout the user chose last time.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt(FilterDialog.KEY_WALLET_SELECTED_VIEWMODE, FilterDialog.VIEW_MODE_MAP).apply();
        MainActivity main = start(MainActivity.class);
        BottomBar bar = main.findViewById(R.id.main_bottombar);

        // A tap on the cafe's marker, then at once to the Places tab.
        GoogleMap map = walletMap(main);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getMarkers().get(0).getPosition(), 16f));
        MapView view = main.findViewById(R.id.wallet_mapview);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        bar.findViewById(R.id.tab_places).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertNull(nextStarted());

        // Back on the map, a second location of the cafe arrives just as the user leaves again.
        tap(bar.findViewById(R.id.tab_wallet));
        db("locations/loc_cafe_zuid").setValue(Map.of("name", "Cafe Centraal Zuid", "latitude", 52.34,
                "longitude", 4.87, "place_id", "place_cafe", "archived", false, "filter", Map.of("place", "place_cafe|false")));
        tap(bar.findViewById(R.id.tab_places));
        assertNull(main.findViewById(R.id.wallet_mapview));
    }

    /** Opens the wallet row's screen from the wallet, picks "remove from wallet" and answers the question. */
    private Activity removeThroughMenu(RecyclerView list, String name, Class<? extends Activity> screen,
                                       int answer) {
        tap(DiscoverExploreTest.row(list, name));
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = start(screen, intent);
        shadowOf(activity).clickMenuItem(R.id.wallet_toggle);
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(answer).performClick();
        idle();
        return activity;
    }

    @Test
    public void placeAndGroupMenusRemoveThemFromTheWalletAfterAYes() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        db("userPlaces/" + uid).setValue(Map.of("place_cafe", true, "group_city", true));
        db("placeUsers/place_cafe/" + uid).setValue(true);
        db("placeUsers/group_city/" + uid).setValue(true);
        MainActivity main = start(MainActivity.class);
        WalletFragment wallet = (WalletFragment) child(
                main.getSupportFragmentManager().findFragmentById(R.id.main_content), WalletFragment.class);
        RecyclerView list = wallet.getView().findViewById(R.id.wallet_recyclerview);

        Activity place = removeThroughMenu(list, "Cafe Centraal", PlaceActivity.class, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(place.isFinishing());
        assertEquals(Boolean.TRUE, read("userPlaces/" + uid + "/place_cafe"));

        place = removeThroughMenu(list, "Cafe Centraal", PlaceActivity.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(place.isFinishing());
        assertNull(read("userPlaces/" + uid + "/place_cafe"));
        assertNull(read("placeUsers/place_cafe/" + uid));
        assertFalse(texts(list).contains("Cafe Centraal"));
        // A later change of the removed place's record does not bring it back.
        db("places/place_cafe/tags").setValue("coffee");
        idle();
        assertFalse(texts(list).contains("Cafe Centraal"));

        Activity group = removeThroughMenu(list, "City Card", GroupActivity.class, DialogInterface.BUTTON_POSITIVE);
        assertTrue(group.isFinishing());
        assertNull(read("userPlaces/" + uid + "/group_city"));
        assertNull(read("placeUsers/group_city/" + uid));
        assertEquals(Boolean.TRUE, read("userRemovedGroups/" + uid + "/group_city"));
        assertFalse(texts(list).contains("City Card"));
    }

    @Test
    public void walletHidesArchivedAndInactivePlacesAndSearchMatchesWholeTags() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        db("userPlaces/" + uid).setValue(Map.of("place_cafe", true, "place_books", true, "place_store", true));
        db("places/place_books/active").setValue(false);
        db("places/place_store/archived").setValue(true);
        // A record with no archived flag is not archived.
        db("places/place_cafe/archived").setValue(null);
        MainActivity main = start(MainActivity.class);
        View walletView = child(main.getSupportFragmentManager().findFragmentById(R.id.main_content),
                WalletFragment.class).getView();
        assertTrue(texts(walletView).contains("Cafe Centraal"));
        assertFalse(texts(walletView).contains("Book Corner"));
        assertFalse(texts(walletView).contains("Corner Store"));

        SearchView search = (SearchView) main.mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("cake", false);
        idle();
        assertTrue(texts(walletView).contains("Cafe Centraal"));
        search.setQuery("cak", false);
        idle();
        assertFalse(texts(walletView).contains("Cafe Centraal"));
        // Tags as a place types them, capitalised and after a comma and a space, match too.
        db("places/place_cafe/tags").setValue("Coffee, Cake");
        search.setQuery("cake", false);
        idle();
        assertTrue(texts(walletView).contains("Cafe Centraal"));

        search.setQuery("", false);
        db("places/place_store/archived").setValue(false);
        idle();
        assertTrue(texts(walletView).contains("Corner Store"));
    }
}
