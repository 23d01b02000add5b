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
import com.belretra.models.LocationEmail;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

/**
 * Shows a location's name and e-mail address. A tap opens the mail app with the address filled in.
 */
public class LocationEmailViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.email_location_name) TextView name;
    @BindView(R.id.email_mail) TextView email;

    public LocationEmailViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_location_email);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ViewTypeModel model) {
        LocationEmail locationEmail = (LocationEmail) model;

        name.setText(locationEmail.getName());
        email.setText(locationEmail.getEmail());

        itemView.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto: URI reaches only mail apps, which open a new message
            // to this address.
            Uri mailUri = Uri.parse("mailto:" + locationEmail.getEmail());
            Intent intent = new Intent(Intent.ACTION_SENDTO, mailUri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // As in PhoneNumberViewHolder, a device without a mail app gets a toast, not a crash.
                Toast.makeText(context, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        });
    }
}
