/*
 * Exercises the refusals of the sign-in screens. Empty or malformed fields must show errors on the
 * inputs without a dialog or an account. Refusals from Firebase Auth must appear as dialog or
 * toast texts, with no user left signed in and no next screen started. It reuses SignInTest's
 * static helpers for typing, reading errors and dialogs and tapping list rows, and adds login,
 * register and sendCode wrappers that fill a form and press its button. Accounts are prepared
 * through signIn, createUserWithEmailAndPassword or anonymous sign-in, and are usually signed out
 * before the screen under test starts.
 */
package com.belretra;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belretra.managers.CountryManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.belretra.SignInTest.dialogTexts;
import static com.belretra.SignInTest.dialogView;
import static com.belretra.SignInTest.error;
import static com.belretra.SignInTest.started;
import static com.belretra.SignInTest.tapRow;
import static com.belretra.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The checks and error paths of the sign-in jobs (2 to 10): form validation and the auth service's refusals. */
public class SignInRulesTest extends AppTestBase {

    /**
     * Fills both login fields and presses the button. Results are checked afterwards, so one form
     * can be reused for several attempts.
     */
    private static void login(RegisterLoginActivity activity, String email, String password) {
        type(activity, R.id.login_input_email, email);
        type(activity, R.id.login_input_password, password);
        click(activity, R.id.login_button);
    }

    /**
     * Types the same password into both password fields, so the repeat check never fails here. It
     * takes an Activity because RegisterLoginActivity and RegisterActivity share these ids.
     */
    private static void register(Activity activity, String name, String email, String password) {
        type(activity, R.id.register_input_name, name);
        type(activity, R.id.register_input_email, email);
        type(activity, R.id.register_input_password, password);
        type(activity, R.id.register_input_password_verify, password);
        click(activity, R.id.register_button);
    }

    /** Asks a code for the number (the preselected country is the United States) and returns it from the SMS log. */
    private static String sendCode(RegisterPhoneNumberActivity phone, String number) {
        type(phone, R.id.register_phone_input, number);
        click(phone, R.id.register_phone_button);
        // Takes the newest message under "SMS" without checking its recipient, so it relies on the
        // button press having just logged one. An empty log makes get(-1) throw.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String message = sms.get(sms.size() - 1).msg;
        // The code is the last space-separated word of the message.
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    @Test
    public void loginRefusesEmptyFieldsAndTellsWhyTheServiceRefused() throws Exception {
        // Sets up three cases for the logins below: ann has an account and a record, gone has only
        // an auth account, and nobody has neither.
        signIn("ann@example.com", "nl");
        // An auth account whose users record is missing.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gone@example.com", "secret1");
        // Creating the account signs it in, so it is signed out again before the form opens.
        FirebaseAuth.getInstance().signOut();
        RegisterLoginActivity form = start(RegisterLoginActivity.class);

        // Empty fields are caught on the form: both errors appear at once and no dialog is shown.
        login(form, "", "");
        assertEquals("Enter your e-mail address", error(form, R.id.login_input_email).toString());
        assertEquals("Enter your password", error(form, R.id.login_input_password).toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password produces both a dialog and a toast.
        login(form, "ann@example.com", "wrong12");
        assertTrue(dialogTexts().contains("The password is wrong"));
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());

        login(form, "nobody@example.com", "secret1");
        assertTrue(dialogTexts().contains("Logging in failed. Please try again."));

        // An auth account without a record is refused, and afterwards no user is signed in and
        // nothing is started.
        login(form, "gone@example.com", "secret1");
        assertTrue(dialogTexts().contains("No account was found for this login. Please register first."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
    }

    @Test
    public void loginWithoutAKnownCountryAsksForOne() throws Exception {
        // Ann has no country and bob has "xx". Both logins must end on country selection, and the
        // last assertion checks that nothing is stored locally.
        signIn("ann@example.com", null);
        signIn("bob@example.com", "xx");
        FirebaseAuth.getInstance().signOut();
        // The local country is cleared, so only the account's record could supply one.
        CountryManager.removeUserCountry(mApp);
        RegisterLoginActivity form = start(RegisterLoginActivity.class);

        login(form, "ann@example.com", "secret1");
        assertEquals(SelectCountryActivity.class.getName(), started(nextStarted()));
        // Signs out and idles between the two logins so ann's session does not carry into bob's.
        FirebaseAuth.getInstance().signOut();
        idle();
        login(form, "bob@example.com", "secret1");
        assertEquals(SelectCountryActivity.class.getName(), started(nextStarted()));
        assertNull(CountryManager.getUserCountry(mApp));
    }

    @Test
    public void registrationShowsEveryInvalidFieldAtOnceAndRefusesATakenEmail() throws Exception {
        signIn("cora@example.com", "nl");
        FirebaseAuth.getInstance().signOut();
        RegisterLoginActivity form = start(RegisterLoginActivity.class);
        ((TabLayout) form.findViewById(R.id.reglogin_tab_layout)).getTabAt(1).select();
        idle();

        // Three faults in one submit. Each field must carry its own error, so validation does not
        // stop at the first.
        register(form, "", "cora@example", "abcde");
        assertEquals("Enter your name", error(form, R.id.register_input_name).toString());
        assertEquals("Enter a valid e-mail address", error(form, R.id.register_input_email).toString());
        assertEquals("The password is too weak: use at least 6 characters",
                error(form, R.id.register_input_password).toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The fields are valid, but cora already exists: the service refuses, the form stays
        // visible, and no user or screen follows.
        register(form, "Cora", "cora@example.com", "secret1");
        assertTrue(dialogTexts().contains("This e-mail address is already in use"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.reglogin_content).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(nextStarted());
    }

    @Test
    public void guestUpgradeNeedsACountryAndRefusesATakenEmail() throws Exception {
        // Eve's e-mail account exists before the guest signs in, so the upgrade's address is
        // already taken.
        signIn("eve@example.com", null);
        FirebaseUser guest = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        RegisterActivity form = start(RegisterActivity.class);

        // No country is picked yet: the label shows the prompt and the guest stays anonymous.
        register(form, "Eve", "eve@example.com", "secret1");
        assertEquals("Select a country", ((TextView) form.findViewById(R.id.register_country_name)).getText().toString());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        click(form, R.id.register_country_holder);
        // The picker is a DialogFragment tagged "dialog". Choosing Netherlands fills the country,
        // so the second submit reaches the service.
        tapRow(dialogView(form, "dialog").findViewById(R.id.countries_recyclerview), "Netherlands");
        click(form, R.id.register_button);
        assertEquals("This e-mail address is already in use", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_content).getVisibility());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // The refused upgrade leaves the same anonymous uid signed in.
        assertEquals(guest.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNull(nextStarted());
    }

    @Test
    public void passwordResetExplainsAnEmptyOrUnknownAddress() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        // Pressing reset with an empty field shows an input error and no dialog.
        click(forgot, R.id.forgot_password_reset_button);
        assertEquals("Enter the e-mail address of your account",
                error(forgot, R.id.forgot_password_input_email).toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(forgot, R.id.forgot_password_input_email, "nobody@example.com");
        click(forgot, R.id.forgot_password_reset_button);
        // An unknown address gets a dialog, and the form stays visible for another try.
        assertTrue(dialogTexts().contains("No account uses this e-mail address."));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_password_content).getVisibility());
    }

    @Test
    public void phoneSignInRefusesABadNumberAndSendsAKnownUserStraightToTheHub() throws Exception {
        RegisterPhoneNumberActivity phone = start(RegisterPhoneNumberActivity.class);
        // Both an empty number and "12" are refused, and the phone entry view stays on screen.
        click(phone, R.id.register_phone_button);
        assertEquals("Enter a valid phone number", error(phone, R.id.register_phone_input).toString());
        type(phone, R.id.register_phone_input, "12");
        click(phone, R.id.register_phone_button);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.register_enter_phone_view).getVisibility());
        assertEquals("Enter a valid phone number", error(phone, R.id.register_phone_input).toString());

        // The first code sign-in for this number creates a user without a name, so the finalize
        // screen is started.
        type(phone, R.id.register_phone_code_input, sendCode(phone, "8123456"));
        click(phone, R.id.register_phone_verify_code_button);
        assertEquals(FinalizeAccountActivity.class.getName(), started(nextStarted()));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Giving the user a name makes the next sign-in with the same number go straight to the
        // hub.
        db("users/" + user.getUid() + "/name").setValue("Dave");
        FirebaseAuth.getInstance().signOut();

        phone = start(RegisterPhoneNumberActivity.class);
        type(phone, R.id.register_phone_code_input, sendCode(phone, "8123456"));
        click(phone, R.id.register_phone_verify_code_button);
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
        // The same number signs into the same uid.
        assertEquals(user.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
