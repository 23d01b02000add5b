package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.belretra.managers.AccountManager;
import com.belretra.managers.SettingsManager;

import timber.log.Timber;

/**
 * The settings screen from the main menu: the info-message switch, entries to the profile and,
 * for a phone user, to changing the phone number, and log out.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The preference that SettingsManager.showBlueInfoMessages reads.
     */
    private static final String KEY_INFO_MESSAGES = "info_messages";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        setToolbar();

        CompoundButton infoMessages = findViewById(R.id.settings_info_messages);
        infoMessages.setChecked(SettingsManager.showBlueInfoMessages(this));
        infoMessages.setOnCheckedChangeListener((button, checked) ->
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit().putBoolean(KEY_INFO_MESSAGES, checked).apply());

        findViewById(R.id.settings_profile).setOnClickListener(
                v -> startActivity(new Intent(this, ProfileActivity.class)));

        // Only a phone user has a phone number to re-verify; the others keep theirs in the profile.
        View changePhone = findViewById(R.id.settings_change_phone);
        changePhone.setVisibility(isPhoneUser() ? View.VISIBLE : View.GONE);
        changePhone.setOnClickListener(
                v -> startActivity(new Intent(this, ReauthenticatePhoneNumberActivity.class)));

        findViewById(R.id.settings_logout).setOnClickListener(v -> logout());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_title_settings);
    }

    /**
     * Same test as EditProfileActivity: signed in with the "phone" provider.
     */
    private boolean isPhoneUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return false;
        }
        for (UserInfo info : user.getProviderData()) {
            if ("phone".equals(info.getProviderId())) {
                return true;
            }
        }
        return false;
    }

    private void logout() {
        Timber.d("logout");
        AccountManager.logout(this);
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK leaves the splash screen alone in a fresh task, so back cannot
        // return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
