/*
 * Draws a black 1-pixel divider under reward rows, inset by the given padding at both ends and
 * skipped for the last adapter item.
 */
package com.belretra.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.models.RewardViewModel;

public class RewardsDividerDecorator extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private int mPadding;

    public RewardsDividerDecorator(int padding) {
        mPaint = new Paint();
        mPaint.setColor(0xFF000000);
        mPaint.setStrokeWidth(1f);
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewAdapterPosition();
        if (position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }

        outRect.setEmpty();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Only attached children are walked, so dividers are drawn for the visible rows on each
        // frame.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = layoutParams.getViewAdapterPosition();
            int type = parent.getAdapter().getItemViewType(position);
            // Draw a line below every reward item except the last one
            if (position < state.getItemCount() - 1 && type == RewardViewModel.VIEW_TYPE) {
                // Adding translationY keeps the line on a row while it animates: a child with
                // bottom 200 moved up by 20 draws at y 180.
                float lineY = child.getBottom() + child.getTranslationY();
                // A row spanning 0 to 1080 with padding 16 gets a line from 16 to 1064.
                c.drawLine(child.getLeft() + mPadding, lineY, child.getRight() - mPadding, lineY, mPaint);
            }
        }
    }
}
