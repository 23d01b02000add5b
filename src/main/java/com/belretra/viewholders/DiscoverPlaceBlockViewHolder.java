/*
 * Binds a Place to an item_discover_place row. It shows the name, an optional reward count and a
 * circle-cropped logo from /places/<key>/logo.png. The place's logo cache time is Glide's cache
 * signature. Clicks go to the place's own listener.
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

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class DiscoverPlaceBlockViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.place_title)
    TextView title;

    @BindView(R.id.place_stamp_count)
    TextView stampCount;

    @BindView(R.id.place_image)
    ImageView image;

    public DiscoverPlaceBlockViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_discover_place);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel item) {
        Place place = (Place) item;
        title.setText(place.getName());
        // GONE rather than INVISIBLE lets the layout reclaim the count's space when it is hidden.
        if (place.isShowRewardCount()) {
            stampCount.setVisibility(View.VISIBLE);
            // Integer.toString is needed because setText(int) takes a string resource id. Passing
            // the count directly would look up a resource with that id instead of showing the
            // number.
            stampCount.setText(Integer.toString(place.getRewardCount()));
        } else {
            stampCount.setVisibility(View.GONE);
        }

        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
        GlideApp.with(context)
                .load(ref)
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(place.getLogoCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);
        OnPlaceClickListener listener = place.getListener();
        // A click handler is attached only when the place carries a listener.
        if (listener != null) {
            itemView.setOnClickListener(view -> listener.onPlaceClicked(place));
        }
    }

}
