/*
 * Wires GroupInfoViewHolder's feature image, logo image and reward text fields to the place_image,
 * place_logo_image and reward_description views under the given root. unbind() clears all three
 * and throws on a second call.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class GroupInfoViewHolder_ViewBinding implements Unbinder {
  private GroupInfoViewHolder target;

  @UiThread
  public GroupInfoViewHolder_ViewBinding(GroupInfoViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.placeLogoImage = Utils.findRequiredViewAsType(source, R.id.place_logo_image, "field 'placeLogoImage'", ImageView.class);
    // rewardDescription must be a TextView, since the holder sets spans and a movement method on
    // it.
    target.rewardDescription = Utils.findRequiredViewAsType(source, R.id.reward_description, "field 'rewardDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.placeLogoImage = null;
    target.rewardDescription = null;
  }
}
