/*
 * Shows a titled link for a place and opens the link's text as a URI when the row is tapped.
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
import com.belretra.models.PlaceData;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class PlaceLinkViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.place_link) TextView link;
    @BindView(R.id.place_link_title) TextView title;

    public PlaceLinkViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_place_link);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ViewTypeModel model) {
        PlaceData data = (PlaceData)model;

        title.setText(data.getTitle());
        // The same string is shown and, on tap, parsed as the URI, so what the user sees is what
        // opens.
        link.setText(data.getData());
        itemView.setOnClickListener(view -> {
            try {
                // ACTION_VIEW lets the system pick the app for the URI's scheme. If none can
                // handle it, startActivity throws and the catch below shows a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getData()));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        });
    }
}
