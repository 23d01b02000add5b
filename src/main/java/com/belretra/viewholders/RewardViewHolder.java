package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belretra.R;
import com.belretra.interfaces.OnRewardClickListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Promotion;
import com.belretra.models.RewardViewModel;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;
import org.draterix.views.BadgeSquareImageView;

/**
 * Shows a reward with its place or short description, and a badge with the number of completed
 * promotions.
 */
public class RewardViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.promotion_redeem)
    Button redeem;
    @BindView(R.id.promotion_title)
    TextView title;
    @BindView(R.id.promotion_description)
    TextView description;
    @BindView(R.id.promotion_badge_image)
    BadgeSquareImageView image;

    /** The reward bound last; a place fetch for an earlier reward must not touch the row. */
    private RewardViewModel mReward;

    public RewardViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_reward);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel model) {
        RewardViewModel rewardViewModel = (RewardViewModel) model;
        mReward = rewardViewModel;

        title.setText(rewardViewModel.getPromotion().getTitle());
        if (rewardViewModel.isWalletReward()) {
            // The place name arrives asynchronously. Until it does, and if the fetch fails (its
            // callback is empty), the description stays empty rather than show an earlier item's
            // text; a name for an item bound before this one is dropped.
            description.setText("");
            QrCodeScanManager.fetchPlace(
                    rewardViewModel.getPromotion().getPlaceId(),
                    place -> {
                        if (mReward == rewardViewModel)
                            description.setText(place.getName());
                    },
                    () -> {}
            );
        }else {
            description.setText(rewardViewModel.getPromotion().getShortDescription());
        }

        Promotion promotion = rewardViewModel.getPromotion();
        String path = "/places/" + promotion.getPlaceId() + "/promotions/" + promotion.getKey() + "/feature.png";
        GlideApp.with(context)
                .load(ImageStorageManager.getStorageReference(path))
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(promotion.getFeatureCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);
        // The badge text is the number of completed promotions, e.g. a list of 3 shows "3".
        image.setText(Integer.toString(rewardViewModel.getCompletedPromotions().size()));

        OnRewardClickListener listener = rewardViewModel.getListener();
        // Without a listener, the redeem button's handler from an earlier bind is cleared.
        if (listener != null) {
            redeem.setOnClickListener(v -> listener.onCompletedPromotionClickListener(rewardViewModel));
        } else {
            redeem.setOnClickListener(null);
        }
    }
}
