/*
 * Robolectric tests of the profile screen and of editing a profile. The first test seeds a stamp
 * count, a pending reward and transactions, then checks the profile's counts. It then goes through
 * edit, gallery pick, crop, upload and save, and checks both the database and the profile screen,
 * which is still open. The second test checks that a licence plate already stored for another user
 * is refused, that the form comes back, and that nothing is saved.
 */
package com.belretra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the profile, editing it with a cropped photo and the licence-plate check. */
public class ProfileTest extends AppTestBase {

    /**
     * Sets the text directly without key events; throws ClassCastException if the id is not an
     * EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A 300x200 photo on the device, as the gallery hands it over. */
    private Uri galleryPhoto() throws Exception {
        // The photo is 300x200, not square, so the square crop shows up as a 200x200 result.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Written to the app cache and returned as a file: URI, the form a gallery result carries
        // here.
        File file = new File(mApp.getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void profileIsShownThenEditedWithACroppedPhotoAndAFreePlate() throws Exception {
        String uid = signIn("ann@example.com", "nl").getUid();
        // A stamp count of 3 and one pending reward, expected on the profile as "3" and "1".
        db("userPromotionStampCount/" + uid + "/promo_coffee").setValue(3);
        db("pendingRewards/" + uid + "/c1").setValue(true);
        // Two collecting transactions; one record without an amount counts for none.
        db("transactions/t1").setValue(java.util.Map.of("user_id", uid, "amount", 2));
        db("transactions/t2").setValue(java.util.Map.of("user_id", uid, "amount", 1));
        db("transactions/t3").setValue(java.util.Map.of("user_id", uid, "type", "stamp"));

        ProfileActivity profile = start(ProfileActivity.class);
        // Expects 2, the number of records that carry an amount, not their sum: 2 + 1 would give
        // 3.
        assertEquals("2", ((TextView) profile.findViewById(R.id.profile_transaction_count)).getText().toString());
        assertTrue(texts(profile).toString(), texts(profile).containsAll(java.util.Arrays.asList(
                "Test ann", "ann@example.com", "3", "1")));
        // No plate has been stored yet, so the profile shows its unknown text.
        assertEquals(mApp.getString(R.string.profile_unknown),
                ((TextView) profile.findViewById(R.id.profile_license_plate)).getText().toString());

        click(profile, R.id.profile_edit_button);
        // The edit button's intent is captured and started by hand, since Robolectric does not
        // start activities by itself.
        EditProfileActivity edit = start(EditProfileActivity.class, nextStarted());
        assertEquals("Test ann", ((EditText) edit.findViewById(R.id.profile_edit_input_name)).getText().toString());

        // The photo: picked from the gallery, cropped square, uploaded, and its address stored.
        click(edit, R.id.profile_edit_photo_holder);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picked photo back to the edit screen as the gallery would return it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        idle();
        Intent cropIntent = nextStarted();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        // The crop screen's own result code and intent are passed back to the edit screen
        // unchanged.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        String photoUrl = (String) read("users/" + uid + "/photo_url");
        // The stored address is parsed as a URI and its path is decoded as a local file.
        Bitmap stored = BitmapFactory.decodeFile(Uri.parse(photoUrl).getPath());
        assertTrue(photoUrl, photoUrl.endsWith("users/" + uid + "/profile_image.jpg"));
        // 200x200 is the 300x200 photo cropped square at its shorter side.
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());

        type(edit, R.id.profile_edit_input_name, "Ann Smith");
        // Entered in lower case with dashes; it is expected to be stored as XY99ZZ, upper-cased
        // with the dashes removed.
        type(edit, R.id.profile_edit_input_license_plate, "xy-99-zz");
        click(edit, R.id.profile_edit_update_profile);
        assertEquals(mApp.getString(R.string.profile_edit_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Smith", read("users/" + uid + "/name"));
        assertEquals("XY99ZZ", read("users/" + uid + "/license_plate"));
        // The profile screen still open behind the editor shows the new name and plate.
        assertTrue(texts(profile).toString(), texts(profile).containsAll(java.util.Arrays.asList("Ann Smith", "XY99ZZ")));
    }

    @Test
    public void aPlateAnotherUserHoldsIsRefused() throws Exception {
        // Another user signs in first and has the plate written under their own uid before the
        // test user signs in.
        String bob = signIn("bob@example.com", "nl").getUid();
        db("users/" + bob + "/license_plate").setValue("XY99ZZ");
        String uid = signIn("ann@example.com", "nl").getUid();

        EditProfileActivity edit = start(EditProfileActivity.class);
        type(edit, R.id.profile_edit_input_name, "Ann Smith");
        // The same plate in a different form, which matches the stored XY99ZZ once normalised.
        type(edit, R.id.profile_edit_input_license_plate, "xy-99-zz");
        click(edit, R.id.profile_edit_update_profile);
        EditText plate = edit.findViewById(R.id.profile_edit_input_license_plate);
        // The refusal appears as an error on the plate field, not as a toast.
        assertEquals(mApp.getString(R.string.profile_edit_license_taken), String.valueOf(plate.getError()));
        // The form comes back for another try.
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.profile_edit_content).getVisibility());
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.progress_indicator).getVisibility());
        // The name is not saved either, so the refusal stops the whole update.
        assertEquals("Test ann", read("users/" + uid + "/name"));
        assertEquals(null, read("users/" + uid + "/license_plate"));
    }
}
