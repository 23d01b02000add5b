/*
 * Looks up the four views of a place row by id, stores them in PlaceViewHolder, and nulls them on
 * unbind, which throws if called twice.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceViewHolder_ViewBinding implements Unbinder {
  private PlaceViewHolder target;

  public PlaceViewHolder_ViewBinding(PlaceViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.place_title, "field 'title'", TextView.class);
    target.stampCount = Utils.findRequiredViewAsType(source, R.id.place_stamp_count, "field 'stampCount'", TextView.class);
    // Found as a plain View, so only its presence is checked. The other lookups also throw when
    // the view is not of the named type.
    target.groupIndicator = Utils.findRequiredView(source, R.id.place_group_indicator, "field 'groupIndicator'");
  }

  @Override
  public void unbind() {
    PlaceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.stampCount = null;
    target.groupIndicator = null;
  }
}
