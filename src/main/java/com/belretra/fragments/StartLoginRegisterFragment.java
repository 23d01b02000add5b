package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belretra.MainActivity;
import com.belretra.R;
import com.belretra.RegisterPhoneNumberActivity;
import com.belretra.managers.RegisterAccountManager;
import com.belretra.models.User;

import timber.log.Timber;

/**
 * First start tab: continue as a guest (an anonymous Firebase user with its own users record, which
 * AnonyManager and RegisterAnonymousActivity later upgrade) or sign in with a phone number. The
 * e-mail login and registration are reached from the About tab's start_register_login_button.
 */
public class StartLoginRegisterFragment extends BaseFragment {

    private Context mContext;

    public static StartLoginRegisterFragment newInstance() {
        return new StartLoginRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start_login_register, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @OnClick(R.id.start_guest_button)
    public void onGuestClicked() {
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(requireActivity(), task -> {
                    if (!task.isSuccessful()) {
                        handleError(task.getException());
                        return;
                    }
                    onGuestSignedIn(task.getResult().getUser());
                });
    }

    @OnClick(R.id.start_phone_button)
    public void onPhoneClicked() {
        startActivity(new Intent(mContext, RegisterPhoneNumberActivity.class));
    }

    /**
     * The users record is what MainActivity and the guest limits read; onUserRegistered marks it
     * anonymous. The country is asked by MainActivity, which finds none stored.
     */
    private void onGuestSignedIn(FirebaseUser firebaseUser) {
        RegisterAccountManager.onUserRegistered(firebaseUser, new User(), null, (error, reference) -> {
            if (error != null) {
                Timber.e(error.toException(), "error while saving guest: %s", error.getMessage());
                showErrorDialog(R.string.login_failed);
                return;
            }
            Intent intent = new Intent(mContext, MainActivity.class);
            // Clearing the task stops Back from returning to the start screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    private void handleError(Exception e) {
        Timber.e(e, "guest sign-in failed");
        showErrorDialog(e instanceof FirebaseNetworkException ? R.string.network_error : R.string.login_failed);
    }

    private void showErrorDialog(@StringRes int errorRes) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.login_failed_title)
                .setMessage(errorRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> { /* just dismiss */ })
                .create().show();
    }
}
