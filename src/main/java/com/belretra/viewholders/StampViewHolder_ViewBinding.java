/*
 * Finds the stamp ImageView of a StampViewHolder by id on construction and clears it on unbind,
 * which throws if called a second time.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class StampViewHolder_ViewBinding implements Unbinder {
  private StampViewHolder target;

  public StampViewHolder_ViewBinding(StampViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks stamp_image or if that view is not an ImageView.
    target.image = Utils.findRequiredViewAsType(source, R.id.stamp_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    StampViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
