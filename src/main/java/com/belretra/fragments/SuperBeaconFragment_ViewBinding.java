/*
 * Binds the SuperBeaconFragment layout's views into the fragment's fields and sends taps on the
 * action button to onAccept. unbind undoes all of it. The constructor looks up each view by id in
 * the given root. It throws an exception naming the field when a required view is missing or has a
 * different type. unbind may run only once per binding, because a second call throws.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.belretra.R;

public class SuperBeaconFragment_ViewBinding implements Unbinder {
  private SuperBeaconFragment target;

  /**
   * Kept so unbind can remove the click listener from this exact button after the fragment's
   * fields are cleared.
   */
  private View view7f0a031b;

  public SuperBeaconFragment_ViewBinding(final SuperBeaconFragment target, View source) {
    this.target = target;

    View view;
    target.mStateIndicator = Utils.findRequiredView(source, R.id.super_beacon_state_indicator, "field 'mStateIndicator'");
    target.mState = Utils.findRequiredViewAsType(source, R.id.super_beacon_state, "field 'mState'", TextView.class);
    target.mCollectCount = Utils.findRequiredViewAsType(source, R.id.super_beacon_collect_count, "field 'mCollectCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.super_beacon_action_button, "field 'mActionButton' and method 'onAccept'");
    target.mActionButton = Utils.castView(view, R.id.super_beacon_action_button, "field 'mActionButton'", Button.class);
    view7f0a031b = view;
    // Debouncing listener, so a burst of near-simultaneous taps does not call onAccept more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAccept();
      }
    });
    target.mCollectLabel = Utils.findRequiredViewAsType(source, R.id.super_beacon_collect_label, "field 'mCollectLabel'", TextView.class);
    target.mRedeemLoader = Utils.findRequiredView(source, R.id.super_beacon_redeem_loader, "field 'mRedeemLoader'");
    target.mRedeemCheck = Utils.findRequiredViewAsType(source, R.id.super_beacon_redeem_check, "field 'mRedeemCheck'", AnimCheckBox.class);
  }

  @Override
  public void unbind() {
    SuperBeaconFragment target = this.target;
    // A null target means this binding was already released, so a repeated unbind fails loudly
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateIndicator = null;
    target.mState = null;
    target.mCollectCount = null;
    target.mActionButton = null;
    target.mCollectLabel = null;
    target.mRedeemLoader = null;
    target.mRedeemCheck = null;

    // The listener is removed through this saved reference, because the fragment's own
    // mActionButton field was nulled just above.
    view7f0a031b.setOnClickListener(null);
    view7f0a031b = null;
  }
}
