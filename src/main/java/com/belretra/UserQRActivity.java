/*
 * Hosts UserQRFragment in content_frame under a toolbar whose up arrow closes the screen.
 */
package com.belretra;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.fragments.UserQRFragment;

/**
 * Shows the user's own QR code (UserQRFragment) under a toolbar.
 */
public class UserQRActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qr);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        // With the up arrow enabled, its press comes back through onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_user_qr_title);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // replace, not add, so the container never holds two copies of the fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, UserQRFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, returning to whichever screen started this one.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
