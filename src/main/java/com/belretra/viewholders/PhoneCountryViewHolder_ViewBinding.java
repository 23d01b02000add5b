/*
 * Finds the country label view by id for PhoneCountryViewHolder and clears it on unbind. A second
 * unbind throws because the target is cleared first.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class PhoneCountryViewHolder_ViewBinding implements Unbinder {
  private PhoneCountryViewHolder target;

  public PhoneCountryViewHolder_ViewBinding(PhoneCountryViewHolder target, View source) {
    this.target = target;

    // Throws if the layout has no TextView with this id.
    target.text = Utils.findRequiredViewAsType(source, R.id.phone_country, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    PhoneCountryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
