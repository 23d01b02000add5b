/*
 * Robolectric tests of two screens reached from the wallet's super-group row in MainActivity.
 * UserQRActivity's shown image is painted to a bitmap and decoded with ZXing to check that it
 * encodes "user:" plus the uid, and AddCardActivity submits a card number that is then checked
 * under userCards and in the row. Work on other threads is awaited by idling the main looper up to
 * twenty times until a condition holds. The failure test stops the REST API server by reflection
 * and restarts it in a finally block, so later tests find it running.
 */
package com.belretra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 29 and 30: the user's own QR code and adding a card, both from the wallet's super-group row. */
public class UserQrAndCardTest extends AppTestBase {

    /**
     * Takes the next started activity, checks its class and starts it; the test fails if nothing
     * was started.
     */
    private <T extends android.app.Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Idles until the condition holds, for work on other threads (QR drawing, image loading, HTTP). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // At most 20 idle() rounds; the loop gives up silently, leaving the assertions that follow
        // to fail if the condition never held.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) idle();
    }

    /**
     * Needs a drawable with positive intrinsic width and height; ZXing's decode throws when no
     * code is found.
     */
    private static String decodeQr(Drawable drawable) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // RGBLuminanceSource ignores alpha, so a transparent background would read as dark;
        // painting white first keeps the light modules light.
        canvas.drawColor(android.graphics.Color.WHITE);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void myQrCodeIsGeneratedAndShown() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        // The wallet, with its super-group row first, is the hub's first tab.
        MainActivity main = start(MainActivity.class);
        // The two QR tasks run one after the other: the second file means the first is written.
        waitFor(() -> new java.io.File(mApp.getFilesDir(), user.getUid() + "_no_padding.png").exists());
        click(main, R.id.super_group_save_button);

        UserQRActivity qr = follow(UserQRActivity.class);
        assertTrue(texts(qr).contains("My QR code"));
        ImageView image = qr.findViewById(R.id.user_qrcode_image);
        waitFor(() -> image.getDrawable() != null);
        Drawable shown = image.getDrawable();
        assertNotNull(shown);
        // A fade-in image arrives as a TransitionDrawable, whose layer 1 is the image being faded
        // in.
        if (shown instanceof android.graphics.drawable.TransitionDrawable) {
            shown = ((android.graphics.drawable.TransitionDrawable) shown).getDrawable(1);
        }
        assertEquals("user:" + user.getUid(), decodeQr(shown));
    }

    @Test
    public void addedCardShowsInTheWalletsSuperGroupRow() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.super_group_description);

        AddCardActivity addCard = follow(AddCardActivity.class);
        ((EditText) addCard.findViewById(R.id.add_card_input)).setText(" 4000123 ");
        click(addCard, R.id.add_card_submit);
        // Submitting works on another thread, so the test waits until the screen finishes.
        waitFor(addCard::isFinishing);

        assertEquals("Your card was added.", ShadowToast.getTextOfLatestToast());
        assertTrue(addCard.isFinishing());
        Map<?, ?> card = (Map<?, ?>) read("userCards/" + user.getUid());
        assertEquals("4000123", card.get("card_number"));
        assertEquals("4000123", ((TextView) main.findViewById(R.id.super_group_card_number)).getText().toString());
    }

    /** Stops or restarts the REST API stand-in, as a host whose server is down or back. */
    private static void restApi(boolean up) throws Exception {
        // The private static field sServer holds the running HttpServer; stop(0) closes it at once
        // and clearing the field lets start create a new one with the default FirebaseDatabase.
        Class<?> server = Class.forName("backend.ApiServer");
        Field field = server.getDeclaredField("sServer");
        field.setAccessible(true);
        if (!up) {
            ((com.sun.net.httpserver.HttpServer) field.get(null)).stop(0);
            field.set(null, null);
        } else {
            Method start = server.getDeclaredMethod("start", FirebaseDatabase.class);
            start.setAccessible(true);
            start.invoke(null, FirebaseDatabase.getInstance());
        }
    }

    @Test
    public void anEmptyNumberIsRefusedAndAnUnreachableServerIsShown() throws Exception {
        FirebaseUser user = signIn("ann@example.com", "nl");
        AddCardActivity addCard = start(AddCardActivity.class);
        EditText input = addCard.findViewById(R.id.add_card_input);

        // Input of only spaces counts as empty and is refused with an error on the field.
        input.setText("   ");
        click(addCard, R.id.add_card_submit);
        assertEquals("Enter a card number.", String.valueOf(input.getError()));

        // The finally block restarts the server even when an assertion fails, so other tests can
        // still reach it.
        restApi(false);
        try {
            input.setText("4000123");
            click(addCard, R.id.add_card_submit);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("No connection. Check your internet and try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            restApi(true);
        }
        // After the failed request the screen stays open with its content shown, and nothing is
        // written under userCards.
        assertFalse(addCard.isFinishing());
        assertTrue(addCard.findViewById(R.id.add_card_content).isShown());
        assertNull(read("userCards/" + user.getUid()));
    }
}
