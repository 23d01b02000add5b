/*
 * Draws one stamp slot of a promotion as a circle. A collected stamp loads the promotion's
 * stamp.png from Firebase Storage through Glide, and an uncollected one shows a local placeholder
 * drawable. The view is bound in the constructor, and bind picks one of the two Glide requests by
 * isCollected.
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
import com.belretra.models.Promotion;
import com.belretra.models.StampViewModel;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class StampViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.stamp_image)
    ImageView image;

    public StampViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_stamp);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel m) {
        StampViewModel stampViewModel = (StampViewModel) m;
        Promotion promotion = stampViewModel.getPromotion();

        if(stampViewModel.isCollected()) {
            // The path is built from the place id and the promotion key: place p1 and promotion k9
            // give /places/p1/promotions/k9/stamp.png.
            StorageReference sRef = ImageStorageManager.getStorageReference("/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/stamp.png");
            GlideApp.with(context)
                    .load(sRef)
                    .placeholder(R.drawable.stamp_placeholder_inverted)
                    .signature(new ObjectKey(promotion.getStampCacheTime()))
                    .error(R.drawable.stamp_placeholder_inverted)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image);
        } else {
            // Loading into the same ImageView replaces any storage request still pending from an
            // earlier bind of this recycled holder.
            GlideApp.with(context)
                    .load(R.drawable.stamp_placeholder)
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(image);
        }
    }
}
