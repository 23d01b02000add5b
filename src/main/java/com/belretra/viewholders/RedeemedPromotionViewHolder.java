/*
 * Shows one completed promotion with its collection date. An unused one shows a tap-to-redeem
 * title and image; a used one shows the redeemed image and its use date, or an unknown marker when
 * no use date is stored.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.CompletedPromotion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

public class RedeemedPromotionViewHolder extends BasicViewHolder<FirebaseModel> {

    @BindView(R.id.redeemed_promotion_title)
    TextView title;
    @BindView(R.id.redeem_promotion_description)
    TextView description;
    @BindView(R.id.redeem_ready_image)
    ImageView image;

    /**
     * One formatter serves every instance. Its pattern gives the full weekday name, the unpadded
     * day and the full month name, with no year, in the locale current when the class loads.
     */
    private final static SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEEE d MMMM", Locale.getDefault());

    public RedeemedPromotionViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_redeemed_promotion);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FirebaseModel model) {
        CompletedPromotion completedPromotion = (CompletedPromotion) model;

        // Date(long) reads getDate as milliseconds since the epoch; getUsedDate below is read the
        // same way.
        description.setText(context.getString(R.string.redeem_collected_at, DATE_FMT.format(new Date(completedPromotion.getDate()))));
        if (!completedPromotion.isUsed()) {
            title.setText(R.string.redeem_tap);
            image.setImageResource(R.drawable.redeem_ready);
        } else {
            // Without a used date, the unknown string fills the same redeemed_at template, so the
            // title keeps its wording.
            if (completedPromotion.hasUsedDate()) {
                title.setText(context.getString(R.string.redeemed_at, DATE_FMT.format(new Date(completedPromotion.getUsedDate()))));
            } else {
                title.setText(context.getString(R.string.redeemed_at, context.getString(R.string.unknown)));
            }
            image.setImageResource(R.drawable.card_redeemed);
        }
    }
}
