package com.belretra;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belretra.managers.CountryManager;
import com.belretra.models.Country;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts every test on the seed data with nobody signed in, and plays the host's part as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application mApp;

    @Before
    public void resetHost() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Frames wait for the clock, as on a screen; else the redeem screens' endless animations never let idle() end.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        AppLauncher.loadSeed(new File("stubs/seed.json"));
    }

    protected static void idle() {
        AppLauncher.idle();
    }

    /** Registers and signs in a user with a stored record in the given country (null: none chosen yet). */
    protected FirebaseUser signIn(String email, String countryId) throws Exception {
        AppLauncher.signIn(email, "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> record = new HashMap<>();
        record.put("name", "Test " + email.substring(0, email.indexOf('@')));
        record.put("email", email);
        record.put("country_id", countryId);
        db("users/" + user.getUid()).setValue(record);
        if (countryId != null) {
            Country country = new Country();
            country.setKey(countryId);
            country.setCode(countryId);
            country.setName(countryId);
            CountryManager.setUserCountry(mApp, country);
        }
        idle();
        return user;
    }

    protected static com.google.firebase.database.DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** The database value at a path, as the app's stand-in holds it. */
    protected static Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(mApp, type));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Every visible text on the activity's screen, dialogs included where they share its window. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
