package com.belretra.factories;

import android.view.LayoutInflater;
import android.view.ViewGroup;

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

/**
 * Builds the row holder for each list view type that this app renders. The integer cases must
 * match the view types that the models report; a number used twice would not compile, and a
 * missing number falls through to null.
 */
public class GeneralViewHolderFactory extends ViewHolderFactory<ViewTypeModel> {
    @Override
    public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
        switch (viewType) {
            case 24:
                return new InfoMessageViewHolder(inflater, parent);
            case 243:
                return new PhoneNumberViewHolder(inflater, parent);
            case 1355:
                return new LocationEmailViewHolder(inflater, parent);
            case 32908:
                return new PlaceLinkViewHolder(inflater, parent);
            case 93204:
                return new SocialViewHolder(inflater, parent);
            case 390:
                return new DiscoverLabelViewHolder(inflater, parent);
            case 89324:
                return new RewardViewHolder(inflater, parent);
            case 209:
                return new DiscoverImageViewHolder(inflater, parent);
            case 3289:
                return new InformationIconViewHolder(inflater, parent);
            case 3902:
                return new PromotionBlockViewHolder(inflater, parent);
        }
        // Any viewType not listed above gets null back, so every type a model reports needs a case
        // here.
        return null;
    }
}
