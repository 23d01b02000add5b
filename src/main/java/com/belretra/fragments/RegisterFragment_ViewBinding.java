/*
 * Assigns RegisterFragment's four input fields from the inflated view and wires the register
 * button to a debounced listener that calls onRegisterClick. unbind nulls those fields, detaches
 * the listener and may run only once.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

/**
 * Binds RegisterFragment's four inputs and wires the register button to onRegisterClick.
 */
public class RegisterFragment_ViewBinding implements Unbinder {
    private RegisterFragment target;

    /**
     * Kept only so unbind can detach the button's listener; the fragment has no field for the
     * button.
     */
    private View mRegisterButtonView;

    @UiThread
    public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
        this.target = target;

        // Each required lookup fails during binding if the id is missing or the view is not an
        // EditText.
        target.mNameInput = Utils.findRequiredViewAsType(source, R.id.register_input_name,
                "field 'mNameInput'", EditText.class);
        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.register_input_email,
                "field 'mEmailInput'", EditText.class);
        target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.register_input_password,
                "field 'mPasswordInput'", EditText.class);
        target.mVerifyPasswordInput = Utils.findRequiredViewAsType(source, R.id.register_input_password_verify,
                "field 'mVerifyPasswordInput'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClick'");
        mRegisterButtonView = view;
        // Debouncing keeps a double tap from starting two registrations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegisterClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameInput = null;
        target.mEmailInput = null;
        target.mPasswordInput = null;
        target.mVerifyPasswordInput = null;

        // Detaching the listener drops its reference to the fragment held by the button.
        mRegisterButtonView.setOnClickListener(null);
        mRegisterButtonView = null;
    }
}
