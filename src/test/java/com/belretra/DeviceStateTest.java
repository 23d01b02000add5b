/*
 * Checks how the app reacts to device and version flags in the database, and its periodic location
 * tracking. Before each test the device gets a fixed ANDROID_ID, so the blockedDevices key the
 * tests write matches this device, and the location manager's static instance is cleared by
 * reflection, so no state carries over from an earlier test. Each test signs in, starts the main
 * hub and then changes database values. The hub's watchers react by starting activities, which the
 * tests take in order from the application's started-activity queue and start by hand where they
 * need the screen. Location tests grant the permission and seed a last known GPS fix before the
 * hub starts.
 */
package com.belretra;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.belretra.managers.EpicLocationManager;
import com.belretra.service.TrackingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: the device-blocked and forced-update screens and their way back; periodic location tracking. */
public class DeviceStateTest extends AppTestBase {

    /**
     * The same value is the device's ANDROID_ID and the key written under blockedDevices.
     */
    private static final String DEVICE = "a1b2c3d4e5f60789";

    @Before
    public void device() throws Exception {
        // Set in the before-method, so the id is in place before any activity reads it.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // The location manager is an app-wide singleton: each test starts with a fresh one, as a fresh app does.
        Field manager = EpicLocationManager.class.getDeclaredField("manager");
        // getDeclaredField finds the field whatever its access, and setAccessible lets it be
        // written. The null target in set(null, null) relies on the field being static; the field
        // is matched by name, so a rename throws NoSuchFieldException.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    private void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Masking keeps other flags out of the comparison, but both bits must be set: an intent
        // with NEW_TASK alone masks to that bit only and fails the equality.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void aBlockedDeviceAndAnOldVersionAreSentToTheirScreensAndBack() throws Exception {
        signIn("ann@example.com", "nl");
        start(MainActivity.class);

        // Written while the hub is running; idle() delivers the change to the hub, which starts
        // the blocked screen.
        db("blockedDevices/" + DEVICE).setValue(true);
        idle();
        Intent blocked = nextStarted();
        assertStarted(DeviceBlockedActivity.class, blocked);
        DeviceBlockedActivity blockedScreen = start(DeviceBlockedActivity.class, blocked);
        assertTrue(texts(blockedScreen).contains("This device is blocked"));
        // Opening the blocked screen must not start anything further by itself.
        assertNull(nextStarted());
        db("blockedDevices/" + DEVICE).setValue(null);
        idle();
        // Clearing the flag sends the user back through the splash screen once, and the queue is
        // then empty.
        assertStarted(SplashActivity.class, nextStarted());
        assertNull(nextStarted());

        // The hub, still open, watches the version too.
        db("appVersions/android/v90/active").setValue(false);
        // With no blocked screen in the way, the still-open hub reacts to the v90 entry turning
        // inactive.
        idle();
        Intent update = nextStarted();
        assertStarted(UpdateAppActivity.class, update);
        assertNull(nextStarted());
        UpdateAppActivity updateScreen = start(UpdateAppActivity.class, update);
        assertTrue(texts(updateScreen).contains("Update required"));
        click(updateScreen, R.id.update_app_button);
        // Robolectric records the market link as started without checking that anything can open
        // it.
        assertEquals("market://details?id=com.BelreTra", nextStarted().getDataString());
        db("appVersions/android/v90/active").setValue(true);
        idle();
        assertStarted(SplashActivity.class, nextStarted());
    }

    @Test
    public void onlyThisVersionsEntryCountsAndWithoutAStoreTheWebPageOpens() throws Exception {
        signIn("ann@example.com", "nl");
        // A v89 entry marked inactive starts nothing, while the same change on v90 later opens the
        // update screen.
        db("appVersions/android/v89/code").setValue(89);
        db("appVersions/android/v89/active").setValue(false);
        start(MainActivity.class);
        assertNull(nextStarted());

        db("appVersions/android/v90/active").setValue(false);
        UpdateAppActivity updateScreen = start(UpdateAppActivity.class);
        // Drops intents left by the hub, so the next read sees only what the update button starts.
        shadowOf(mApp).clearNextStartedActivities();
        // No store app: only the web page resolves.
        shadowOf(mApp).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.BelreTra"));
        // A ResolveInfo is registered only for the web intent, so under checkActivities the market
        // intent finds no activity and the web page is what gets started.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        click(updateScreen, R.id.update_app_button);
        assertEquals(web.getData(), nextStarted().getData());
        assertNull(nextStarted());
    }

    /**
     * Grants fine location, enables GPS and seeds a last known fix with the current time. Its
     * coordinates come back in the string the tracking test expects: 5.8520 shows as 5.852, and
     * -55.2038 shows unchanged.
     */
    private void allowLocation() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(5.8520);
        fix.setLongitude(-55.2038);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void onceLocationIsReadyTheTrackingJobStoresTheLastLocation() throws Exception {
        signIn("ann@example.com", "nl");
        allowLocation();
        start(MainActivity.class);

        JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one job is pending once the hub has started, and it must be periodic and bound
        // to TrackingService.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertTrue(job.isPeriodic());
        assertEquals(TrackingService.class.getName(), job.getService().getClassName());

        // The system runs the job.
        TrackingService service = Robolectric.setupService(TrackingService.class);
        // The system's run of the job is played by calling onStartJob directly; here the stored
        // location does not depend on the job parameters, which are null.
        service.onStartJob(null);
        // Latitude and longitude are joined by a comma, e.g. 5.8520 and -55.2038 give
        // "5.852,-55.2038".
        assertEquals("5.852,-55.2038", PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(TrackingService.KEY_LAST_LOCATION, null));
    }

    @Test
    public void aClosedHubNoLongerHearsThatLocationIsReady() throws Exception {
        signIn("ann@example.com", "nl");
        allowLocation();
        // The controller is kept so this hub can be paused, stopped and destroyed in that order.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        hub.pause().stop().destroy();
        // Nor does the manager, an app-wide singleton, keep the destroyed hub.
        Field activity = EpicLocationManager.class.getDeclaredField("mActivity");
        // mActivity is matched by name; the singleton must drop the hub once it is destroyed.
        activity.setAccessible(true);
        assertNull(activity.get(EpicLocationManager.getInstance()));
        // Broadcasts are counted over the whole test: one for the first hub and one for this
        // second hub, with none from the destroyed one.
        start(MainActivity.class);
        // Once for the first hub and once for the one opened after it; the destroyed one stays silent.
        assertEquals(2, shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> "event.ACTION_LOCATION_MANAGER_STATE_READY".equals(i.getAction())).count());
    }
}
