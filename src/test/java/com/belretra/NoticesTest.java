/*
 * Tests what the messaging service does with data pushes: a plain notice that opens the splash
 * screen, and a reversed-transaction payload that posts its own notice and shows a dialog on the
 * open MainActivity. Payloads are built as alternating key and value strings and fed to a fresh
 * service instance, and posted notices are read back from the shadow NotificationManager. The last
 * test covers a reversal closing an open overlay, one dialog per transaction key, and payloads
 * that lack an error code.
 */
package com.belretra;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belretra.fcm.AppFireBaseMessagingService;
import com.belretra.fragments.FullPromotionFragment;
import com.belretra.fragments.TransactionFailedFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: push notices and the reversed-transaction dialog. */
public class NoticesTest extends AppTestBase {

    /** Hands a data push to the app's messaging service, as FCM does. */
    private static void push(String... keyValues) {
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException for the
        // last key's missing value.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // Every push sets up a new service instance, so the once-per-key check below holds across
        // instances.
        Robolectric.setupService(AppFireBaseMessagingService.class).onMessageReceived(message.build());
        idle();
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static long at(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field first, so seconds and milliseconds are 0; the month is a
        // zero-based Calendar constant, and the time is read in the default zone.
        calendar.clear();
        calendar.set(2024, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** A reversed-transaction payload; a null error code leaves that field out. */
    private static String[] reversed(String key, String errorCode) {
        // The payload reverses 3 stamps for the timestamp at(MARCH, 1, 14, 5), which the notice
        // prints as 01 March 14:05.
        List<String> data = new ArrayList<>(Arrays.asList("error_type", "transaction", "transaction_key", key,
                "transaction_date", String.valueOf(at(Calendar.MARCH, 1, 14, 5)), "transaction_type", "stamp",
                "transaction_promotion_name", "10% off cake", "transaction_amount", "3"));
        // The error code is added last, and only when one is given.
        if (errorCode != null) data.addAll(Arrays.asList("error_code", errorCode));
        return data.toArray(new String[0]);
    }

    @Test
    public void aPushIsPostedAsANotificationThatOpensTheApp() throws Exception {
        push("title", "Cake day", "message", "Double stamps at Cafe Centraal today.");

        Notification notice = notices().getNotification(AppFireBaseMessagingService.PUSH_NOTIFICATION_ID);
        assertNotNull(notice);
        assertEquals("Cake day", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double stamps at Cafe Centraal today.",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent inside the pending intent shows that tapping the notice opens
        // SplashActivity.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

        // A payload without both a title and a message is no notice.
        push("title", "Only a title");
        // The count stays at 1, so a title alone posts nothing.
        assertEquals(1, notices().size());
    }

    @Test
    public void aReversedTransactionShowsANoticeAndTheDialogOnTheOpenScreen() throws Exception {
        signIn("ann@example.com", "nl");
        MainActivity main = start(MainActivity.class);
        push(reversed("tx1", "21"));

        // The text joins the amount, promotion name and time from the payload; for the payload
        // with error code 21 it ends with the promotion-ended sentence.
        String expected = "Your 3 stamps or points for 10% off cake on 01 March 14:05 were reversed. The promotion has ended.";
        Notification notice = notices().getNotification(AppFireBaseMessagingService.TRANSACTION_NOTIFICATION_ID);
        assertEquals("Transaction reversed", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(expected, notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The dialog is a TransactionFailedFragment tagged "dialog" and shows the same text as the
        // notice.
        TransactionFailedFragment dialog = (TransactionFailedFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(expected, ((TextView) dialog.getView().findViewById(R.id.transaction_failed_description))
                .getText().toString());
    }

    @Test
    public void aReversalClosesAnOpenOverlayShowsOncePerKeyAndNeedsAnErrorCode() throws Exception {
        signIn("ann@example.com", "nl");
        MainActivity main = start(MainActivity.class);
        // The card-full overlay, added as the stamp card adds it.
        FullPromotionFragment overlay = FullPromotionFragment.newInstance();
        // The overlay is added without a container and checked as visible before the push, so its
        // removal can be seen afterwards.
        main.getSupportFragmentManager().beginTransaction().add(overlay, "overlay").commitAllowingStateLoss();
        idle();
        assertTrue(overlay.isVisible());

        push(reversed("tx1", "24"));
        // The reversal removes the overlay and then shows its own dialog; for error code 24 the
        // text ends with the missing-QR-code sentence.
        assertFalse(overlay.isAdded());
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(((TextView) dialog.getView().findViewById(R.id.transaction_failed_description)).getText()
                .toString().endsWith("The QR code does not exist."));
        // The dialog is dismissed so that any new dialog under the same tag can be told apart
        // below.
        dialog.dismiss();
        idle();

        // The same transaction again: noticed, but no second dialog.
        push(reversed("tx1", "24"));
        // A repeated key still posts a notice but adds no dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A transaction payload without an error code is neither noticed nor shown.
        ((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(reversed("tx2", null));
        // After cancelAll, a count of 0 shows that the payload without error_code posted no
        // notice.
        assertEquals(0, notices().size());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
