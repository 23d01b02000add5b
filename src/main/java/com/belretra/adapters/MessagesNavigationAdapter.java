/*
 * Supplies two message tabs that show the same fragment class, told apart by the category passed
 * in: null for the inbox and "history" for past messages.
 */
package com.belretra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.fragments.MessagesCategoryFragment;

public class MessagesNavigationAdapter extends FragmentStatePagerAdapter {

    private String[] mTabNames;

    public static final int POSITION_INBOX = 0;

    public static final int POSITION_HISTORY = POSITION_INBOX + 1;

    public MessagesNavigationAdapter(FragmentManager manager, String[] tabNames) {
        super(manager);
        mTabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_INBOX:
                return MessagesCategoryFragment.newInstance(null);
            case POSITION_HISTORY:
                return MessagesCategoryFragment.newInstance("history");
        }
        return null;
    }

    @Override
    public int getCount() {
        // Tab count follows the names array; names beyond position 1 would make getItem return
        // null.
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        // Positions past the end of the names array get an empty title rather than an exception.
        return mTabNames != null && position < mTabNames.length ? mTabNames[position] : "";
    }
}
