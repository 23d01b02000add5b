/*
 * Shows one phone country as a clickable row, with the country's own toString as its label.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.PhoneCountry;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class PhoneCountryViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.phone_country) TextView text;

    public PhoneCountryViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_phone_country);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ViewTypeModel model) {
        // The cast throws for any other model type.
        PhoneCountry country = (PhoneCountry)model;
        text.setText(country.toString());

        // The listener is replaced on every bind, so a recycled row dispatches the click of the
        // country it now shows.
        itemView.setOnClickListener(v -> country.dispatchClick());
    }
}
