/*
 * Shows a place's group header: a feature image, a round logo and a reward line that switches
 * between the short reward text and the longer terms. bind() stores both texts in fields, starts
 * both Glide loads and builds the short form. setSpanExpand and setSpanCollapse then call each
 * other through a clickable icon at the end of the line, and each rebuilds the whole text from a
 * string resource. Every bind() puts the row back to the short form.
 */
package com.belretra.viewholders;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class GroupInfoViewHolder extends BasicViewHolder<ViewTypeModel> {

  @BindView(R.id.place_image) ImageView image;
  @BindView(R.id.place_logo_image) ImageView placeLogoImage;
  @BindView(R.id.reward_description) TextView rewardDescription;

  /**
   * Kept in fields so the click handlers can rebuild the text after bind() has returned; each is
   * set to "--" when the place has no value.
   */
  private String shortDescription;
  private String longDescription;

  public GroupInfoViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_group_info);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(ViewTypeModel object) {
    final Place place = (Place)object;

    shortDescription = place.getReward() != null && !place.getReward().isEmpty() ? place.getReward() : "--";
    longDescription = place.getTerms() != null && !place.getTerms().isEmpty() ? place.getTerms() : "--";

    StorageReference ref = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/feature.png");
    GlideApp.with(context)
            .load(ref)
            .signature(new ObjectKey(place.getFeatureCacheTime()))
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image);

    StorageReference logoRef = ImageStorageManager.getStorageReference("/places/" + place.getKey() + "/logo.png");
    GlideApp.with(context)
            .load(logoRef)
            .placeholder(R.drawable.promotion_placeholder)
            .signature(new ObjectKey(place.getLogoCacheTime()))
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(placeLogoImage);

    // Without LinkMovementMethod, the ClickableSpan added in setSpanExpand would not receive taps.
    rewardDescription.setMovementMethod(LinkMovementMethod.getInstance());

    setSpanExpand();
  }

  private void setSpanExpand() {
    // The string resource is expected to hold one [ ] pair around the part to bold, with the
    // reward inserted as its argument.
    String fullText = context.getString(R.string.stamp_reward, shortDescription);

    // The part between the square brackets is shown in bold, the brackets themselves are removed
    int from = fullText.indexOf('[');
    // The minus one is needed because removing '[' shifts everything after it left by one. E.g.
    // "Reward: [Free coffee]" has '[' at 8 and ']' at 20, and after removal the bold span covers 8
    // to 19 of "Reward: Free coffee".
    int to = fullText.indexOf(']') - 1;

    // Two spaces are added: the last one becomes the icon, and the first keeps the icon apart from
    // the text.
    fullText = fullText.replace("[", "").replace("]", "") + "  ";

    SpannableString ss = new SpannableString(fullText);
    ss.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    ClickableSpan clickSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        setSpanCollapse();
      }
    };

    // The trailing character is replaced by a clickable expand icon
    int imageSize = context.getResources().getDimensionPixelSize(R.dimen.expand_button_size);
    Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_expand_more);
    icon.setBounds(0, 0, imageSize, imageSize);

    // The icon and the click span cover only the final character, so only a tap on the icon
    // switches the text.
    ss.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM), ss.length()-1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(clickSpan, ss.length()-1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    rewardDescription.setText(ss);
  }

  private void setSpanCollapse() {
    // Built the same way as setSpanExpand, but from the terms text with the collapse icon, and its
    // click leads back to setSpanExpand.
    String fullText = context.getString(R.string.stamp_terms, longDescription);

    int from = fullText.indexOf('[');
    int to = fullText.indexOf(']') - 1;

    fullText = fullText.replace("[", "").replace("]", "") + "  ";

    SpannableString ss = new SpannableString(fullText);
    ss.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    ClickableSpan clickSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        setSpanExpand();
      }
    };

    int imageSize = context.getResources().getDimensionPixelSize(R.dimen.expand_button_size);
    Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_expand_less);
    icon.setBounds(0, 0, imageSize, imageSize);

    ss.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BOTTOM), ss.length()-1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    ss.setSpan(clickSpan, ss.length()-1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    rewardDescription.setText(ss);
  }
}
