/*
 * Renders one place as a list row with its name, a reward count, a round logo from Firebase
 * Storage and a group marker, and sends taps to the place's listener. Every view is set on each
 * bind, so a recycled row keeps nothing from its last place.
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

public class PlaceViewHolder extends BasicViewHolder<FirebaseModel> {
    @BindView(R.id.place_image)   ImageView image;
    @BindView(R.id.place_title)   TextView title;
    @BindView(R.id.place_stamp_count) TextView stampCount;
    @BindView(R.id.place_group_indicator) View groupIndicator;

    public PlaceViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_place);
        ButterKnife.bind(this, itemView);
    }

    public void bind(FirebaseModel model) {
        Place place = (Place) model;

        title.setText(place.getName());
        // The count appears only when the flag is set and the count is above zero: a flagged place
        // with 0 rewards hides it, and one with 3 shows "3".
        if(place.isShowRewardCount() && place.getRewardCount() > 0) {
            stampCount.setVisibility(View.VISIBLE);
            stampCount.setText(Integer.toString(place.getRewardCount()));
        }
        else
            stampCount.setVisibility(View.GONE);

        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
        // Glide loads the logo from a path built on the place key. The cache time in the signature
        // forces a new load after the logo changes, and the placeholder shows until then.
        GlideApp.with(context).load(ref).placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(place.getLogoCacheTime())).circleCrop().transition(DrawableTransitionOptions.withCrossFade()).into(image);

        groupIndicator.setVisibility(place.isGroup() ? View.VISIBLE : View.GONE);

        OnPlaceClickListener listener = place.getListener();
        // With no listener, the previous click listener is cleared from the reused view.
        if(listener != null)
            itemView.setOnClickListener(view -> listener.onPlaceClicked(place));
        else
            itemView.setOnClickListener(null);
    }
}
