/*
 * Connects the redeem screen's annotated fields and click handlers to the views in its layout.
 * Each view is looked up by id and is required, and the quoted text names the field or method in
 * the error raised when a view is missing. Both close buttons get debounced click listeners that
 * call the activity's handlers. unbind reverses all of this once by clearing every field and
 * detaching both listeners.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RedeemGroupPointsActivity_ViewBinding implements Unbinder {
    private RedeemGroupPointsActivity target;

    /**
     * Kept so unbind can detach the listeners it set.
     */
    private View failCloseButton;
    private View closeButton;

    public RedeemGroupPointsActivity_ViewBinding(RedeemGroupPointsActivity target) {
        // Without an explicit root view, the window's decor view is searched, which holds the
        // activity's content.
        this(target, target.getWindow().getDecorView());
    }

    public RedeemGroupPointsActivity_ViewBinding(final RedeemGroupPointsActivity target, View source) {
        this.target = target;

        View view;
        target.mBackground = Utils.findRequiredView(source, R.id.root_view, "field 'mBackground'");
        target.mPlaceTitle = Utils.findRequiredViewAsType(source, R.id.redeem_group_title, "field 'mPlaceTitle'", TextView.class);
        target.mPlaceImage = Utils.findRequiredViewAsType(source, R.id.redeem_group_logo, "field 'mPlaceImage'", ImageView.class);
        target.mLoadingView = Utils.findRequiredView(source, R.id.group_verifiying_holder, "field 'mLoadingView'");
        target.mContentView = Utils.findRequiredView(source, R.id.group_redeemed_holder, "field 'mContentView'");
        target.mAmount = Utils.findRequiredViewAsType(source, R.id.redeem_group_amount, "field 'mAmount'", TextView.class);
        target.mFailedDescription = Utils.findRequiredViewAsType(source, R.id.redeem_group_fail_description, "field 'mFailedDescription'", TextView.class);
        target.mFailedHolder = Utils.findRequiredView(source, R.id.redeem_group_failed_holder, "field 'mFailedHolder'");
        view = Utils.findRequiredView(source, R.id.redeem_group_fail_close_button, "method 'failClosePressed'");
        failCloseButton = view;
        // Debouncing drops rapid repeat taps, so finish is not triggered twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.failClosePressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.redeem_group_close_button, "method 'closePressed'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.closePressed();
            }
        });
    }

    @Override
    public void unbind() {
        RedeemGroupPointsActivity target = this.target;
        // A second unbind fails instead of silently running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackground = null;
        target.mPlaceTitle = null;
        target.mPlaceImage = null;
        target.mLoadingView = null;
        target.mContentView = null;
        target.mAmount = null;
        target.mFailedDescription = null;
        target.mFailedHolder = null;

        // Removing the listeners drops their references back to the activity, along with the
        // cleared fields above.
        failCloseButton.setOnClickListener(null);
        failCloseButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
