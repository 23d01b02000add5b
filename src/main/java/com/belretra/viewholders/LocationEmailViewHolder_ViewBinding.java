/*
 * Binds the two text views of a LocationEmailViewHolder row from its inflated layout, and later
 * detaches them. The constructor fills the holder's fields, and unbind releases them only once.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class LocationEmailViewHolder_ViewBinding implements Unbinder {
  private LocationEmailViewHolder target;

  public LocationEmailViewHolder_ViewBinding(LocationEmailViewHolder target, View source) {
    this.target = target;

    target.email = Utils.findRequiredViewAsType(source, R.id.email_mail, "field 'email'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.email_location_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationEmailViewHolder target = this.target;
    // A second unbind finds the target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.name = null;
  }
}
