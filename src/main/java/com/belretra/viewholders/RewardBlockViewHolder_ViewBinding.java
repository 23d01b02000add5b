/*
 * ButterKnife binding for RewardBlockViewHolder. The constructor assigns the eight annotated views
 * found in source, and unbind() sets each of them and the target to null.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class RewardBlockViewHolder_ViewBinding implements Unbinder {
  private RewardBlockViewHolder target;

  public RewardBlockViewHolder_ViewBinding(RewardBlockViewHolder target, View source) {
    this.target = target;

    // Each typed lookup throws, naming the field, if the id is missing or the view is not of the
    // given class.
    target.image = Utils.findRequiredViewAsType(source, R.id.reward_image, "field 'image'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.reward_description, "field 'description'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.reward_number, "field 'number'", TextView.class);
    target.stampCount = Utils.findRequiredViewAsType(source, R.id.reward_stamp_count, "field 'stampCount'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.reward_price, "field 'price'", TextView.class);
    // Plain findRequiredView is used because the field is a View and needs no type check; it still
    // throws when the id is absent.
    target.rewardStampHolder = Utils.findRequiredView(source, R.id.reward_stamps_holder, "field 'rewardStampHolder'");
    target.stampPerLabel = Utils.findRequiredViewAsType(source, R.id.reward_stamp_per, "field 'stampPerLabel'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.reward_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardBlockViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.description = null;
    target.number = null;
    target.stampCount = null;
    target.price = null;
    target.rewardStampHolder = null;
    target.stampPerLabel = null;
    target.title = null;
  }
}
