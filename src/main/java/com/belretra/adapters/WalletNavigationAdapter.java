/*
 * Supplies the wallet pager's pages by position (wallet, rewards, coupons), each created through
 * its newInstance factory, with page count and titles taken from the given names array.
 */
package com.belretra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.fragments.CouponsFragment;
import com.belretra.fragments.RewardsFragment;
import com.belretra.fragments.WalletFragment;

public class WalletNavigationAdapter extends FragmentStatePagerAdapter {

    public static final int POSITION_WALLET = 0;
    public static final int POSITION_REWARDS = 1;
    public static final int POSITION_COUPONS = 2;

    private String[] mTabNames;

    public WalletNavigationAdapter(FragmentManager fm, String[] tabNames) {
        super(fm);
        mTabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {

        // getCount uses the names array's length, so a fourth name would request position 3 here
        // and receive null.
        switch (position) {
            case POSITION_WALLET:
                return WalletFragment.newInstance();
            case POSITION_REWARDS:
                return RewardsFragment.newInstance();
            case POSITION_COUPONS:
                return CouponsFragment.newInstance();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        // An out-of-range position yields an empty title rather than throwing.
        return mTabNames != null && position < mTabNames.length ? mTabNames[position] : "";
    }
}
