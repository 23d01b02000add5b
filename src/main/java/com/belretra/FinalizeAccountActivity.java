/*
 * Last step of a first phone sign-in: RegisterPhoneNumberActivity opens it, with the number in the
 * "phone_number" extra, when the signed-in user has no users record yet. It asks the name, stores
 * the record with that number and opens MainActivity, which asks for the country.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseAuth;
import com.belretra.managers.InputManager;
import com.belretra.managers.RegisterAccountManager;
import com.belretra.models.User;

import timber.log.Timber;

public class FinalizeAccountActivity extends BaseActivity {

    // The extra RegisterPhoneNumberActivity puts the number in.
    private static final String EXTRA_PHONE_NUMBER = "phone_number";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.finalize_content) View mContent;
    @BindView(R.id.finalize_input_name) EditText mNameInput;
    @BindView(R.id.progress_indicator) View mProgressIndicator;

    /**
     * The number in international form, as verified by RegisterPhoneNumberActivity.
     */
    private String mPhoneNumber;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalize_account);
        ButterKnife.bind(this);

        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        setSupportActionBar(mToolbar);
        // No up arrow: this screen was started on a cleared task, so there is nothing to go back to.
        getSupportActionBar().setTitle(R.string.activity_finalize_account_title);

        loading(false);
    }

    @OnClick(R.id.finalize_button)
    public void onFinalizeClick() {
        if (!InputManager.validateName(this, mNameInput)) {
            return;
        }
        loading(true);

        User user = new User();
        user.setName(mNameInput.getText().toString());
        if (mPhoneNumber != null) {
            user.setPhoneNumber(mPhoneNumber);
        }
        RegisterAccountManager.onUserRegistered(FirebaseAuth.getInstance().getCurrentUser(), user, null,
                (error, reference) -> {
                    if (error != null) {
                        loading(false);
                        Toast.makeText(this, R.string.register_failed, Toast.LENGTH_SHORT).show();
                        Timber.e(error.toException(), "error while saving user: %s", error.getMessage());
                    } else {
                        nextActivity();
                    }
                });
    }

    private void nextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Back must not return to the sign-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Exactly one of the form and the progress indicator is visible.
     */
    private void loading(boolean isLoading) {
        mContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
