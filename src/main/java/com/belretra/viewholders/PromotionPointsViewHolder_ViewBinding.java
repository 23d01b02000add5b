/*
 * ButterKnife binding for PromotionPointsViewHolder. The constructor assigns the one points
 * TextView found in source, and unbind() clears it and throws if called twice.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PromotionPointsViewHolder_ViewBinding implements Unbinder {
  private PromotionPointsViewHolder target;

  public PromotionPointsViewHolder_ViewBinding(PromotionPointsViewHolder target, View source) {
    this.target = target;

    // Throws if promotion_points is missing or is not a TextView.
    target.points = Utils.findRequiredViewAsType(source, R.id.promotion_points, "field 'points'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionPointsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.points = null;
  }
}
