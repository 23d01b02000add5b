/*
 * Screen that asks for an email address and has Firebase Auth send a password reset message to it.
 * ButterKnife fills the view fields in onCreate. The reset button's handler checks the input,
 * swaps the form for a progress indicator, then shows either a confirmation dialog or an error
 * dialog picked by the failure's exception type.
 */
package com.belretra;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

import org.draterix.utils.Helper;

import timber.log.Timber;

public class ForgotPasswordActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.forgot_password_content)
    View mContent;
    @BindView(R.id.forgot_password_input_email)
    EditText mEmailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Binding must follow setContentView and come before setToolbar, because the @BindView
        // fields stay null until this call.
        ButterKnife.bind(this);
        setToolbar();
        // The screen starts with the form visible and the spinner hidden; loading always flips
        // these two views as a pair.
        mProgressIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.forgot_password_reset_button)
    public void resetPassword() {
        final String mail = mEmailInput.getText().toString();

        // Only an empty string is rejected locally; any non-empty text is sent to Firebase, and
        // its rejection comes back through handleException.
        if(mail.isEmpty()){
            mEmailInput.setError(getString(R.string.forgot_password_email_missing));
            mEmailInput.requestFocus();
            return;
        }

        loading(true);
        // Not scoped to the activity: such a listener is dropped once the activity stops, and a
        // user who switched away while the request ran would come back to a spinner that never
        // ends. The callback runs on the main thread; a screen that is gone shows no dialog.
        FirebaseAuth.getInstance().sendPasswordResetEmail(mail).addOnCompleteListener(task -> {
            if (!Helper.isValidContext(this)) {
                return;
            }
            // The form is restored first, so it comes back whether the task succeeds or fails.
            loading(false);
            if (task.isSuccessful()) {
                showSentEmailDialog();
            }else{
                handleException(task.getException());
                Timber.e(task.getException(), "error resetting password");
            }
        });

        loading(true);
    }

    private void handleException(Exception exception) {
        try {
            // Rethrowing lets the catch clauses choose a message by type, most specific first: an
            // unknown or disabled account gets the no-user text, a network failure the connection
            // text, and any other exception the general text. A null exception becomes a
            // NullPointerException here and also gets the general text.
            throw exception;
        } catch (FirebaseAuthInvalidUserException e) {
            showErrorDialog(R.string.forgot_password_error_no_user);
        } catch (FirebaseNetworkException e) {
            showErrorDialog(R.string.forgot_password_error_internet);
        } catch (FirebaseException e) {
            showErrorDialog(R.string.forgot_password_error_general);
        } catch (Exception e) {
            showErrorDialog(R.string.forgot_password_error_general);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button.
     */
    private void showSentEmailDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.forgot_password_dialog_title)
                .setMessage(R.string.forgot_password_dialog_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showErrorDialog(@StringRes int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.forgot_password_error_title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.forgot_password);
    }

    /**
     * Exactly one of the form and the progress indicator is visible: true shows the spinner, false
     * brings the form back.
     */
    private void loading(boolean isLoading) {
        mContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
