/*
 * Assigns AddCardActivity's four view fields from its layout and sends clicks on the submit view
 * to submit(). It keeps that view so unbind can take the listener off it.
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
 * Binds AddCardActivity's views and its submit click (written by hand in ButterKnife's generated
 * form, since no binding is generated here); unbind undoes both and may run only once.
 */
public class AddCardActivity_ViewBinding implements Unbinder {
    private AddCardActivity target;

    private View addCardSubmit;

    @UiThread
    public AddCardActivity_ViewBinding(AddCardActivity target) {
        // The decor view is the search root, so ids anywhere in the activity's window are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddCardActivity_ViewBinding(final AddCardActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent, naming the field in the message, so a
        // layout that loses one of these views fails at bind time.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContent = Utils.findRequiredView(source, R.id.add_card_content, "field 'mContent'");
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
        target.mCardInput = Utils.findRequiredViewAsType(source, R.id.add_card_input, "field 'mCardInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.add_card_submit, "method 'submit'");
        addCardSubmit = view;
        // The debouncing listener drops a click that comes right after another, so a double tap
        // does not enqueue two add-card requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.submit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddCardActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mContent = null;
        target.mProgressIndicator = null;
        target.mCardInput = null;

        // Removing the listener drops the view's hold on the anonymous class, and through it on
        // the activity.
        addCardSubmit.setOnClickListener(null);
        addCardSubmit = null;
    }
}
