/*
 * Looks up StartLoginRegisterFragment's guest and phone buttons in the inflated view and sends
 * their taps to onGuestClicked and onPhoneClicked. The buttons are kept in fields so unbind can
 * clear their listeners. The constructor runs once per inflated view, and unbind may follow only
 * once after it.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

/**
 * Wires StartLoginRegisterFragment's two buttons to their click handlers; it has no bound fields.
 */
public class StartLoginRegisterFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind. Setting it to null marks the bindings as cleared, and that is how a
     * second unbind is detected.
     */
    private StartLoginRegisterFragment target;

    private View mGuestButtonView;
    private View mPhoneButtonView;

    @UiThread
    public StartLoginRegisterFragment_ViewBinding(final StartLoginRegisterFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id, so a renamed button fails at bind
        // time rather than on the first tap.
        view = Utils.findRequiredView(source, R.id.start_guest_button, "method 'onGuestClicked'");
        mGuestButtonView = view;
        // Debouncing keeps a double tap from creating two guest users.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGuestClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.start_phone_button, "method 'onPhoneClicked'");
        mPhoneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        mGuestButtonView.setOnClickListener(null);
        mGuestButtonView = null;
        mPhoneButtonView.setOnClickListener(null);
        mPhoneButtonView = null;
    }
}
