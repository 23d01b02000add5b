/*
 * Shows one place in an explore list. bind() casts the model to Place, writes its name and gives
 * the badge view a fixed place icon. It then loads the place's logo from Firebase Storage through
 * Glide into that same view and sends row clicks to the place's listener. The views come from the
 * item_explore_place layout and are attached in the constructor.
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
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;
import org.draterix.views.BadgeImageSquareImageView;

public class ExplorePlaceViewHolder extends BasicViewHolder<FirebaseModel> {

  @BindView(R.id.place_image) BadgeImageSquareImageView image;
  @BindView(R.id.place_title) TextView title;

  public ExplorePlaceViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_explore_place);
    // Fills the @BindView fields from itemView; without this, bind() would find those fields null.
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(FirebaseModel object) {
    // Callers must pass a Place; any other FirebaseModel throws ClassCastException here.
    final Place place = (Place)object;
    title.setText(place.getName());
    image.setImage(R.drawable.ic_place_white);

    StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
    GlideApp.with(context)
            .load(ref)
            .placeholder(R.drawable.promotion_placeholder)
            .signature(new ObjectKey(place.getLogoCacheTime()))
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image);

    final OnPlaceClickListener listener = place.getListener();
    // Without a listener the handler is cleared, so a recycled holder never acts for its previous
    // item.
    if(listener != null) {
      itemView.setOnClickListener(v -> listener.onPlaceClicked(place));
    } else {
      itemView.setOnClickListener(null);
    }
  }
}
