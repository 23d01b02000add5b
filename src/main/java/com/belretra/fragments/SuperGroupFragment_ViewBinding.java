/*
 * Connects SuperGroupFragment's image and text fields to the views of its layout and sends taps on
 * the group redeem button to redeemPoints. Each lookup by id throws when the view is missing or
 * has a different type. unbind clears the fields and the listener, and it may run only once.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class SuperGroupFragment_ViewBinding implements Unbinder {
  private SuperGroupFragment target;

  /**
   * The redeem button has no field on the fragment, so this reference is the only way unbind can
   * reach it to remove its listener.
   */
  private View view7f0a0149;

  public SuperGroupFragment_ViewBinding(final SuperGroupFragment target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.placeLogoImage = Utils.findRequiredViewAsType(source, R.id.place_logo_image, "field 'placeLogoImage'", ImageView.class);
    target.rewardDescription = Utils.findRequiredViewAsType(source, R.id.reward_description, "field 'rewardDescription'", TextView.class);
    target.promotionPoints = Utils.findRequiredViewAsType(source, R.id.promotion_points, "field 'promotionPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.group_points_redeem, "method 'redeemPoints'");
    view7f0a0149 = view;
    // The debouncing listener stops a burst of taps from opening several amount dialogs at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.redeemPoints();
      }
    });
  }

  @Override
  public void unbind() {
    SuperGroupFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.placeLogoImage = null;
    target.rewardDescription = null;
    target.promotionPoints = null;

    view7f0a0149.setOnClickListener(null);
    view7f0a0149 = null;
  }
}
