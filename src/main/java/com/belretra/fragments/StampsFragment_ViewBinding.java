package com.belretra.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

/**
 * Written by hand in the form ButterKnife generates, since none was generated for
 * StampsFragment; ButterKnife.bind finds it by name. Binds the stamp grid, the two buttons and
 * the progress indicator, and wires the buttons to their click handlers. It keeps the clickable
 * views so unbind can detach their listeners.
 */
public class StampsFragment_ViewBinding implements Unbinder {
    private StampsFragment target;

    private View mCollectButtonView;
    private View mRedeemButtonView;

    @UiThread
    public StampsFragment_ViewBinding(final StampsFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.stamps_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        // Each button is both a field and a click target, so it is looked up once and then cast.
        view = Utils.findRequiredView(source, R.id.stamps_collect, "field 'mCollectButton' and method 'onCollectStampsButton'");
        target.mCollectButton = Utils.castView(view, R.id.stamps_collect, "field 'mCollectButton'", Button.class);
        mCollectButtonView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not start two
        // collects.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollectStampsButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.stamps_redeem, "field 'mRedeemButton' and method 'onRedeemPointsButton'");
        target.mRedeemButton = Utils.castView(view, R.id.stamps_redeem, "field 'mRedeemButton'", Button.class);
        mRedeemButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRedeemPointsButton();
            }
        });
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        StampsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mCollectButton = null;
        target.mRedeemButton = null;
        target.mProgressIndicator = null;

        // The listeners are cleared so the views no longer hold the fragment.
        mCollectButtonView.setOnClickListener(null);
        mCollectButtonView = null;
        mRedeemButtonView.setOnClickListener(null);
        mRedeemButtonView = null;
    }
}
