/*
 * Adds the same offset on all four sides of list items, except views whose adapter type is 4,
 * WalletAdapter.INFO_MESSAGE_VIEWTYPE or the wallet header's 3333333.
 */
package com.belretra.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belretra.adapters.WalletAdapter;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    protected int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * The dimension resource is converted to whole pixels.
     */
    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state
    ) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, keeps what the superclass
        // set.
        if (position==RecyclerView.NO_POSITION){
            return;
        }
        int viewType = parent.getAdapter().getItemViewType(position);
        // Next step, info message and super group items get no offset
        if (viewType != 4 &&
                viewType != WalletAdapter.INFO_MESSAGE_VIEWTYPE &&
                viewType!=3333333) {
            // E.g. an offset of 8 gives 8 px per side, so neighbouring items end up 16 px apart.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }

    }
}
