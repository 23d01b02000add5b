/*
 * Finds the country row's name and flag views by id in the source view and assigns them to the
 * holder's fields. unbind clears those fields and drops the holder.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class CountryViewHolder_ViewBinding implements Unbinder {

  private CountryViewHolder target;

  public CountryViewHolder_ViewBinding(CountryViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.country_name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.country_flag, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    CountryViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
  }
}
