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

  public CouponViewHolder(LayoutInflater inflater, ViewGroup parent) {
    super(inflater, parent, R.layout.item_coupon);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(FirebaseModel item) {
    Coupon coupon = (Coupon) item;
    title.setText(coupon.getTitle());
    placeTitle.setText("");
    String placeId = coupon.getPlaceId();
    QrCodeScanManager.fetchPlace(
        placeId,
        place -> {
          if (!Helper.isValidContext(context)) {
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
    }
  }

}
