/*
 * Registers a new e-mail account. onRegisterClick validates the inputs through InputManager, and
 * register creates the account with FirebaseAuth. onRegistered then saves a User record through
 * RegisterAccountManager and, on success, starts SelectCountryActivity in a fresh task. A failure
 * at either step turns off the host's loading indicator and shows an error dialog; handleError
 * maps auth exceptions to messages. The host activity must implement ILoadingIndicator, because
 * onAttach casts to it.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.R;
import com.belretra.SelectCountryActivity;
import com.belretra.interfaces.ILoadingIndicator;
import com.belretra.managers.InputManager;
import com.belretra.managers.RegisterAccountManager;
import com.belretra.models.User;

import timber.log.Timber;

/**
 * E-mail registration tab beside LoginFragment. It creates a new account (RegisterActivity links
 * one to a guest instead), stores its users record and goes on to country selection. LoginFragment's
 * auth listener ignores this sign-in because this tab is the selected one.
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Assigned by RegisterFragment_ViewBinding and nulled again by its unbind.
     */
    @BindView(R.id.register_input_name) EditText mNameInput;
    @BindView(R.id.register_input_email) EditText mEmailInput;
    @BindView(R.id.register_input_password) EditText mPasswordInput;
    @BindView(R.id.register_input_password_verify) EditText mVerifyPasswordInput;

    /**
     * Available only between onAttach and onDetach, and used for validation, dialogs and the next
     * Intent.
     */
    private Context mContext;

    private ILoadingIndicator mLoadingIndicator;

    private FirebaseAuth mAuth;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance and reused for every registration attempt.
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws ClassCastException on attach if the host activity does not implement
        // ILoadingIndicator.
        mLoadingIndicator = (ILoadingIndicator) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mLoadingIndicator = null;
    }

    /**
     * Each check runs into its own variable, so every invalid field shows its error on the same tap.
     */
    @OnClick(R.id.register_button)
    public void onRegisterClick() {
        boolean validName = InputManager.validateName(mContext, mNameInput);
        // The password check compares the password input with the verification input.
        boolean validPassword = InputManager.validatePasswordEquals(mContext, mPasswordInput, mVerifyPasswordInput);
        boolean validEmail = InputManager.validateEmail(mContext, mEmailInput);

        if (validName && validPassword && validEmail) {
            // The e-mail and password are passed as they stand in the inputs.
            register(mEmailInput.getText().toString(), mPasswordInput.getText().toString());
        }
    }

    /**
     * The indicator stays on after success, through the record save, until the next screen opens.
     */
    public void register(String email, String password) {
        // Logs the e-mail address at debug level.
        Timber.d("creating account: %s", email);
        mLoadingIndicator.loading(true);
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(requireActivity(), task -> {
                    if (!task.isSuccessful()) {
                        mLoadingIndicator.loading(false);
                        handleError(task.getException());
                        return;
                    }
                    // getResult is reached only on success, so it does not throw here.
                    onRegistered(task.getResult().getUser());
                });
    }

    private void onRegistered(FirebaseUser firebaseUser) {
        User user = new User();
        // Only the name is set on the record here.
        user.setName(mNameInput.getText().toString());
        // onUserRegistered takes the e-mail address from the Firebase user.
        RegisterAccountManager.onUserRegistered(firebaseUser, user, null, (error, reference) -> {
            if (error != null) {
                Timber.e(error.toException(), "error while saving user: %s", error.getMessage());
                mLoadingIndicator.loading(false);
                showErrorDialog(R.string.register_failed);
                return;
            }
            // A new account has no country yet.
            Intent intent = new Intent(mContext, SelectCountryActivity.class);
            // Clearing the task means Back cannot return to the registration screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    /**
     * FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException, so it is
     * caught first.
     */
    private void handleError(Exception exception) {
        // Rethrowing lets the catch clauses choose a message by exception type. A null exception
        // makes throw raise a NullPointerException, which falls through to the last clause and
        // shows register_failed.
        try {
            throw exception;
        } catch (FirebaseAuthUserCollisionException e) {
            showErrorDialog(R.string.register_email_taken);
        } catch (FirebaseAuthWeakPasswordException e) {
            showErrorDialog(R.string.register_weak_password);
        } catch (FirebaseAuthInvalidCredentialsException e) {
            // On account creation this exception is shown as an invalid e-mail address.
            showErrorDialog(R.string.register_invalid_email);
        } catch (FirebaseNetworkException e) {
            showErrorDialog(R.string.network_error);
        } catch (Exception e) {
            // Only unexpected errors are logged; the known cases just show their message.
            Timber.e(e, "register failed");
            showErrorDialog(R.string.register_failed);
        }
    }

    private void showErrorDialog(@StringRes int errorRes) {
        // The dialog cannot be cancelled, so only the OK button closes it.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.fragment_register_error_title)
                .setMessage(errorRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> { /* just dismiss */ })
                .create().show();
    }
}
