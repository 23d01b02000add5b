/*
 * Shows a splash screen, starts a background country update, and after a short delay opens
 * MainActivity if a Firebase user is signed in, or WalkthroughActivity if not. The delayed check
 * is posted on every resume and cancelled on pause until it has run. The mExecuted flag limits the
 * routing to a single run.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.auth.FirebaseAuth;
import com.belretra.managers.CountryManager;

import org.draterix.utils.Job;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {

    private final Handler mHandler = new Handler();
    // Kept as a single instance so the pending callback can be removed again
    private final Runnable mCheckLoginRunnable = this::checkIfLoggedIn;
    /**
     * Set when routing starts, so a callback that fires again after a later resume cannot navigate
     * a second time.
     */
    private boolean mExecuted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Job(() ->  {
            CountryManager.update(getApplicationContext());
        }).execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 400 ms before checking login; a pause cancels the wait, and the next resume starts
        // it over.
        mHandler.postDelayed(mCheckLoginRunnable, 400);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once routing has run there is no pending callback left to cancel.
        if (!mExecuted)
            mHandler.removeCallbacks(mCheckLoginRunnable);
    }

    private void checkIfLoggedIn() {
        if (mExecuted) {
            return;
        }

        mExecuted = true;
        Class<?> nextActivity;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Timber.d("User is already logged in");
            nextActivity = MainActivity.class;
        } else {
            Timber.d("User is not logged in");
            nextActivity = WalkthroughActivity.class;
        }
        startActivity(new Intent(SplashActivity.this, nextActivity));
        // Finishing removes the splash from the back stack, so back never returns to it.
        finish();
    }
}
