/*
 * Finds the feature image and logo views by id in the source view and assigns them to the holder.
 * unbind sets both back to null.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class DiscoverImageViewHolder_ViewBinding implements Unbinder {

  private DiscoverImageViewHolder target;

  public DiscoverImageViewHolder_ViewBinding(DiscoverImageViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.place_logo_image, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    DiscoverImageViewHolder target = this.target;
    // A repeat unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.logo = null;
  }
}
