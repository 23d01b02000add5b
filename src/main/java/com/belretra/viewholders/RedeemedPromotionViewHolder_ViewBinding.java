/*
 * ButterKnife binding for RedeemedPromotionViewHolder. The constructor assigns the title,
 * description and image views found in source, and unbind() sets them to null.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class RedeemedPromotionViewHolder_ViewBinding implements Unbinder {
  private RedeemedPromotionViewHolder target;

  public RedeemedPromotionViewHolder_ViewBinding(RedeemedPromotionViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if an id is missing or its view has
    // another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.redeemed_promotion_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.redeem_promotion_description, "field 'description'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.redeem_ready_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Target is read and cleared before the fields are set to null, so a second call throws.
    RedeemedPromotionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.image = null;
  }
}
