/*
 * ButterKnife binding for FinalizeAccountActivity: looks up its toolbar, form, name input and
 * progress indicator, and routes the finalize button's clicks to onFinalizeClick.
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

/**
 * ButterKnife finds this class by its name and returns an instance of it from bind, as the
 * Unbinder for FinalizeAccountActivity.
 */
public class FinalizeAccountActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as released.
     */
    private FinalizeAccountActivity target;

    /**
     * Kept only so that unbind can take the click listener off the finalize button.
     */
    private View mFinalizeButtonView;

    @UiThread
    public FinalizeAccountActivity_ViewBinding(FinalizeAccountActivity target) {
        // Searches from the window's decor view, covering the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FinalizeAccountActivity_ViewBinding(final FinalizeAccountActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is absent, quoting the field in the message, so a
        // broken layout fails at bind time.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContent = Utils.findRequiredView(source, R.id.finalize_content, "field 'mContent'");
        target.mNameInput = Utils.findRequiredViewAsType(source, R.id.finalize_input_name, "field 'mNameInput'", EditText.class);
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
        View view = Utils.findRequiredView(source, R.id.finalize_button, "method 'onFinalizeClick'");
        mFinalizeButtonView = view;
        // Debouncing keeps a double tap from saving the record twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFinalizeClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FinalizeAccountActivity target = this.target;
        // A second unbind fails fast here instead of running on fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mContent = null;
        target.mNameInput = null;
        target.mProgressIndicator = null;

        // Detaching the listener releases the anonymous class's hold on the activity.
        mFinalizeButtonView.setOnClickListener(null);
        mFinalizeButtonView = null;
    }
}
