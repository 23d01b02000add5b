/*
 * Binds the walkthrough pager and indicator fields of a WalkthroughActivity and routes skip-button
 * clicks to nextActivity. The skip button is kept in a field so unbind can remove its listener.
 * unbind also nulls the bound fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.belretra;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity_ViewBinding implements Unbinder {
    private WalkthroughActivity target;

    private View skipButton;

    public WalkthroughActivity_ViewBinding(WalkthroughActivity target) {
        // The root is the window decor view, which holds the layout only after setContentView has
        // run.
        this(target, target.getWindow().getDecorView());
    }

    public WalkthroughActivity_ViewBinding(WalkthroughActivity target, View source) {
        this.target = target;

        View view;
        target.mWalkthroughPager = Utils.findRequiredViewAsType(source, R.id.walkthrough_pager, "field 'mWalkthroughPager'", ViewPager.class);
        target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.walkthrough_indicator, "field 'mCircleIndicator'", CircleIndicator.class);
        // A required lookup: if the button id is absent, construction fails with an error that
        // names nextActivity.
        view = Utils.findRequiredView(source, R.id.walkthrough_skip_button, "method 'nextActivity'");
        skipButton = view;
        // Debouncing keeps rapid repeat taps from starting StartActivity more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextActivity();
            }
        });
    }

    @Override
    public void unbind() {
        WalkthroughActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWalkthroughPager = null;
        target.mCircleIndicator = null;

        // Detaching the listener also drops its captured reference to the activity.
        skipButton.setOnClickListener(null);
        skipButton = null;
    }
}
