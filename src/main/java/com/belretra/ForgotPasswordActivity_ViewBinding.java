/*
 * ButterKnife binding for ForgotPasswordActivity. The constructor looks up each required view
 * under the given root, stores it in the activity's package-private fields, and routes
 * reset-button clicks to resetPassword. The one-argument form uses the window's decor view as the
 * root, and unbind undoes all of it.
 */
package com.belretra;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
    private ForgotPasswordActivity target;

    /**
     * Kept so unbind can remove the click listener from the reset button.
     */
    private View view7f0a0139;

    @UiThread
    public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
        target.mContent = Utils.findRequiredView(source, R.id.forgot_password_content, "field 'mContent'");
        target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.forgot_password_input_email, "field 'mEmailInput'", EditText.class);
        // findRequiredView throws when the id is missing from the layout, so a layout without the
        // button fails at bind time rather than on click.
        view = Utils.findRequiredView(source, R.id.forgot_password_reset_button, "method 'resetPassword'");
        view7f0a0139 = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first one, so a fast double tap starts a single reset request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetPassword();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ForgotPasswordActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws instead of nulling
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mProgressIndicator = null;
        target.mContent = null;
        target.mEmailInput = null;

        view7f0a0139.setOnClickListener(null);
        view7f0a0139 = null;
    }
}
