/*
 * Looks up the image, title, count and group marker of a place block by id and stores them in
 * PlaceBlockViewHolder. Unbind nulls all four and may run only once.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceBlockViewHolder_ViewBinding implements Unbinder {
  private PlaceBlockViewHolder target;

  public PlaceBlockViewHolder_ViewBinding(PlaceBlockViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.place_title, "field 'title'", TextView.class);
    target.stampCount = Utils.findRequiredViewAsType(source, R.id.place_stamp_count, "field 'stampCount'", TextView.class);
    // The marker needs only to exist, as a plain View. The three lookups above also check the type
    // and throw on a mismatch.
    target.placeIndicator = Utils.findRequiredView(source, R.id.place_group_indicator, "field 'placeIndicator'");
  }

  @Override
  public void unbind() {
    PlaceBlockViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.stampCount = null;
    target.placeIndicator = null;
  }
}
