/*
 * Shows a points total, counting up from the previously shown value when the total has grown.
 */
package com.belretra.viewholders;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.PromotionPointsViewModel;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class PromotionPointsViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.promotion_points)
    TextView points;

    public PromotionPointsViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
        super(inflater, viewGroup, R.layout.item_promotion_points);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel model) {
        PromotionPointsViewModel promotionPointsViewModel = (PromotionPointsViewModel) model;
        // Only an increase animates: from 40 to 55, the text steps through the integers over 1000
        // ms. An equal or lower value is written at once.
        if (promotionPointsViewModel.getPoints() > promotionPointsViewModel.getPreviousPoints()) {
            ValueAnimator v = new ValueAnimator();
            v.setObjectValues(promotionPointsViewModel.getPreviousPoints(), promotionPointsViewModel.getPoints());
            v.setDuration(1000);

            // The animated values are Integers because both int endpoints passed to
            // setObjectValues are boxed as Integer.
            v.addUpdateListener(animation -> points.setText((Integer) animation.getAnimatedValue() + ""));
            v.start();
            // Stored right after starting, so a later rebind of the same model shows the value
            // without replaying the animation.
            promotionPointsViewModel.setPreviousPoints(promotionPointsViewModel.getPoints());
        }else {
            points.setText(Integer.toString(promotionPointsViewModel.getPoints()));
            promotionPointsViewModel.setPreviousPoints(promotionPointsViewModel.getPoints());
        }
    }
}
