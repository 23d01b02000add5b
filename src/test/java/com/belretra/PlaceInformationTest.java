/*
 * Robolectric tests that open the information tab of a place and of a group, tap its icons, and
 * check the detail page each icon opens, the intents its rows start, and how many markers the maps
 * draw. The helpers work as a chain. informationTab selects tab index 2 and finds the
 * GroupInformationFragment. open taps an icon by its label and returns whatever sits in the
 * R.id.info_fragment slot. clickRow taps a row by its text, and close taps a close button and
 * checks that the slot is empty again. Each UI action is followed by idle() so that database
 * listeners and fragment transactions settle before anything is asserted.
 */
package com.belretra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belretra.fragments.GroupInformationFragment;
import com.belretra.fragments.GroupMapFragment;
import com.belretra.fragments.PlaceEmailFragment;
import com.belretra.fragments.PlaceLinksFragment;
import com.belretra.fragments.PlaceMapFragment;
import com.belretra.fragments.PlacePhoneFragment;
import com.belretra.fragments.PlaceTextFragment;
import com.belretra.managers.ImageStorageManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: a place's information: phones, e-mails, links, texts and its locations on a map; a group's map. */
public class PlaceInformationTest extends AppTestBase {

    /** The places' logos in the storage stand-in; a map marker is drawn from its place's logo. */
    private static void putLogos(String... placeIds) throws Exception {
        // One 16x16 PNG is written to a temp file and uploaded once for each id, so every listed
        // place gets the same logo.
        File png = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String id : placeIds) {
            // The upload task is checked as soon as putFile returns, so the test fails here unless
            // the put has already succeeded.
            assertTrue(ImageStorageManager.getStorageReference("/places/" + id + "/logo.png").putFile(Uri.fromFile(png)).isSuccessful());
        }
    }

    private static Map<String, String> entry(String title, String data) {
        // Map.of builds an immutable two-key map and throws on a null title or data, so every
        // seeded phone, e-mail and link entry needs both.
        return Map.of("title", title, "data", data);
    }

    /**
     * Index 2 is the information tab in both the place and group layouts used here; returns null
     * if no GroupInformationFragment is attached after the switch, and callers then fail on that
     * null.
     */
    private static GroupInformationFragment informationTab(Activity activity, int tabLayout) {
        ((TabLayout) activity.findViewById(tabLayout)).getTabAt(2).select();
        idle();
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupInformationFragment) return (GroupInformationFragment) f;
        }
        return null;
    }

    /** Taps the information icon labelled label and returns the detail page it opened. */
    private static Fragment open(GroupInformationFragment info, String label) {
        // Only children the RecyclerView has laid out are searched, so an icon outside the visible
        // area would not be found.
        RecyclerView icons = info.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (texts(icons.getChildAt(i)).contains(label)) {
                icons.getChildAt(i).findViewById(R.id.information_image).performClick();
                idle();
                // Returns whatever the child manager holds in the detail slot after the tap; this
                // is null when the tap acted at once instead of opening a page, as with the
                // group's single phone number.
                return info.getChildFragmentManager().findFragmentById(R.id.info_fragment);
            }
        }
        // The error lists every text in the icon list so a missing or renamed label is easy to
        // spot.
        throw new AssertionError(label + " not in " + texts(icons));
    }

    /**
     * The first laid-out row whose texts contain text is clicked; the test is a failure if no row
     * matches.
     */
    private void clickRow(Fragment page, int list, String text) {
        RecyclerView rows = page.getView().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(rows));
    }

    /**
     * Proves that the close button removed the detail page from the slot, not just hid it.
     */
    private static void close(GroupInformationFragment info, Fragment page, int button) {
        page.getView().findViewById(button).performClick();
        idle();
        assertNull(info.getChildFragmentManager().findFragmentById(R.id.info_fragment));
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array lets the lambda store it and
     * idle() gives the callback time to run; if it has not run, map[0] is null and the call
     * throws.
     */
    private static int markers(android.view.View mapPage) {
        MapView mapView = mapPage.findViewById(R.id.place_mapview);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        idle();
        return map[0].getMarkers().size();
    }

    @Test
    public void informationIconsOpenPhonesMailsLinksTextsAndMaps() throws Exception {
        // The cafe is seeded with two phones and two e-mails so both open a list, plus a single
        // link.
        signIn("ann@example.com", "nl");
        putLogos("place_cafe", "place_books");
        // The seed gives the cafe one phone and one e-mail (which act at once); two of each open a list.
        db("places/place_cafe/phone_numbers").setValue(Arrays.asList(
                entry("Bar", "+31 20 555 0101"), entry("Kitchen", "+31 20 555 0102")));
        // Two addresses, so the mail icon opens a list rather than acting on a single address.
        db("places/place_cafe/email_addresses").setValue(Arrays.asList(
                entry("Info", "hello@cafe-centraal.example"), entry("Events", "events@cafe-centraal.example")));
        db("places/place_cafe/links").setValue(Arrays.asList(entry("Menu", "https://cafe-centraal.example/menu")));

        PlaceActivity place = StampsTest.openPlace(mApp, "place_cafe");
        GroupInformationFragment info = informationTab(place, R.id.place_tab_layout);
        List<String> icons = texts(info.getView());
        // containsAll only requires these seven labels; extra icons would not fail the check.
        assertTrue(icons.toString(), icons.containsAll(Arrays.asList("E-mail", "Call", "About", "Locations", "Terms", "Links", "Websites")));

        Fragment phones = open(info, "Call");
        assertTrue(phones instanceof PlacePhoneFragment);
        assertTrue(texts(phones.getView()).containsAll(Arrays.asList("Bar", "+31 20 555 0101", "Kitchen", "+31 20 555 0102")));
        clickRow(phones, R.id.phone_recyclerview, "Kitchen");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI keeps the number exactly as stored, spaces included.
        assertEquals("tel:+31 20 555 0102", dial.getData().toString());
        // On a device with no dialer or mail app the tap says so and the app carries on.
        shadowOf(mApp).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any started
        // intent that no activity resolves, so this dial fails and the app shows its toast.
        clickRow(phones, R.id.phone_recyclerview, "Bar");
        assertEquals(mApp.getString(R.string.place_information_browser_missing), ShadowToast.getTextOfLatestToast());
        // Clears the toast so that the check after the mail tap can only see a toast from that
        // tap.
        ShadowToast.reset();
        close(info, phones, R.id.phone_close_button);

        Fragment mails = open(info, "E-mail");
        assertTrue(mails instanceof PlaceEmailFragment);
        clickRow(mails, R.id.email_recyclerview, "Info");
        // checkActivities is still true, so the Info mail fails the same way and reuses the same
        // message.
        assertEquals(mApp.getString(R.string.place_information_browser_missing), ShadowToast.getTextOfLatestToast());
        // Turned off again so that the Events mail starts normally and nextStarted captures it.
        shadowOf(mApp).checkActivities(false);
        clickRow(mails, R.id.email_recyclerview, "Events");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:events@cafe-centraal.example", mail.getData().toString());
        close(info, mails, R.id.email_close_button);

        Fragment links = open(info, "Links");
        assertTrue(links instanceof PlaceLinksFragment);
        clickRow(links, R.id.links_recyclerview, "Menu");
        // The link row starts an intent whose data is the stored URL unchanged.
        assertEquals("https://cafe-centraal.example/menu", nextStarted().getData().toString());
        close(info, links, R.id.links_close_button);

        // About and Terms both open a PlaceTextFragment with the same close button, and each shows
        // its own seeded text.
        Fragment about = open(info, "About");
        assertTrue(about instanceof PlaceTextFragment);
        assertTrue(texts(about.getView()).contains("Coffee, cake and a stamp card."));
        close(info, about, R.id.place_text_close_button);
        Fragment terms = open(info, "Terms");
        assertTrue(texts(terms.getView()).contains("One stamp per coffee."));
        close(info, terms, R.id.place_text_close_button);

        // The cafe's one location; the City Card group shows the locations of its member places.
        Fragment map = open(info, "Locations");
        assertTrue(map instanceof PlaceMapFragment);
        // One marker for the cafe's single location; its logo was uploaded at the start of the
        // test.
        assertEquals(1, markers(map.getView()));
        close(info, map, R.id.map_close_button);

        // A single number for the group, so its Call icon acts at once instead of opening a list.
        db("places/group_city/phone_numbers").setValue(Arrays.asList(entry("Desk", "+31 20 555 0199")));
        GroupActivity group = start(GroupActivity.class,
                new Intent(mApp, GroupActivity.class).putExtra("place", StampsTest.place("group_city")));
        GroupInformationFragment groupInfo = informationTab(group, R.id.group_tab_layout);
        // A single number dials at once; with no dialer that tap says so too.
        shadowOf(mApp).checkActivities(true);
        // No page opens for a single number; because checkActivities is true, the direct dial
        // fails and shows the toast.
        assertNull(open(groupInfo, "Call"));
        assertEquals(mApp.getString(R.string.place_information_browser_missing), ShadowToast.getTextOfLatestToast());
        // Reset so that later starts in this test resolve normally.
        shadowOf(mApp).checkActivities(false);
        Fragment groupMap = open(groupInfo, "Locations");
        assertTrue(groupMap instanceof GroupMapFragment);
        // The group map draws two markers, from the locations of its member places.
        assertEquals(2, markers(groupMap.getView()));
    }

    @Test
    public void thePlaceMapDropsARemovedLocationAndSavesOnlyTheMapsState() throws Exception {
        // Only the cafe's logo is needed because this map shows only the cafe's locations.
        putLogos("place_cafe");
        // A second, unarchived location; its filter value joins the place id and archived flag
        // with a bar, matching the location's own fields.
        db("locations/loc_cafe2").setValue(Map.of("name", "Cafe Centraal Zuid", "latitude", 52.34, "longitude", 4.87,
                "place_id", "place_cafe", "archived", false, "filter", Map.of("place", "place_cafe|false")));
        // setup() drives the activity through create, start, resume and visible, so the map view
        // exists before markers are counted.
        ActivityController<PlaceMapActivity> controller = Robolectric.buildActivity(PlaceMapActivity.class,
                new Intent(mApp, PlaceMapActivity.class).putExtra("place", StampsTest.place("place_cafe"))).setup();
        idle();
        // The decor view is searched so that markers() can find the map view anywhere in the
        // window.
        android.view.View screen = controller.get().getWindow().getDecorView();
        assertEquals(2, markers(screen));
        // Writing null deletes the location, and once the change is delivered the map drops its
        // marker, going from 2 to 1.
        db("locations/loc_cafe2").setValue(null);
        idle();
        assertEquals(1, markers(screen));

        // A rotation: the map's own bundle holds the map's state, not the screen's.
        Bundle saved = new Bundle();
        // Runs the activity's onSaveInstanceState as a rotation would.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
        // The activity bundle carries the usual view-hierarchy key, but the nested
        // mapViewSaveState bundle does not, so the map saves only its own state.
        assertFalse(saved.getBundle("mapViewSaveState").containsKey("android:viewHierarchyState"));
    }
}
