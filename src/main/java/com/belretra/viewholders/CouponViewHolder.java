/*
 * Binds a Coupon to an item_coupon row in two stages. The title shows at once, while the place
 * name is cleared and the image is reset to a placeholder. QrCodeScanManager.fetchPlace then loads
 * the coupon's place asynchronously and fills in its name and circle-cropped logo. mCoupon lets
 * that late result be dropped if the holder has been rebound meanwhile. The see-more button
 * forwards to the coupon's listener.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnCouponClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Coupon;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.utils.Helper;
import org.draterix.viewholders.BasicViewHolder;

public class CouponViewHolder extends BasicViewHolder<FirebaseModel> {

  @BindView(R.id.coupon_place_image)
  ImageView image;
  @BindView(R.id.coupon_title)
  TextView title;
  @BindView(R.id.coupon_place_name)
  TextView placeTitle;
  @BindView(R.id.coupon_see_more)
  Button seeMore;

  /** The coupon bound last; a place fetch for an earlier coupon must not touch the item. */
  private Coupon mCoupon;

  public CouponViewHolder(LayoutInflater inflater, ViewGroup parent) {
    super(inflater, parent, R.layout.item_coupon);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(FirebaseModel item) {
    // The cast requires the adapter to bind only Coupon models to this holder.
    Coupon coupon = (Coupon) item;
    // Set before the fetch starts, so the callback compares against the coupon of this bind.
    mCoupon = coupon;
    title.setText(coupon.getTitle());
    // Cleared so a recycled row does not show the previous place's name while the fetch is
    // pending.
    placeTitle.setText("");
    // The placeholder replaces a recycled item's logo until this coupon's place arrives.
    GlideApp.with(context).load(R.drawable.promotion_placeholder).into(image);
    String placeId = coupon.getPlaceId();
    QrCodeScanManager.fetchPlace(
        placeId,
        place -> {
          // The holder may have been rebound to another coupon while the place was fetched.
          if (!Helper.isValidContext(context) || mCoupon != coupon) {
            return;
          }
          placeTitle.setText(place.getName());
          StorageReference ref = ImageStorageManager.getStorageReference("/places/" + placeId + "/logo.png");
          GlideApp.with(context)
                  .load(ref)
                  .placeholder(R.drawable.promotion_placeholder)
                  .signature(new ObjectKey(place.getLogoCacheTime()))
                  .circleCrop()
                  .transition(DrawableTransitionOptions.withCrossFade())
                  .into(image);
        },
        () -> {

        });
    OnCouponClickListener listener = coupon.getListener();
    if (listener != null) {
      seeMore.setOnClickListener(view -> listener.onCouponClicked(coupon));
    } else {
      // Clearing the handler matters on reuse; otherwise the button would still open the
      // previously bound coupon.
      seeMore.setOnClickListener(null);
    }
  }

}
