/*
 * Lets a signed-in user type a card number and send it, with their Firebase uid, through the
 * BelretraAPI setCardNumber call. submit checks the input, swaps the form for the progress
 * indicator and enqueues the request. The callback passes a parsed body to onAnswer and any
 * failure to onError. Both handlers return early once the activity is finishing, and every outcome
 * except success brings the form back so the user can try again.
 */
package com.belretra;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.api.BelretraAPI;
import com.belretra.models.AddCardResponse;

import environments.EnvironmentConstants;

import org.draterix.factories.NetworkFactory;
import org.draterix.retrofit.ICallback;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Adds a loyalty card to the user's account: the entered number goes to the card validation
 * endpoint. On success the back end stores the card under userCards/<uid>, where the wallet
 * reads it, and this screen closes.
 */
public class AddCardActivity extends BaseActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate; these are null before that call and after the
     * binding is unbound.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.add_card_content)
    View mContent;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.add_card_input)
    EditText mCardInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.activity_add_card_title);

        // Starts with the form shown and the indicator hidden, whatever visibility the layout
        // declares.
        showProgress(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.add_card_submit)
    public void submit() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid to send, so the tap is silently ignored.
        if (user == null) {
            return;
        }
        // Surrounding whitespace is dropped, so input made only of spaces counts as empty; for
        // example "  1234 " is sent as "1234".
        String cardNumber = mCardInput.getText().toString().trim();
        if (cardNumber.isEmpty()) {
            mCardInput.setError(getString(R.string.activity_add_card_empty));
            mCardInput.requestFocus();
            return;
        }
        // Clears an earlier error before loading, so a stale message is not left behind under the
        // progress indicator.
        mCardInput.setError(null);
        showProgress(true);

        NetworkFactory.createService(BelretraAPI.class, EnvironmentConstants.API_URL)
                .setCardNumber(user.getUid(), cardNumber)
                .enqueue(new ICallback<AddCardResponse>() {
                    @Override
                    public void onResponse(AddCardResponse body) {
                        onAnswer(body);
                    }

                    @Override
                    public void onFailure(Response<AddCardResponse> response, Throwable t, boolean connected) {
                        // connected tells onError whether the device had a network, which decides
                        // the message shown.
                        Timber.e(t, "add card failed, response %s", response);
                        onError(connected);
                    }
                });
    }

    private void onAnswer(AddCardResponse body) {
        // The reply can arrive after the user has left; views and toasts are then left untouched.
        if (isFinishing()) {
            return;
        }
        if (body.isSuccess()) {
            // The server's own message is preferred; a null or empty one falls back to the local
            // string.
            String message = TextUtils.isEmpty(body.getMessage())
                    ? getString(R.string.activity_add_card_added) : body.getMessage();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A rejected number stays in the field with the server's reason, so it can be corrected.
        showProgress(false);
        String message = TextUtils.isEmpty(body.getMessage())
                ? getString(R.string.activity_add_card_rejected) : body.getMessage();
        mCardInput.setError(message);
        mCardInput.requestFocus();
    }

    private void onError(boolean connected) {
        if (isFinishing()) {
            return;
        }
        showProgress(false);
        // With a connection the request itself failed, so a card-specific message is shown;
        // without one, the generic network error is shown.
        Toast.makeText(this, connected ? R.string.activity_add_card_failed : R.string.network_error,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps the form and the indicator mutually exclusive: one is VISIBLE and the other GONE.
     */
    private void showProgress(boolean show) {
        mProgressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        mContent.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
