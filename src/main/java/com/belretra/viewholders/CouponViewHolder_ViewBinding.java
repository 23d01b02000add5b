/*
 * Finds the coupon row's image, title, place name and see-more button by id in the source view and
 * assigns them to the holder's fields. unbind sets all four fields back to null and then drops the
 * holder reference.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class CouponViewHolder_ViewBinding implements Unbinder {

  private CouponViewHolder target;

  public CouponViewHolder_ViewBinding(CouponViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.coupon_place_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.coupon_title, "field 'title'", TextView.class);
    target.placeTitle = Utils.findRequiredViewAsType(source, R.id.coupon_place_name, "field 'placeTitle'", TextView.class);
    target.seeMore = Utils.findRequiredViewAsType(source, R.id.coupon_see_more, "field 'seeMore'", Button.class);
  }

  @Override
  public void unbind() {
    CouponViewHolder target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.placeTitle = null;
    target.seeMore = null;
  }
}
