/*
 * Connects WalletFragment's annotated fields and filter button handler to views in its inflated
 * layout. The constructor looks up each required view, failing if one is missing, and unbind
 * undoes this exactly once.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class WalletFragment_ViewBinding implements Unbinder {
    private WalletFragment target;

    private View filterButtonView;

    public WalletFragment_ViewBinding(final WalletFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.wallet_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
        view = Utils.findRequiredView(source, R.id.wallet_filter_button, "method 'filterButton'");
        filterButtonView = view;
        // The debouncing listener drops repeat clicks until it re-enables, then calls
        // filterButton.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.filterButton();
            }
        });
    }

    @Override
    public void unbind() {
        WalletFragment target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mProgressIndicator = null;

        // Removing the listener drops the reference to the fragment that the click handler holds.
        filterButtonView.setOnClickListener(null);
        filterButtonView = null;
    }
}
