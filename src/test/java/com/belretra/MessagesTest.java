/*
 * Tests the messages tab. It seeds user messages, opens the tab through the bottom bar and reads
 * rows from the inbox and history pages, then follows one message into MessageActivity to mark it
 * unread and delete it. The page helper finds a page by its category argument rather than by
 * position, so the checks hold whichever page the pager has shown. A second test checks that a
 * message tied to a place shows that place, and that leaving its screen before the place has
 * loaded does not fail.
 */
package com.belretra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the inbox and history, opening a message, marking it unread and deleting it. */
public class MessagesTest extends AppTestBase {

    private static Map<String, Object> message(String title, String content, String type, boolean archived) {
        // inverted_date is the negated date, so an ascending order on it lists newer messages
        // first; read always starts as false.
        long now = System.currentTimeMillis();
        Map<String, Object> message = new HashMap<>();
        message.put("title", title);
        message.put("content", content);
        message.put("type", type);
        message.put("archived", archived);
        message.put("read", false);
        message.put("date", now);
        message.put("inverted_date", -now);
        return message;
    }

    /** The messages page of the given tab (0: inbox, 1: history); the pager keeps both alive. */
    private static View page(MainActivity main, int tab) {
        androidx.fragment.app.Fragment messages = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (androidx.fragment.app.Fragment page : messages.getChildFragmentManager().getFragments()) {
            // A page whose category argument is "history" counts as tab 1 and any other page as
            // tab 0; the method returns null when no page matches.
            boolean history = "history".equals(page.getArguments().getString("category"));
            if (history == (tab == 1)) return page.getView();
        }
        return null;
    }

    private static List<String> rows(MainActivity main, int tab) {
        return texts(page(main, tab).findViewById(R.id.messages_recyclerview));
    }

    @Test
    public void inboxAndHistoryListMessagesAndAnOpenedOneIsMarkedUnreadThenDeleted() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        // m1 has no type, m2 has the type "history", and m3 is archived.
        db("userMessages/" + uid + "/m1").setValue(message("Welcome", "Hello from the team", null, false));
        db("userMessages/" + uid + "/m2").setValue(message("Your visit", "Thanks for coming", "history", false));
        db("userMessages/" + uid + "/m3").setValue(message("Old news", "Gone", null, true));

        MainActivity main = start(MainActivity.class);
        ((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(R.id.tab_messages).performClick();
        idle();
        assertEquals(java.util.Arrays.asList("Welcome", "Hello from the team"), rows(main, 0).subList(0, 2));
        // Three texts in all, with the first two from m1, leave room for only one row, so neither
        // the archived m3 nor the history message is in the inbox.
        assertEquals(3, rows(main, 0).size());
        TabLayout tabs = main.findViewById(R.id.messages_tab_layout);
        tabs.getTabAt(1).select();
        idle();
        // Selecting the tab moves the pager to page 1, and that page likewise holds only m2's row.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.messages_pager)).getCurrentItem());
        assertEquals(java.util.Arrays.asList("Your visit", "Thanks for coming"), rows(main, 1).subList(0, 2));
        assertEquals(3, rows(main, 1).size());
        tabs.getTabAt(0).select();
        idle();

        // Open the inbox message: it is read and shown on its own screen.
        RecyclerView inbox = page(main, 0).findViewById(R.id.messages_recyclerview);
        // Clicking the first inbox row marks m1 read, sets its read_date and starts
        // MessageActivity.
        inbox.getChildAt(0).performClick();
        idle();
        assertEquals(Boolean.TRUE, read("userMessages/" + uid + "/m1/read"));
        assertNotNull(read("userMessages/" + uid + "/m1/read_date"));
        Intent open = shadowOf(mApp).getNextStartedActivity();
        MessageActivity screen = start(MessageActivity.class, open);
        // The message screen shows the title, the content, the recipient line and the app name.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(java.util.Arrays.asList(
                "Welcome", "Hello from the team", "To: you", mApp.getString(R.string.app_name))));

        // Marking it unread undoes the open: read goes back to false and read_date is removed.
        shadowOf(screen).clickMenuItem(R.id.menu_mark_unread);
        idle();
        assertEquals(Boolean.FALSE, read("userMessages/" + uid + "/m1/read"));
        assertNull(read("userMessages/" + uid + "/m1/read_date"));
        assertEquals(mApp.getString(R.string.message_marked_unread), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.menu_trash);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(MessageActivity.EVENT_MESSAGE_DELETED, shadowOf(screen).getResultIntent().getStringExtra("event"));
        assertEquals(Boolean.TRUE, read("userMessages/" + uid + "/m1/archived"));
        // The inbox, still open underneath, drops the archived message and is now empty.
        assertTrue(rows(main, 0).isEmpty());
    }

    @Test
    public void aPlacesMessageShowsThePlaceAndMayBeLeftBeforeThePlaceLoads() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        Map<String, Object> fromCafe = message("Double stamps", "Today only", null, false);
        // place_id ties the message to a place, whose name the message screen shows once it has
        // loaded.
        fromCafe.put("place_id", "place_cafe");
        db("userMessages/" + uid + "/m1").setValue(fromCafe);
        MainActivity main = start(MainActivity.class);
        ((BottomBar) main.findViewById(R.id.main_bottombar)).findViewById(R.id.tab_messages).performClick();
        idle();
        ((RecyclerView) page(main, 0).findViewById(R.id.messages_recyclerview)).getChildAt(0).performClick();
        idle();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertTrue(texts(start(MessageActivity.class, open)).contains("Cafe Centraal"));

        // Opened again and left at once, before the place has come.
        ActivityController<MessageActivity> left = Robolectric.buildActivity(MessageActivity.class, open).create().start().resume();
        left.pause().stop().destroy();
        idle();
        assertTrue(left.get().isDestroyed());
    }
}
