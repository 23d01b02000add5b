/*
 * Puts a fixed gap below promotion blocks so consecutive blocks are separated, while other items
 * and the list's final item get no offset.
 */
package com.belretra.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.models.PromotionBlock;

public class PromotionBlockSpacingDecorator extends RecyclerView.ItemDecoration {

    private int mSpacing;

    public PromotionBlockSpacingDecorator(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int viewType = adapter.getItemViewType(position);
        boolean isPromotion = viewType == PromotionBlock.VIEW_TYPE;
        // The last position is treated as the rewards spacer: with 5 items, position 4 gets no gap
        // even if it is a promotion.
        boolean isRewardsSpacer = position + 1 == parent.getAdapter().getItemCount();
        if (isPromotion && !isRewardsSpacer) {
            outRect.set(0, 0, 0, mSpacing);
        } else {
            outRect.setEmpty();
        }

    }
}
