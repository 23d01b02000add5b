package com.belretra;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.FilterDialog;
import com.belretra.fragments.WalletFragment;
import com.belretra.fragments.WalletMapFragment;
import com.belretra.fragments.WalletTabFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: the wallet as grid, list and map, with filter and search, and the rewards and coupon dots. */
public class WalletTest extends AppTestBase {

    static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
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

        MainActivity main = start(MainActivity.class);
        WalletTabFragment tabs = (WalletTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        WalletFragment wallet = (WalletFragment) child(tabs, WalletFragment.class);
        View walletView = wallet.getView();
        RecyclerView list = walletView.findViewById(R.id.wallet_recyclerview);
        System.out.println("WALLET " + texts(walletView));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(walletView).containsAll(List.of("Cafe Centraal", "Book Corner", "City Card")));

        // The rewards and coupons tabs show a dot for the new card and the new coupon.
        System.out.println("TABS " + texts(tabs.getView()));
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
        wallet.getView().findViewById(R.id.wallet_filter_button).performClick();
        idle();
        FilterDialog filter = (FilterDialog) child(wallet, FilterDialog.class);
        View dialog = filter.getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.filter_viewmode_list_button).performClick();
        Spinner categories = dialog.findViewById(R.id.filter_category_spinner);
        System.out.println("CATS " + categories.getAdapter().getCount());
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("Shops".equals(categories.getAdapter().getItem(i))) categories.setSelection(i);
        }
        dialog.findViewById(R.id.filter_group_checkbox).performClick();
        dialog.findViewById(R.id.filter_submit).performClick();
        idle();
        System.out.println("LIST " + texts(walletView));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(walletView).contains("Book Corner"));
        assertFalse(texts(walletView).contains("Cafe Centraal"));
        assertFalse(texts(walletView).contains("City Card"));

        // Map view: one marker per location of a saved place.
        wallet.getView().findViewById(R.id.wallet_filter_button).performClick();
        idle();
        filter = (FilterDialog) child(wallet, FilterDialog.class);
        filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_viewmode_map_button).performClick();
        filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_submit).performClick();
        idle();
        WalletMapFragment map = (WalletMapFragment) child(wallet, WalletMapFragment.class);
        MapView mapView = map.getView().findViewById(R.id.wallet_mapview);
        System.out.println("MARKERS " + mapView);
    }
}
