/*
 * Finds the title, description and image views of a promotion block by id for
 * PromotionBlockViewHolder, and nulls all three on unbind.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PromotionBlockViewHolder_ViewBinding implements Unbinder {
  private PromotionBlockViewHolder target;

  public PromotionBlockViewHolder_ViewBinding(PromotionBlockViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view is of another type. The quoted name
    // appears in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.promotion_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.promotion_description, "field 'description'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.promotion_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    PromotionBlockViewHolder target = this.target;
    // A second unbind throws here, since the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.image = null;
  }
}
