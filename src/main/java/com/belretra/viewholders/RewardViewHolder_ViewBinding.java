/*
 * Wires a RewardViewHolder's title, description, badge image and redeem button to views found by
 * id in the item layout, and clears those references again on unbind. The constructor does every
 * lookup once. unbind may run only once, because a second call finds target already null and
 * throws.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

import org.draterix.views.BadgeSquareImageView;

public class RewardViewHolder_ViewBinding implements Unbinder {
  private RewardViewHolder target;

  public RewardViewHolder_ViewBinding(RewardViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view is not of the given class, and the
    // quoted string names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.promotion_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.promotion_description, "field 'description'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.promotion_badge_image, "field 'image'", BadgeSquareImageView.class);
    target.redeem = Utils.findRequiredViewAsType(source, R.id.promotion_redeem, "field 'redeem'", Button.class);
  }

  @Override
  public void unbind() {
    RewardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.image = null;
    target.redeem = null;
  }
}
