/*
 * Finds the name and number views of a phone row by id and hands them to PhoneNumberViewHolder.
 * Unbind nulls them and clears its target first, so it works only once.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PhoneNumberViewHolder_ViewBinding implements Unbinder {
  private PhoneNumberViewHolder target;

  public PhoneNumberViewHolder_ViewBinding(PhoneNumberViewHolder target, View source) {
    this.target = target;

    // Throws if either id is missing or is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.phone_location_name, "field 'name'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_phonenumber, "field 'phoneNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    PhoneNumberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.phoneNumber = null;
  }
}
