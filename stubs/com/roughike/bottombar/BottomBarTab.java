// Stand-in for roughike BottomBar (com.roughike:bottom-bar), because it is not served; only the
// members the app calls. One tab of a BottomBar: its title and a small unread-count badge.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mBadgeView;

    /**
     * No icon is shown here: the tab is a row of title and badge, whereas the real tab draws its
     * icon with the title and puts the badge over it.
     */
    BottomBarTab(Context context, int id, String title) {
        super(context);
        setId(id);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        mTitleView = new TextView(context);
        mTitleView.setText(title);
        mTitleView.setTextSize(12);
        addView(mTitleView);

        float density = getResources().getDisplayMetrics().density;
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(9 * density);

        mBadgeView = new TextView(context);
        mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setTextSize(10);
        mBadgeView.setGravity(Gravity.CENTER);
        mBadgeView.setMinWidth((int) (18 * density));
        mBadgeView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        mBadgeView.setBackground(badgeBackground);
        mBadgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgeParams.leftMargin = (int) (4 * density);
        addView(mBadgeView, badgeParams);
    }

    /** Shows the count in the badge; 0 or less hides the badge. */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            mBadgeView.setVisibility(GONE);
        } else {
            mBadgeView.setText(String.valueOf(count));
            mBadgeView.setVisibility(VISIBLE);
        }
    }

    void setActive(boolean active, int activeColor, int inactiveColor) {
        setSelected(active);
        mTitleView.setTextColor(active ? activeColor : inactiveColor);
        mTitleView.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
    }
}
