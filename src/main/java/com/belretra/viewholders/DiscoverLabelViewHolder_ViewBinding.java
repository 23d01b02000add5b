/*
 * Fills the holder's label field from its item view when constructed, and clears it again on
 * unbind so the holder no longer keeps the view.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class DiscoverLabelViewHolder_ViewBinding implements Unbinder {

  private DiscoverLabelViewHolder target;

  public DiscoverLabelViewHolder_ViewBinding(DiscoverLabelViewHolder target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.discover_label, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscoverLabelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field, so any later unbind call finds null and throws.
    this.target = null;

    target.label = null;
  }
}
