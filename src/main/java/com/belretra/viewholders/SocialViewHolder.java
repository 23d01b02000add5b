/*
 * Shows one social link row. bind casts the model to Social, puts its name and URL into two text
 * views, and makes the whole row open that URL with an ACTION_VIEW intent. The views are looked up
 * by ButterKnife in the constructor, so bind relies on that having run.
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
import com.belretra.models.Social;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class SocialViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.social_title)
    TextView title;
    @BindView(R.id.social_url)
    TextView url;

    public SocialViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_social);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel model) {
        // Any other ViewTypeModel throws ClassCastException here, so the adapter must pair this
        // holder only with Social items.
        Social social = (Social) model;
        title.setText(social.getName());
        url.setText(social.getUrl());

        // The listener is replaced on every bind, so a recycled row opens the URL captured in
        // social from the item bound last.
        itemView.setOnClickListener(v -> {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(social.getUrl())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.place_information_browser_missing, Toast.LENGTH_LONG).show();
            }
        });
    }
}
