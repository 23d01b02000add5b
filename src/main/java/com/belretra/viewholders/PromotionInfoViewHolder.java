/*
 * Fills one promotion-info row from a PromotionInfo model. bind() writes the price, the stamp or
 * points labels and count, and the reward text, then loads two images with Glide from storage
 * paths built from the place and promotion keys. The reward text toggles in place: setSpanExpand()
 * shows the short description with an expand icon. Tapping that icon calls setSpanCollapse(),
 * which shows the long description with a collapse icon, and tapping that calls setSpanExpand()
 * again. Both read the description fields that bind() stores first, so each bind resets the row to
 * the short text of its current promotion.
 */
package com.belretra.viewholders;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.PromotionInfo;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class PromotionInfoViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.place_image)
    ImageView image;
    @BindView(R.id.promotion_price)
    TextView price;
    @BindView(R.id.promotion_stamp_count)
    TextView stampCount;
    @BindView(R.id.reward_description)
    TextView description;
    @BindView(R.id.promotion_image)
    ImageView promotionImage;
    @BindView(R.id.promotion_stamp_per_label)
    TextView stampPerLabel;
    @BindView(R.id.promotion_reward_after)
    TextView rewardAfterLabel;

    /**
     * Kept from the last bind so the tap handlers, which run later, rebuild the text for the
     * promotion the row now shows.
     */
    private String shortDescription;
    private String longDescription;

    /**
     * ButterKnife.bind must follow the super constructor, which inflates item_promotion_info into
     * itemView where the annotated views are looked up.
     */
    public PromotionInfoViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_promotion_info);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel model) {
        PromotionInfo promotionInfoModel = (PromotionInfo) model;

        Place place = promotionInfoModel.getPlace();
        Promotion promotion = promotionInfoModel.getPromotion();

        shortDescription = promotion.getShortDescription();
        longDescription = promotion.getLongDescription();

        price.setText(promotion.getStampPerDescription());
        stampCount.setText(context.getString(R.string.stamp_amount, promotion.getStamps()));
        // Without LinkMovementMethod the ClickableSpan on the trailing icon would get no taps, and
        // expand and collapse would not work.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // The surismiles check comes first, so a surismiles promotion gets its own labels even if
        // its type is also "points"; other types get the stamp labels and the stamp count set just
        // above, so a recycled row drops the labels of its previous promotion.
        if (promotion.isSurismiles()) {
            stampPerLabel.setText(R.string.stamp_surismiles_per);
            rewardAfterLabel.setText(R.string.stamp_surismiles_value);
            // Points are formatted with two decimals after the label, so 12.5 shows as 12.50, with
            // the default locale's decimal separator.
            stampCount.setText(String.format("%s %.2f", context.getString(R.string.stamp_surismiles_price_value), promotion.getPoints()));
        } else if (promotion.getType().equals("points")) {
            stampPerLabel.setText(R.string.stamp_point_per);
            rewardAfterLabel.setText(R.string.stamp_point_value);
            stampCount.setText(String.format("%s %.2f", context.getString(R.string.stamp_point_price_value), promotion.getPoints()));
        } else {
            stampPerLabel.setText(R.string.stamp_stamp_per);
            rewardAfterLabel.setText(R.string.item_promotion_info_reward_after);
        }

        // Must run after shortDescription is set above, since it builds its text from that field.
        setSpanExpand();

        // The ObjectKey signature makes Glide treat a changed cache time as a new image, so an
        // updated file is fetched instead of the cached copy.
        String path = "/places/" + place.getKey() + "/promotions/" + promotion.getKey() + "/feature.png";
        GlideApp.with(context)
                .load(ImageStorageManager.getStorageReference(path))
                .signature(new ObjectKey(promotion.getFeatureCacheTime()))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);

        String logoPath = "/places/" + promotion.getPlaceId() + "/logo.png";
        GlideApp.with(context)
                .load(ImageStorageManager.getStorageReference(logoPath))
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(place.getLogoCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(promotionImage);
    }

    /**
     * The stamp_reward text must contain a '[' before a ']' around the part to bold. Removing '['
     * shifts later characters left by one, so end is the ']' index minus one. In "Get [free tea]
     * now", '[' is at 4 and ']' at 13, so the bold span covers 4 to 12, exactly "free tea".
     */
    private void setSpanExpand() {
        String text = context.getString(R.string.stamp_reward, shortDescription);
        int start = text.indexOf('[');
        int end = text.indexOf(']') - 1;
        text = text.replace("[", "").replace("]", "");
        // Of the two appended spaces, the first separates the text from the icon and the last is
        // drawn as the icon.
        SpannableString ss = new SpannableString(text + "  ");
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                setSpanCollapse();
            }
        };

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.expand_button_size);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_expand_more);
        icon.setBounds(0, 0, iconSize, iconSize);

        // The icon and the ClickableSpan cover only the final character, so only the icon is
        // tappable; the icon needs its bounds set, or the ImageSpan has no size.
        ss.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM), ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        description.setText(ss);
    }

    /**
     * Built the same way as setSpanExpand, but from stamp_terms and longDescription, with the
     * collapse icon, and with the same bracket precondition.
     */
    private void setSpanCollapse() {
        String text = context.getString(R.string.stamp_terms, longDescription);
        int start = text.indexOf('[');
        int end = text.indexOf(']') - 1;
        text = text.replace("[", "").replace("]", "");
        SpannableString ss = new SpannableString(text + "  ");
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                setSpanExpand();
            }
        };

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.expand_button_size);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_expand_less);
        icon.setBounds(0, 0, iconSize, iconSize);
        ss.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM), ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        description.setText(ss);
    }


}
