/*
 * Tests the settings screen and the phone-number change under Robolectric. A phone user is set up
 * by running Firebase phone verification, catching the verification id in onCodeSent, reading the
 * sent code back from the "SMS" log tag, and writing a users record. reauthenticate and
 * sendNewNumber then drive the settings, reauthentication and edit screens in that order, and each
 * next screen is started from the intent the previous one launched. The e-mail test covers the
 * info-message switch, the profile link and logout, which must clear the signed-in user and the
 * stored country and restart at the splash.
 */
package com.belretra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belretra.managers.CountryManager;
import com.belretra.managers.SettingsManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.FirebaseException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 28: settings and log out; job 27: changing the phone number from the settings' phone entry. */
public class SettingsTest extends AppTestBase {

    /** The code of the last SMS sent to the number, read from the auth stand-in's log. */
    private static String smsCode(String number) {
        // Starts as null, so a number with no matching message gives null. The loop keeps
        // overwriting, so the last matching message wins.
        String code = null;
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        for (ShadowLog.LogItem item : sms) {
            // The prefix ends in ": " after the number, so a shorter number that starts the same
            // never matches a longer one's message. The code is the last space-separated word of
            // the message.
            if (item.msg.startsWith("SMS to " + number + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** Signs in a user by phone number and SMS code, with a stored record. */
    private String signInByPhone(String number) throws Exception {
        // A one-element array lets the anonymous callback hand the verification id back. It stays
        // null until onCodeSent runs.
        final String[] verification = new String[1];
        // verifyPhoneNumber takes an Activity, so a bare one is built and set up only to host the
        // call.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only onCodeSent is used; the completed and failed callbacks are left empty.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, host,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        verification[0] = verificationId;
                    }
                });
        // The id must have arrived and the SMS must have been logged by the time the queue is
        // drained, because the next line reads both.
        idle();
        // Signs in with the caught id and the logged code. The resulting user's uid then keys the
        // users record.
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verification[0], smsCode(number)));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record holds name, phone_number and country_id "nl". The tests later compare
        // phone_number against the number to see whether a change went through.
        java.util.Map<String, Object> record = new java.util.HashMap<>();
        record.put("name", "Pat");
        record.put("phone_number", number);
        record.put("country_id", "nl");
        db("users/" + uid).setValue(record);
        idle();
        return uid;
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void settingsSwitchInfoMessagesOpenTheProfileAndLogOutToTheSplash() throws Exception {
        // An e-mail account, so the settings must hide the phone entry.
        signIn("ann@example.com", "nl");
        MainActivity main = start(MainActivity.class);
        // Clicking the menu item only records the started intent; the settings activity is then
        // started by hand from that intent.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.settings);
        Intent open = nextStarted();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, open);

        // An e-mail user has no phone number to change here.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_change_phone).getVisibility());

        // The switch starts checked. One click must turn the stored setting off, which is read
        // back through SettingsManager after idling.
        CompoundButton info = settings.findViewById(R.id.settings_info_messages);
        assertTrue(info.isChecked());
        info.performClick();
        idle();
        assertFalse(SettingsManager.showBlueInfoMessages(mApp));

        click(settings, R.id.settings_profile);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(settings, R.id.settings_logout);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // getFlags is compared for equality, so exactly these two flags must be set; together they
        // make the splash the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(settings.isFinishing());
        // Logout must clear both the Firebase user and the stored country. The splash, with no
        // user, then opens the walkthrough.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(CountryManager.getUserCountry(mApp));
        start(SplashActivity.class, splash);
        assertEquals(WalkthroughActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Opens the phone entry of the settings and passes the SMS check of the current number. */
    private EditPhoneNumberActivity reauthenticate(String number) {
        // Asserts VISIBLE, the opposite of the e-mail case, because the signed-in user has a phone
        // number.
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_change_phone).getVisibility());
        click(settings, R.id.settings_change_phone);
        ReauthenticatePhoneNumberActivity reauth = start(ReauthenticatePhoneNumberActivity.class, nextStarted());
        // By now the reauthentication screen must have sent a code to the current number; smsCode
        // picks the latest one.
        type(reauth, R.id.register_phone_code_input, smsCode(number));
        click(reauth, R.id.register_phone_verify_code_button);
        // Passing the check finishes the reauthentication screen and starts the edit screen, whose
        // intent is taken next.
        assertTrue(reauth.isFinishing());
        return start(EditPhoneNumberActivity.class, nextStarted());
    }

    /** Types the national number under the country code shown and sends it; returns the full number. */
    private static String sendNewNumber(EditPhoneNumberActivity edit, String national) {
        // The label is read before typing. Everything from its last '+' is the dial code, so a
        // label ending "+31" and the national "612340000" give "+31612340000". A label without '+'
        // makes substring(-1) throw.
        String label = ((TextView) edit.findViewById(R.id.register_country_code)).getText().toString();
        type(edit, R.id.register_phone_input, national);
        click(edit, R.id.register_phone_button);
        // The code entry view appearing shows that the number was accepted and a code was sent.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.register_enter_code_view).getVisibility());
        return label.substring(label.lastIndexOf('+')) + national;
    }

    @Test
    public void aPhoneUserChangesTheirNumberWithTwoSmsCodes() throws Exception {
        String uid = signInByPhone("+31612345678");
        EditPhoneNumberActivity edit = reauthenticate("+31612345678");

        // Two codes are used: one to the old number inside reauthenticate, and one to the new
        // number read here.
        String number = sendNewNumber(edit, "612340000");
        type(edit, R.id.register_phone_code_input, smsCode(number));
        click(edit, R.id.register_phone_verify_code_button);
        assertEquals(mApp.getString(R.string.register_phone_number_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Both the auth user and the users record must carry the new number.
        assertEquals(number, FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(number, read("users/" + uid + "/phone_number"));
    }

    @Test
    public void aWrongSmsCodeKeepsTheNumberAndAsksForTheCodeAgain() throws Exception {
        String uid = signInByPhone("+31612345678");
        EditPhoneNumberActivity edit = reauthenticate("+31612345678");

        String number = sendNewNumber(edit, "612340000");
        // Picks a code that always differs from the sent one: "111111" if the sent code is
        // "000000", otherwise "000000".
        String wrong = "000000".equals(smsCode(number)) ? "111111" : "000000";
        type(edit, R.id.register_phone_code_input, wrong);
        click(edit, R.id.register_phone_verify_code_button);
        assertFalse(edit.isFinishing());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.register_enter_code_view).getVisibility());
        // getError gives a CharSequence, so String.valueOf turns it into text. A missing error
        // would compare as "null".
        assertEquals(mApp.getString(R.string.register_phone_code_invalid),
                String.valueOf(((EditText) edit.findViewById(R.id.register_phone_code_input)).getError()));
        // The old number must stay on both the auth user and the record.
        assertEquals("+31612345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals("+31612345678", read("users/" + uid + "/phone_number"));
    }
}
