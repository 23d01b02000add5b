/*
 * Looks up the dialog's country list and search field in the inflated layout and assigns them to
 * its fields, then nulls them again when unbind is called.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class CountrySelectDialog_ViewBinding implements Unbinder {
  private CountrySelectDialog target;

  @UiThread
  public CountrySelectDialog_ViewBinding(CountrySelectDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, and the quoted field name appears in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.countries_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.country_search, "field 'mSearchInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CountrySelectDialog target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSearchInput = null;
  }
}
