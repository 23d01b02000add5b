/*
 * Binds a DiscoverImage to an item_discover_image row. It loads its place's feature image,
 * centre-cropped, and its logo, circle-cropped, from /places/<key>/ in storage. Each image uses
 * its own cache time as Glide's cache signature, so a changed time replaces the cached copy.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.DiscoverImage;
import com.belretra.models.Place;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class DiscoverImageViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.place_image)
    ImageView image;

    @BindView(R.id.place_logo_image)
    ImageView logo;

    public DiscoverImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_discover_image);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel item) {
        // The local variable image hides the ImageView field of the same name, which is why the
        // loads below target this.image.
        DiscoverImage image = (DiscoverImage) item;
        // The place is taken from the item; both storage paths are built from its key.
        Place place = image.getPlace();
        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/feature.png");
        GlideApp.with(context)
                .load(ref)
                .signature(new ObjectKey(place.getFeatureCacheTime()))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this.image);
        StorageReference logoRef = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
        GlideApp.with(context)
                .load(logoRef)
                .signature(new ObjectKey(place.getLogoCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this.logo);
    }
}
