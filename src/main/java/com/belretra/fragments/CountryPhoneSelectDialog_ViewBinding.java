/*
 * Binds the dialog's two view fields to the views with the matching ids in the inflated layout,
 * and clears both fields again on unbind.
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

public class CountryPhoneSelectDialog_ViewBinding implements Unbinder {
    private CountryPhoneSelectDialog target;

    @UiThread
    public CountryPhoneSelectDialog_ViewBinding(CountryPhoneSelectDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type,
        // naming the field in the message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.country_phones_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.country_phone_search, "field 'mSearchInput'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CountryPhoneSelectDialog target = this.target;
        // A second unbind call throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSearchInput = null;
    }
}
