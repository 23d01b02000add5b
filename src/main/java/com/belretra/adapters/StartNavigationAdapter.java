/*
 * Supplies the two pages of the start screen: the login or register choice and the about page. It
 * extends FragmentPagerAdapter, which keeps each created fragment in the manager and only detaches
 * it when it is off screen, unlike the state-saving pager adapters beside it.
 */
package com.belretra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belretra.fragments.AboutFragment;
import com.belretra.fragments.StartLoginRegisterFragment;

public class StartNavigationAdapter extends FragmentPagerAdapter {

    private String[] mTabNames;

    public static final int POSITION_START_LOGIN_REGISTER = 0;

    public static final int POSITION_ABOUT = POSITION_START_LOGIN_REGISTER + 1;

    public StartNavigationAdapter(FragmentManager manager, String[] tabNames) {
        super(manager);
        mTabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_START_LOGIN_REGISTER:
                return StartLoginRegisterFragment.newInstance();
            case POSITION_ABOUT:
                return AboutFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Page count comes from the names array and must stay within the two positions getItem
        // handles.
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        return mTabNames != null && position < mTabNames.length ? mTabNames[position] : "";
    }
}
