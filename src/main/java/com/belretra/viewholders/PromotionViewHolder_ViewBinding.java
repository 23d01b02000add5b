/*
 * ButterKnife binding for PromotionViewHolder. The constructor assigns the image and title views
 * found in source, and unbind() clears them.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PromotionViewHolder_ViewBinding implements Unbinder {
  private PromotionViewHolder target;

  public PromotionViewHolder_ViewBinding(PromotionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.image = Utils.findRequiredViewAsType(source, R.id.promotion_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.promotion_description, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionViewHolder target = this.target;
    // Clearing target first means a repeated unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
  }
}
