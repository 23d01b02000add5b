package com.belretra.service;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.belretra.managers.EpicLocationManager;

import timber.log.Timber;

/**
 * A periodic job that stores the last known location as "latitude,longitude" under
 * KEY_LAST_LOCATION in the default preferences, where the place and group maps read it to centre
 * their camera.
 */
public class TrackingService extends JobService {

    public static final String KEY_LAST_LOCATION = "tracking_last_location";

    private static final int JOB_ID = 4701;

    /**
     * JobScheduler's shortest allowed period.
     */
    private static final long PERIOD_MILLIS = 15 * 60 * 1000L;

    /**
     * Schedules the job once; later calls keep the running schedule, since a new schedule with the
     * same id would restart its period each time MainActivity's location becomes ready.
     */
    public static void schedulePeriodicJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, TrackingService.class))
                .setPeriodic(PERIOD_MILLIS)
                .build();
        int result = scheduler.schedule(job);
        Timber.d("tracking job scheduled: %s", result == JobScheduler.RESULT_SUCCESS);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Location location = getLastKnownLocation();
        if (location != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(KEY_LAST_LOCATION, location.getLatitude() + "," + location.getLongitude())
                    .apply();
        } else {
            Timber.d("tracking: no location");
        }
        // The work is done: true says the job ends through jobFinished, which is called right here.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing runs after onStartJob, so there is nothing to retry.
        return false;
    }

    /**
     * The location manager's fix when it is ready (the app is open), else the platform's cached
     * fix from any provider, which needs no connection.
     */
    private Location getLastKnownLocation() {
        Location location = EpicLocationManager.getInstance().getLastKnownLocation();
        if (location != null) {
            return location;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location candidate = manager.getLastKnownLocation(provider);
                // The newest fix wins.
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            }
        } catch (SecurityException e) {
            Timber.e(e, "location permission revoked");
        }
        return best;
    }
}
