/*
 * Drives the successful paths of the entry screens under Robolectric: walkthrough, start tabs,
 * e-mail login and registration, password reset, phone sign-in, guest sign-in with its e-mail and
 * Facebook upgrades, and home-country selection. Each test starts a screen, acts through its
 * views, and follows the flow by starting the next screen from the intent the previous one
 * launched. It then checks the Firebase current user and the users records read back from the
 * database. The package-private static helpers are also imported by SignInRulesTest. Two tests
 * close or pause a screen while a request is pending, to check what happens when its answer
 * arrives.
 */
package com.belretra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belretra.managers.CountryManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 10: walkthrough, start tab, e-mail, phone and guest sign-in, guest upgrades, home country. */
public class SignInTest extends AppTestBase {

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error, so a caller's toString then throws instead of
     * reporting a mismatch.
     */
    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * No started intent gives null, so assertEquals reports the missing screen instead of
     * throwing.
     */
    static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The visible texts of the dialog shown last. */
    static List<String> dialogTexts() {
        // Reads only the most recent dialog. With no dialog shown, getLatestDialog gives null and
        // the next call throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    /** The root view of the DialogFragment the activity shows under a tag. */
    static View dialogView(FragmentActivity activity, String tag) {
        // Finds the fragment by tag; the cast and getDialog assume a DialogFragment is currently
        // showing under that tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(RecyclerView list, String text) {
        // Only rows that are currently laid out are children, so a row outside the shown area
        // cannot be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches on a substring of any text in the row, and the first match in child order
            // wins.
            if (texts(row).stream().anyMatch(t -> t.contains(text))) {
                row.performClick();
                // Idles after the click so the row's handling finishes before the caller checks
                // results.
                idle();
                return;
            }
        }
        // Lists all the list's texts so a failure shows what was on offer.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * The host's part for the guest upgrade screen: Android creates the manifest's Facebook init
     * provider at process start, Robolectric does not. The SDK's state outlives a test, so an
     * earlier test's Facebook login is dropped.
     */
    static void startFacebookSdk() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belretra.FacebookInitProvider");
        AccessToken.setCurrentAccessToken(null);
    }

    /** Signs a guest in as the start tab's guest button does. */
    FirebaseUser guest() {
        // getResult is read immediately, so the anonymous sign-in task must already be complete.
        FirebaseUser user = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser();
        // Sets the anonymous flag as the guest button does, so the upgrade tests can check that it
        // turns false.
        db("users/" + user.getUid() + "/anonymous").setValue(true);
        idle();
        return user;
    }

    @Test
    public void walkthroughPagesThroughThreeStepsAndSkipsToTheStartTabs() {
        WalkthroughActivity walkthrough = start(WalkthroughActivity.class);
        ViewPager pager = walkthrough.findViewById(R.id.walkthrough_pager);
        assertTrue(texts(walkthrough).contains("Step 1"));
        assertTrue(texts(walkthrough).contains("Add the places you visit to your wallet."));
        // Moves one page at a time and idles between moves so each switch settles.
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        List<String> last = texts(walkthrough);
        assertTrue(last.contains("Step 3"));
        assertTrue(last.contains("Redeem full stamp cards, points and coupons for rewards."));
        // Only the current page and its neighbour are kept.
        assertFalse(last.contains("Step 1"));

        // Skip finishes the walkthrough and starts the start screen, which is then started from
        // that intent.
        click(walkthrough, R.id.walkthrough_skip_button);
        assertTrue(walkthrough.isFinishing());
        StartActivity startActivity = start(StartActivity.class, nextStarted());
        TabLayout tabs = startActivity.findViewById(R.id.start_tab_layout);
        assertEquals("Start", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void startTabOpensPhoneSignInOrSignsInAGuest() throws Exception {
        StartActivity startActivity = start(StartActivity.class);
        // The phone button only starts phone sign-in. The guest button then signs in anonymously,
        // writes anonymous true and opens the hub.
        click(startActivity, R.id.start_phone_button);
        assertEquals(RegisterPhoneNumberActivity.class.getName(), started(nextStarted()));

        click(startActivity, R.id.start_guest_button);
        FirebaseUser guest = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(guest.isAnonymous());
        assertEquals(true, read("users/" + guest.getUid() + "/anonymous"));
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void emailLoginStoresTheAccountsCountryAndOpensTheHub() throws Exception {
        // Ann's record holds "sr". The local country is removed, so the login must copy it from
        // the record.
        signIn("ann@example.com", "sr");
        FirebaseAuth.getInstance().signOut();
        CountryManager.removeUserCountry(mApp);

        StartActivity startActivity = start(StartActivity.class);
        ((TabLayout) startActivity.findViewById(R.id.start_tab_layout)).getTabAt(1).select();
        // The register/login button is pressed after switching to the tab at index 1.
        idle();
        click(startActivity, R.id.start_register_login_button);
        RegisterLoginActivity login = start(RegisterLoginActivity.class, nextStarted());
        type(login, R.id.login_input_email, "ann@example.com");
        type(login, R.id.login_input_password, "secret1");
        click(login, R.id.login_button);

        assertEquals(MainActivity.class.getName(), started(nextStarted()));
        assertEquals("sr", CountryManager.getUserCountry(mApp).getKey());
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void leavingTheLoginScreenWhileTheAccountLoadsOpensNothing() throws Exception {
        signIn("ann@example.com", "sr");
        FirebaseAuth.getInstance().signOut();
        // Built by hand instead of through start, so the test keeps the controller and can drive
        // the lifecycle.
        ActivityController<RegisterLoginActivity> screen = Robolectric.buildActivity(RegisterLoginActivity.class).setup();
        idle();
        RegisterLoginActivity login = screen.get();
        type(login, R.id.login_input_email, "ann@example.com");
        type(login, R.id.login_input_password, "secret1");
        // The user closes the screen while the account and its country are still being read.
        login.findViewById(R.id.login_button).performClick();
        // The teardown is posted rather than run now, so it is queued behind the click's work and
        // runs during idle while the account is still loading. The screen must then start nothing.
        new Handler(Looper.getMainLooper()).post(() -> screen.pause().stop().destroy());
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void emailRegistrationRefusesAMismatchedRepeatThenCreatesTheAccount() throws Exception {
        RegisterLoginActivity activity = start(RegisterLoginActivity.class);
        ((TabLayout) activity.findViewById(R.id.reglogin_tab_layout)).getTabAt(1).select();
        idle();
        type(activity, R.id.register_input_name, "Cora");
        type(activity, R.id.register_input_email, "cora@example.com");
        type(activity, R.id.register_input_password, "secret1");
        type(activity, R.id.register_input_password_verify, "secret2");
        // A mismatched repeat puts an error on the repeat field and creates no account.
        click(activity, R.id.register_button);
        assertEquals("The passwords do not match", error(activity, R.id.register_input_password_verify).toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(activity, R.id.register_input_password_verify, "secret1");
        click(activity, R.id.register_button);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The new record is read back as a map. An account without a country then goes to country
        // selection.
        Map<?, ?> record = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals("Cora", record.get("name"));
        assertEquals("cora@example.com", record.get("email"));
        assertEquals(SelectCountryActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        signIn("ann@example.com", "nl");
        FirebaseAuth.getInstance().signOut();
        RegisterLoginActivity login = start(RegisterLoginActivity.class);
        click(login, R.id.login_forgot_password);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, nextStarted());
        type(forgot, R.id.forgot_password_input_email, "ann@example.com");
        click(forgot, R.id.forgot_password_reset_button);
        // A known address gets the confirmation dialog, and the form stays shown.
        assertTrue(dialogTexts().contains("E-mail sent"));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgot_password_content).getVisibility());

        // The user switches away while a request is on its way and comes back: its answer is shown.
        ActivityController<ForgotPasswordActivity> again = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        // A second screen sends an unknown address.
        type(again.get(), R.id.forgot_password_input_email, "nobody@example.com");
        again.get().findViewById(R.id.forgot_password_reset_button).performClick();
        // Paused and stopped before idling, so the answer arrives while the screen is in the
        // background.
        again.pause().stop();
        idle();
        // After restart and resume, the held answer's dialog must appear. The dialog texts serve
        // as the failure message.
        again.restart().resume();
        idle();
        assertTrue(dialogTexts().toString(), dialogTexts().contains(mApp.getString(R.string.forgot_password_error_no_user)));
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.forgot_password_content).getVisibility());
    }

    @Test
    public void phoneSignInRejectsAWrongCodeThenFinalizesANewAccount() throws Exception {
        RegisterPhoneNumberActivity phone = start(RegisterPhoneNumberActivity.class);
        // The country-code picker is a DialogFragment tagged "dialog". Typing into its search
        // filters the list, so the Suriname row can be tapped.
        click(phone, R.id.register_country_code);
        View picker = dialogView(phone, "dialog");
        ((EditText) picker.findViewById(R.id.country_phone_search)).setText("Surin");
        idle();
        tapRow(picker.findViewById(R.id.country_phones_recyclerview), "Suriname");
        // The code label must end with the country name and its dial code.
        assertTrue(((TextView) phone.findViewById(R.id.register_country_code)).getText().toString().endsWith("Suriname +597"));

        type(phone, R.id.register_phone_input, "8123456");
        click(phone, R.id.register_phone_button);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String message = sms.get(sms.size() - 1).msg;
        // The logged message names the full number, the dial code followed by the national number.
        assertTrue(message.startsWith("SMS to +5978123456: "));
        String code = message.substring(message.lastIndexOf(' ') + 1);

        // Picks a code that always differs from the sent one.
        type(phone, R.id.register_phone_code_input, code.equals("111111") ? "222222" : "111111");
        click(phone, R.id.register_phone_verify_code_button);
        // A wrong code sets an error on the code field and starts nothing.
        assertEquals("The code is not valid", error(phone, R.id.register_phone_code_input).toString());
        assertNull(nextStarted());

        type(phone, R.id.register_phone_code_input, code);
        click(phone, R.id.register_phone_verify_code_button);
        Intent next = nextStarted();
        assertEquals(FinalizeAccountActivity.class.getName(), started(next));
        // A new phone account has no name, so the finalize screen asks for one and writes name and
        // phone_number before the hub opens.
        FinalizeAccountActivity finalize = start(FinalizeAccountActivity.class, next);
        type(finalize, R.id.finalize_input_name, "Dave");
        click(finalize, R.id.finalize_button);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<?, ?> record = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals("Dave", record.get("name"));
        assertEquals("+5978123456", record.get("phone_number"));
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void guestUpgradesWithEmailAndKeepsTheUid() throws Exception {
        FirebaseUser guest = guest();
        // The upgrade screen needs the Facebook SDK started first.
        startFacebookSdk();
        RegisterAnonymousActivity upgrade = start(RegisterAnonymousActivity.class);
        click(upgrade, R.id.register_anonymous_reg_button);
        RegisterActivity register = start(RegisterActivity.class, nextStarted());
        type(register, R.id.register_input_name, "Eve");
        type(register, R.id.register_input_email, "eve@example.com");
        type(register, R.id.register_input_password, "secret1");
        type(register, R.id.register_input_password_verify, "secret1");
        click(register, R.id.register_country_holder);
        // Picking Suriname must fill the country name and, on submit, store country_id "sr".
        tapRow(dialogView(register, "dialog").findViewById(R.id.countries_recyclerview), "Suriname");
        assertEquals("Suriname", ((TextView) register.findViewById(R.id.register_country_name)).getText().toString());
        click(register, R.id.register_button);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The upgrade links the e-mail to the guest: same uid, no longer anonymous, and the
        // record's flag set to false.
        assertEquals(guest.getUid(), user.getUid());
        assertFalse(user.isAnonymous());
        Map<?, ?> record = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals(false, record.get("anonymous"));
        assertEquals("Eve", record.get("name"));
        assertEquals("eve@example.com", record.get("email"));
        assertEquals("sr", record.get("country_id"));
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void guestUpgradesWithFacebook() throws Exception {
        FirebaseUser guest = guest();
        startFacebookSdk();
        RegisterAnonymousActivity upgrade = start(RegisterAnonymousActivity.class);
        click(upgrade, R.id.register_anonymous_fb_button);
        Intent facebook = nextStarted();
        assertEquals(FacebookActivity.class.getName(), started(facebook));

        // The Facebook screen answers with a token for the requested permissions.
        LoginClient.Request request = facebook.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        // Builds the token the Facebook screen would return, carrying the request's application
        // id, user id 4711 and the permissions asked for.
        AccessToken token = new AccessToken("fb-token-1", request.getApplicationId(), "4711",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                null, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, token));
        // Hands the result to the upgrade screen as if the Facebook activity had finished with
        // RESULT_OK.
        shadowOf(upgrade).receiveResult(facebook, Activity.RESULT_OK, result);
        idle();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(guest.getUid(), user.getUid());
        assertFalse(user.isAnonymous());
        Map<?, ?> record = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals(false, record.get("anonymous"));
        // The stored photo address is built from the token's user id 4711, with width and height
        // 400.
        assertEquals("https://graph.facebook.com/4711/picture?width=400&height=400", record.get("photo_url"));
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }

    @Test
    public void homeCountryIsPickedFromTheFilteredList() throws Exception {
        // A user without a country opens the country screen, which first shows a prompt dialog
        // that is then dismissed.
        FirebaseUser user = signIn("fay@example.com", null);
        SelectCountryActivity select = start(SelectCountryActivity.class);
        assertTrue(dialogTexts().contains("Select your country"));
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView list = select.findViewById(R.id.countries_recyclerview);
        // Three countries are listed, and searching "STATES" in capitals leaves one, so the filter
        // ignores case.
        assertEquals(3, list.getChildCount());
        type(select, R.id.country_search, "STATES");
        idle();
        assertEquals(1, list.getChildCount());
        tapRow(list, "United States");

        // The pick is written both to the record and to local storage, and then the hub opens.
        assertEquals("us", read("users/" + user.getUid() + "/country_id"));
        assertEquals("us", CountryManager.getUserCountry(mApp).getKey());
        assertEquals(MainActivity.class.getName(), started(nextStarted()));
    }
}
