/*
 * Maps a view type number to the holder that displays that kind of model, inflating each holder's
 * layout through the given inflater into the parent. Each case is keyed on one model class's
 * VIEW_TYPE constant, so adding a new kind of row means a new model constant plus a new case here.
 * Every holder comes back typed as BasicViewHolder of ViewTypeModel, so a single list can mix all
 * ten kinds of holder.
 */
package com.belretra.factories;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belretra.models.DiscoverImage;
import com.belretra.models.DiscoverLabel;
import com.belretra.models.InfoMessage;
import com.belretra.models.InformationIcon;
import com.belretra.models.LocationEmail;
import com.belretra.models.LocationPhoneNumber;
import com.belretra.models.PlaceData;
import com.belretra.models.PromotionBlock;
import com.belretra.models.RewardViewModel;
import com.belretra.models.Social;
import com.belretra.viewholders.DiscoverImageViewHolder;
import com.belretra.viewholders.DiscoverLabelViewHolder;
import com.belretra.viewholders.InfoMessageViewHolder;
import com.belretra.viewholders.InformationIconViewHolder;
import com.belretra.viewholders.LocationEmailViewHolder;
import com.belretra.viewholders.PhoneNumberViewHolder;
import com.belretra.viewholders.PlaceLinkViewHolder;
import com.belretra.viewholders.PromotionBlockViewHolder;
import com.belretra.viewholders.RewardViewHolder;
import com.belretra.viewholders.SocialViewHolder;

import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class GeneralViewHolderFactory extends ViewHolderFactory<ViewTypeModel> {
    @Override
    public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
        // The case labels are compile-time constants, so two model classes sharing one VIEW_TYPE
        // value would not compile here. For example, passing PromotionBlock.VIEW_TYPE yields a
        // PromotionBlockViewHolder built on the same inflater and parent.
        switch (viewType) {
            case InfoMessage.VIEW_TYPE:
                return new InfoMessageViewHolder(inflater, parent);
            case LocationPhoneNumber.VIEW_TYPE:
                return new PhoneNumberViewHolder(inflater, parent);
            case LocationEmail.VIEW_TYPE:
                return new LocationEmailViewHolder(inflater, parent);
            case PlaceData.VIEW_TYPE:
                return new PlaceLinkViewHolder(inflater, parent);
            case Social.VIEW_TYPE:
                return new SocialViewHolder(inflater, parent);
            case DiscoverLabel.VIEW_TYPE:
                return new DiscoverLabelViewHolder(inflater, parent);
            case RewardViewModel.VIEW_TYPE:
                return new RewardViewHolder(inflater, parent);
            case DiscoverImage.VIEW_TYPE:
                return new DiscoverImageViewHolder(inflater, parent);
            case InformationIcon.VIEW_TYPE:
                return new InformationIconViewHolder(inflater, parent);
            case PromotionBlock.VIEW_TYPE:
                return new PromotionBlockViewHolder(inflater, parent);
        }
        // This is reached only when viewType matches none of the ten cases, and the caller then
        // gets null instead of a holder.
        return null;
    }
}
