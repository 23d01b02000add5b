/*
 * Drives the places and explore tabs of the main hub under a tall screen qualifier, which gives
 * the lists room for rows, since row() looks only at laid-out children. openTab signs in a user in
 * the Netherlands, writes the given ids into that user's wallet, puts logos for four seed places
 * through WalletTest and switches the bottom bar to the given tab. mUid keeps the user's id for
 * the database paths the tests check. Dialogs are found under the tag "dialog", and taps go
 * through WalletTest.tap. Adding from a discover dialog is checked both in the database and in the
 * activity the app starts next.
 */
package com.belretra;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.DiscoverGroupFragment;
import com.belretra.fragments.DiscoverPlaceFragment;
import com.belretra.fragments.ExploreFilterDialog;
import com.belretra.fragments.ExploreFragment;
import com.belretra.fragments.FilterDialog;
import com.belretra.fragments.PlacesFragment;
import com.belretra.fragments.PlacesMapFragment;
import com.belretra.models.Promotion;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.auth.FirebaseUser;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 13 and 14: discover places not in the wallet and add them; explore search. */
@Config(qualifiers = "w411dp-h2000dp")
public class DiscoverExploreTest extends AppTestBase {

    /**
     * Set by openTab; each test reads it only after that call.
     */
    private String mUid;

    /** Signs in with the given places in the wallet and opens a tab of the main hub. */
    private MainActivity openTab(int tabId, String... wallet) throws Exception {
        mUid = signIn("ann@example.com", "nl").getUid();
        // Each id is written as true under userPlaces/<uid>; a group id such as group_city goes
        // there too, as the empty-places test shows.
        for (String id : wallet) db("userPlaces/" + mUid + "/" + id).setValue(true);
        // The logos are put for all four seed places, whatever the wallet holds, before the hub
        // starts.
        WalletTest.putLogos("place_cafe", "place_books", "place_market", "place_store");
        MainActivity main = start(MainActivity.class);
        // The tab's view is found inside the bottom bar by the id passed in, e.g. R.id.tab_places
        // or R.id.tab_explore.
        WalletTest.tap(((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(tabId));
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, and the first row whose texts contain text exactly
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentManager fm) {
        // Returns null when nothing is shown under the tag; the cast fails if the tag holds a
        // fragment that is not a DialogFragment.
        return (DialogFragment) fm.findFragmentByTag("dialog");
    }

    @Test
    public void placesTabListsPlacesOutsideTheWalletAndAddsAPlaceAndAGroup() throws Exception {
        MainActivity main = openTab(R.id.tab_places, "place_cafe");
        // Marks the group as removed for this user; adding the group later must clear this mark,
        // which is checked below.
        db("userRemovedGroups/" + mUid + "/group_city").setValue(true);
        PlacesFragment places = (PlacesFragment) content(main);
        RecyclerView list = places.getView().findViewById(R.id.places_recyclerview);
        List<String> shown = texts(list);
        // Besides the intro message, the list shows a place and a group that are not in the
        // wallet, while the wallet's Cafe Centraal is left out.
        assertTrue(shown.containsAll(List.of(mApp.getString(R.string.place_intro_message), "Book Corner", "City Card")));
        assertFalse(shown.contains("Cafe Centraal"));
        assertFalse(shown.contains("Waterkant Market"));

        WalletTest.tap(row(list, "Book Corner"));
        DiscoverPlaceFragment discover = (DiscoverPlaceFragment) dialog(main.getSupportFragmentManager());
        View dialogView = discover.getView();
        assertTrue(texts(dialogView).containsAll(List.of("Book Corner", "Book points")));
        WalletTest.tap(dialogView.findViewById(R.id.discover_add_to_wallet));
        // Adding writes both directions: the place under the user and the user under the place.
        assertEquals(Boolean.TRUE, read("userPlaces/" + mUid + "/place_books"));
        assertEquals(Boolean.TRUE, read("placeUsers/place_books/" + mUid));
        Intent next = nextStarted();
        assertEquals(PlaceActivity.class.getName(), next.getComponent().getClassName());
        // Once added, the place no longer appears among the places to discover.
        assertFalse(texts(list).contains("Book Corner"));

        WalletTest.tap(row(list, "City Card"));
        DiscoverGroupFragment group = (DiscoverGroupFragment) dialog(main.getSupportFragmentManager());
        // The group dialog gives the number of its places, two here, and names each of them.
        assertTrue(texts(group.getView()).containsAll(List.of("City Card has 2 places where you can collect.",
                "Cafe Centraal", "Book Corner")));
        WalletTest.tap(group.getView().findViewById(R.id.discover_add_to_wallet));
        assertEquals(Boolean.TRUE, read("userPlaces/" + mUid + "/group_city"));
        assertNull(read("userRemovedGroups/" + mUid + "/group_city"));
        assertEquals(GroupActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The map shows the places of the user's country.
        assertEquals(2, mapMode(places).getMarkers().size());
    }

    /** Switches the places tab to its map through the filter dialog. */
    private static GoogleMap mapMode(PlacesFragment places) {
        // Opens the filter dialog, picks map mode and submits, after which the places fragment
        // holds a PlacesMapFragment as a child.
        WalletTest.tap(places.getView().findViewById(R.id.places_filter_button));
        FilterDialog filter = (FilterDialog) WalletTest.child(places, FilterDialog.class);
        WalletTest.tap(filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_viewmode_map_holder));
        WalletTest.tap(filter.getDialog().getWindow().getDecorView().findViewById(R.id.filter_submit));
        PlacesMapFragment map = (PlacesMapFragment) WalletTest.child(places, PlacesMapFragment.class);
        // The map arrives through a callback, so a one-element array carries it out of the lambda;
        // if the callback has not run by the time idle() returns, null is returned.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((MapView) map.getView().findViewById(R.id.places_mapview)).getMapAsync(m -> googleMap[0] = m);
        idle();
        return googleMap[0];
    }

    @Test
    public void aPlaceAddedFromTheMapLeavesTheListUnderItIdle() throws Exception {
        MainActivity main = openTab(R.id.tab_places);
        PlacesFragment places = (PlacesFragment) content(main);
        GoogleMap map = mapMode(places);
        // A tap on a marker opens the place's dialog, which adds it to the wallet.
        ((PlacesMapFragment) WalletTest.child(places, PlacesMapFragment.class)).onMarkerClick(map.getMarkers().get(0));
        idle();
        WalletTest.tap(dialog(places.getChildFragmentManager()).getView().findViewById(R.id.discover_add_to_wallet));
        // openTab put nothing in the wallet, so the single entry under the user is the place added
        // from the marker.
        assertEquals(1, ((Map<?, ?>) read("userPlaces/" + mUid)).size());
        // The list loads nothing while the map is shown.
        assertNull(((RecyclerView) places.getView().findViewById(R.id.places_recyclerview)).getAdapter());
    }

    @Test
    public void exploreFindsPlacesAndPromotionsFiltersThemAndSaysWhenNothingMatches() throws Exception {
        MainActivity main = openTab(R.id.tab_explore, "place_cafe");
        ExploreFragment explore = (ExploreFragment) content(main);
        RecyclerView list = explore.getView().findViewById(R.id.explore_recyclerview);
        // The search field is the toolbar's action view, and setQuery with submit set to true runs
        // the search as a submitted query.
        SearchView search = (SearchView) main.mToolbar.getMenu().findItem(R.id.action_search).getActionView();

        search.setQuery("coffee", true);
        idle();
        assertTrue(texts(list).containsAll(List.of("Cafe Centraal", "Free coffee")));

        // Promotions only: the search runs again with the new filter.
        WalletTest.tap(explore.getView().findViewById(R.id.explore_filter_button));
        ExploreFilterDialog filter = (ExploreFilterDialog) WalletTest.child(explore, ExploreFilterDialog.class);
        View dialogView = filter.getDialog().getWindow().getDecorView();
        WalletTest.tap(dialogView.findViewById(R.id.explore_filter_promotions_holder));
        WalletTest.tap(dialogView.findViewById(R.id.filter_submit));
        // After submit the list keeps the promotion and drops the place, with no new query typed.
        assertTrue(texts(list).contains("Free coffee"));
        assertFalse(texts(list).contains("Cafe Centraal"));

        // A promotion of a wallet place opens that place.
        WalletTest.tap(row(list, "Free coffee"));
        Intent next = nextStarted();
        assertEquals(PlaceActivity.class.getName(), next.getComponent().getClassName());
        // The place screen gets the action and the promotion inside one bundle extra named
        // action_bundle.
        assertEquals("open", next.getBundleExtra("action_bundle").getString("action"));
        // ...with the stored promotion: a stamp card, not the search hit's record kind.
        assertTrue(((Promotion) next.getBundleExtra("action_bundle").getSerializable("promotion")).isStampsType());

        // A query with no hits shows the no-results view together with its text.
        search.setQuery("no such thing", true);
        idle();
        assertEquals(View.VISIBLE, explore.getView().findViewById(R.id.explore_no_results).getVisibility());
        assertTrue(texts(explore.getView()).contains(mApp.getString(R.string.fragment_explore_no_results)));
    }

    @Test
    public void placesTabSaysSoWhenEveryPlaceOfTheCountryIsInTheWallet() throws Exception {
        // The wallet holds the country's two places and the group, so nothing is left to discover,
        // and the search action is hidden as well.
        MainActivity main = openTab(R.id.tab_places, "place_cafe", "place_books", "group_city");
        View placesView = content(main).getView();
        assertEquals(View.VISIBLE, placesView.findViewById(R.id.places_empty_label).getVisibility());
        assertFalse(main.mToolbar.getMenu().findItem(R.id.action_search).isVisible());
    }
}
