/*
 * Binds a Promotion to a row that shows its title and a circle-cropped feature image, which Glide
 * loads from a storage path built from the place id and promotion key. When the promotion carries
 * a listener, tapping the row passes that promotion back to it.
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
import com.belretra.interfaces.OnPromotionClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Promotion;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class PromotionViewHolder extends BasicViewHolder<FirebaseModel> {

    @BindView(R.id.promotion_image)
    ImageView image;
    @BindView(R.id.promotion_description)
    TextView title;

    public PromotionViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_promotion);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FirebaseModel model) {
        Promotion promotion = (Promotion) model;

        title.setText(promotion.getTitle());
        String path = "/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/feature.png";
        StorageReference storageReference = ImageStorageManager.getStorageReference(path);
        // The placeholder shows until the image loads. The cache-time signature makes Glide reload
        // when that time changes instead of showing a stale cached image.
        GlideApp.with(context)
                .load(storageReference)
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(promotion.getFeatureCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);

        OnPromotionClickListener listener = promotion.getListener();
        if (listener != null) {
            // The lambda captures the promotion from this bind, so the click reports the item that
            // was bound.
            itemView.setOnClickListener(v -> listener.onPromotionClicked(promotion));
        }
    }
}
