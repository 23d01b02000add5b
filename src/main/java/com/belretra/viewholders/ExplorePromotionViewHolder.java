/*
 * Shows one promotion in an explore list. bind() casts the model to Promotion, writes its title
 * and gives the badge view a fixed horn icon. It then loads the promotion's feature image through
 * Glide into that view and sends row clicks to the promotion's listener.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import org.draterix.views.BadgeImageSquareImageView;

public class ExplorePromotionViewHolder extends BasicViewHolder<FirebaseModel> {

  @BindView(R.id.promotion_image) BadgeImageSquareImageView image;
  @BindView(R.id.promotion_title) TextView title;

  public ExplorePromotionViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_explore_promotion);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(FirebaseModel object) {
    // Only a Promotion may be passed; other models fail with ClassCastException.
    final Promotion promotion = (Promotion)object;
    title.setText(promotion.getTitle());
    image.setImage(R.drawable.ic_horn);

    // The feature image is stored under the owning place, so the path uses both the place id and
    // the promotion key; e.g. place p1 with promotion k2 gives
    // /places/p1/promotions/k2/feature.png.
    StorageReference ref = ImageStorageManager.getStorageReference("/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/feature.png");
    GlideApp.with(context)
            .load(ref)
            .placeholder(R.drawable.promotion_placeholder)
            .signature(new ObjectKey(promotion.getFeatureCacheTime()))
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image);

    final OnPromotionClickListener listener = promotion.getListener();
    // Without a listener the handler is cleared, so a recycled item never opens the promotion it
    // showed before.
    if(listener != null) {
      itemView.setOnClickListener(v -> listener.onPromotionClicked(promotion));
    } else {
      itemView.setOnClickListener(null);
    }
  }
}
