/*
 * Connects the update button of an UpdateAppActivity to its updateApp method and removes that
 * listener on unbind. The button is kept in a field only so unbind can detach the listener. A
 * second unbind throws because the target is cleared first.
 */
package com.belretra;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpdateAppActivity_ViewBinding implements Unbinder {
    private UpdateAppActivity target;

    private View updateAppButton;

    public UpdateAppActivity_ViewBinding(UpdateAppActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UpdateAppActivity_ViewBinding(UpdateAppActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.update_app_button, "method 'updateApp'");
        updateAppButton = view;
        // The debouncing listener drops repeat clicks that come in quick succession, so a fast
        // double tap calls updateApp only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateApp();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // After this, any further unbind call fails the null check above.
        target = null;

        updateAppButton.setOnClickListener(null);
        updateAppButton = null;
    }
}
