/*
 * Shows a location's name and phone number and, when the row is tapped, opens the dialer with that
 * number filled in.
 */
package com.belretra.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.LocationPhoneNumber;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class PhoneNumberViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.phone_location_name) TextView name;
    @BindView(R.id.phone_phonenumber) TextView phoneNumber;

    public PhoneNumberViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_phone_number);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ViewTypeModel model) {
        // The cast throws for any model that is not a LocationPhoneNumber.
        LocationPhoneNumber number = (LocationPhoneNumber)model;

        name.setText(number.getName());
        phoneNumber.setText(number.getNumber());

        // Set on every bind, so a recycled row never dials the number it showed before.
        itemView.setOnClickListener(v -> {
            // The URI is built at tap time from the captured model, so a number 5551234 becomes
            // tel:5551234. ACTION_DIAL only opens the dialer and does not place the call.
            Uri phoneUri = Uri.parse("tel:" + number.getNumber());
            Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // As in PlaceLinkViewHolder, a device with no dialer gets a toast instead of a crash.
                Toast.makeText(context, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        });
    }
}
