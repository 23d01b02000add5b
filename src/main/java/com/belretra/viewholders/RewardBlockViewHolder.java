/*
 * Binds a Promotion into a numbered reward block showing bold-marked reward text, title, price,
 * stamp count or points labels, and a feature image from storage, plus a click listener when the
 * promotion has one. The block number comes from the adapter position. Points-type promotions hide
 * the stamp holder and collapse its width.
 */
package com.belretra.viewholders;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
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
import com.belretra.interfaces.OnPromotionClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Promotion;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class RewardBlockViewHolder extends BasicViewHolder<FirebaseModel> {
    @BindView(R.id.reward_image)
    ImageView image;
    @BindView(R.id.reward_description)
    TextView description;
    @BindView(R.id.reward_number)
    TextView number;
    @BindView(R.id.reward_stamp_count)
    TextView stampCount;
    @BindView(R.id.reward_price)
    TextView price;
    @BindView(R.id.reward_stamps_holder)
    View rewardStampHolder;
    @BindView(R.id.reward_stamp_per)
    TextView stampPerLabel;
    @BindView(R.id.reward_title)
    TextView title;


    public RewardBlockViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_reward_block);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FirebaseModel model) {
        Promotion promotion = (Promotion) model;

        // The stamp_reward text must hold a '[' before a ']'. Once both are removed, text after
        // '[' moves left one place, so end is the ']' index minus one. In "Get [free tea] now",
        // '[' is at 4 and ']' at 13, so the bold span covers 4 to 12, "free tea".
        String rewardText = context.getString(R.string.stamp_reward, promotion.getShortDescription());
        int start = rewardText.indexOf('[');
        int end = rewardText.indexOf(']') - 1;
        rewardText = rewardText.replace("[", "").replace("]", "");
        SpannableString ss = new SpannableString(rewardText);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        description.setText(ss);
        title.setText(promotion.getTitle());
        // Adapter positions start at zero, so the first row shows 1.
        number.setText(Integer.toString(getAdapterPosition() + 1));
        price.setText(promotion.getStampPerDescription());

        // Both branches set visibility and width because a recycled row may have shown the other
        // type. Width 0 keeps the invisible holder from taking space, and WRAP_CONTENT restores
        // it.
        if (promotion.isPointsType()) {
            rewardStampHolder.setVisibility(View.INVISIBLE);
            rewardStampHolder.getLayoutParams().width = 0;
        }else {
            rewardStampHolder.setVisibility(View.VISIBLE);
            rewardStampHolder.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            stampCount.setText(context.getString(R.string.stamp_amount, promotion.getStamps()));
        }
        // Surismiles is checked first, so its label wins even for a points-type promotion.
        if (promotion.isSurismiles()) {
            stampPerLabel.setText(R.string.stamp_surismiles_per);
        } else {
            stampPerLabel.setText((promotion.isPointsType()) ? R.string.stamp_point_per : R.string.stamp_stamp_per);
        }

        String path = "/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/feature.png";
        StorageReference storageReference = ImageStorageManager.getStorageReference(path);
        // The cache-time signature makes Glide reload the image when that time changes.
        GlideApp.with(context)
                .load(storageReference)
                .signature(new ObjectKey(promotion.getFeatureCacheTime()))
                .centerCrop()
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
