/*
 * Renders one place as a block tile with its name, an optional reward count, a round logo from
 * Firebase Storage and a group marker. Every view is set on each bind, so a recycled tile keeps
 * nothing from its last place. Taps go to the place's own listener, if it has one.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class PlaceBlockViewHolder extends BasicViewHolder<FirebaseModel> {
    @BindView(R.id.place_image) ImageView image;
    @BindView(R.id.place_title) TextView title;
    @BindView(R.id.place_stamp_count)   TextView stampCount;
    @BindView(R.id.place_group_indicator)  View placeIndicator;

    public PlaceBlockViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_place_block);
        ButterKnife.bind(this, itemView);
    }

    public void bind(FirebaseModel model) {
        Place place = (Place)model;

        title.setText(place.getName());

        // Unlike PlaceViewHolder, the count shows whenever the flag is set, zero included: a
        // flagged place with 0 rewards displays "0".
        if(place.isShowRewardCount()) {
            stampCount.setVisibility(View.VISIBLE);
            // Converted to text because setText with an int looks up a string resource by that id.
            stampCount.setText(Integer.toString(place.getRewardCount()));
        }
        else
            stampCount.setVisibility(View.GONE);

        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
        // The logo path is built from the place key. The cache time in the signature makes Glide
        // load again when it changes, even though the path stays the same. The placeholder shows
        // until the load ends.
        GlideApp.with(context).load(ref).placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(place.getLogoCacheTime())).circleCrop().transition(DrawableTransitionOptions.withCrossFade()).into(image);

        placeIndicator.setVisibility(place.isGroup() ? View.VISIBLE : View.GONE);

        OnPlaceClickListener listener = place.getListener();
        // With no listener, the earlier click listener is cleared from the recycled view.
        if(listener != null)
            itemView.setOnClickListener(view -> listener.onPlaceClicked(place));
        else
            itemView.setOnClickListener(null);
    }
}
