/*
 * Finds the link and title views of a place link row by id for PlaceLinkViewHolder and nulls them
 * on unbind.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceLinkViewHolder_ViewBinding implements Unbinder {
  private PlaceLinkViewHolder target;

  public PlaceLinkViewHolder_ViewBinding(PlaceLinkViewHolder target, View source) {
    this.target = target;

    target.link = Utils.findRequiredViewAsType(source, R.id.place_link, "field 'link'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.place_link_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceLinkViewHolder target = this.target;
    // The target is cleared before the fields, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.link = null;
    target.title = null;
  }
}
