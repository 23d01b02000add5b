/*
 * Shows an update screen and, while it is resumed, listens to the Firebase appVersions/android
 * entries whose code equals 90. When the first matching entry is active, it restarts the app at
 * SplashActivity in a new task. The listener is attached in onResume and detached in onPause, so
 * no changes arrive while the screen is in the background. The update button opens the store
 * listing and falls back to the web page.
 */
package com.belretra;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.models.AppVersion;

public class UpdateAppActivity extends BaseActivity {

    private Query mAppVersionQuery;
    private ValueEventListener mAppVersionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_app);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume; equalTo with a double matches entries whose numeric code child
        // is 90.
        mAppVersionQuery = db("appVersions")
                .child("android")
                .orderByChild("code")
                .equalTo(90D);

        mAppVersionListener = mAppVersionQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no matching entry the user stays on this screen.
                if (!dataSnapshot.exists() || !dataSnapshot.hasChildren())
                    return;

                // Only the first matching child is read; any further matches are ignored.
                AppVersion version = model(dataSnapshot.getChildren().iterator().next(), AppVersion.class);
                if (version.isActive()) {
                    Intent splash = new Intent(UpdateAppActivity.this, SplashActivity.class);
                    // Clearing the task drops this screen and everything under it, so back cannot
                    // return here.
                    splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(splash);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAppVersionQuery != null && mAppVersionListener != null) {
            mAppVersionQuery.removeEventListener(mAppVersionListener);

            // Nulling both makes a repeated pause skip the removal.
            mAppVersionQuery = null;
            mAppVersionListener = null;
        }
    }

    @OnClick(R.id.update_app_button)
    public void updateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.BelreTra")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.BelreTra")));
        }
    }
}
