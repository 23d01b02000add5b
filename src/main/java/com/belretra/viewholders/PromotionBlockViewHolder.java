/*
 * Shows a promotion wrapped in a PromotionBlock: its title, its short description and a round
 * feature image from Firebase Storage. No click listener is set here.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Promotion;
import com.belretra.models.PromotionBlock;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class PromotionBlockViewHolder extends BasicViewHolder<ViewTypeModel> {
    @BindView(R.id.promotion_image) ImageView image;
    @BindView(R.id.promotion_title) TextView title;
    @BindView(R.id.promotion_description)   TextView description;

    public PromotionBlockViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
        super(layoutInflater, container, R.layout.item_promotion_block);
        ButterKnife.bind(this, itemView);
    }

    public void bind(ViewTypeModel model) {
        // The cast throws for any model other than a PromotionBlock.
        Promotion promotion = ((PromotionBlock)model).getPromotion();

        title.setText(promotion.getTitle());
        description.setText(promotion.getShortDescription());

        // The path nests the promotion key under its place: place id p1 and key k2 give
        // /places/p1/promotions/k2/feature.png.
        StorageReference ref = ImageStorageManager.getStorageReference("/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/feature.png");

        // Unlike the place holders, no placeholder is set. The feature cache time in the signature
        // makes Glide reload when the image changes at the same path.
        GlideApp.with(context).load(ref)
                .signature(new ObjectKey(promotion.getFeatureCacheTime())).circleCrop().transition(DrawableTransitionOptions.withCrossFade()).into(image);
    }
}
