/*
 * ButterKnife binding for PromotionInfoViewHolder. The constructor looks up the seven annotated
 * views in source and assigns them to the holder's fields, and unbind() clears those fields and
 * the target reference.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PromotionInfoViewHolder_ViewBinding implements Unbinder {
  private PromotionInfoViewHolder target;

  /**
   * findRequiredViewAsType throws if an id is absent from source or its view has a different type,
   * and names the field in the message.
   */
  public PromotionInfoViewHolder_ViewBinding(PromotionInfoViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.promotion_price, "field 'price'", TextView.class);
    target.stampCount = Utils.findRequiredViewAsType(source, R.id.promotion_stamp_count, "field 'stampCount'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.reward_description, "field 'description'", TextView.class);
    target.promotionImage = Utils.findRequiredViewAsType(source, R.id.promotion_image, "field 'promotionImage'", ImageView.class);
    target.stampPerLabel = Utils.findRequiredViewAsType(source, R.id.promotion_stamp_per_label, "field 'stampPerLabel'", TextView.class);
    target.rewardAfterLabel = Utils.findRequiredViewAsType(source, R.id.promotion_reward_after, "field 'rewardAfterLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionInfoViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.price = null;
    target.stampCount = null;
    target.description = null;
    target.promotionImage = null;
    target.stampPerLabel = null;
    target.rewardAfterLabel = null;
  }
}
