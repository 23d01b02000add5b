/*
 * Supplies a login tab at position 0 and a registration tab at position 1, each a new fragment
 * from its newInstance factory.
 */
package com.belretra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.fragments.LoginFragment;
import com.belretra.fragments.RegisterFragment;

public class RegisterLoginAdapter extends FragmentStatePagerAdapter {

    private String[] mTabNames;

    public static final int POSITION_LOGIN = 0;

    public static final int POSITION_REGISTER = POSITION_LOGIN + 1;

    public RegisterLoginAdapter(FragmentManager manager, String[] tabNames) {
        super(manager);
        mTabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_LOGIN:
                return LoginFragment.newInstance();
            case POSITION_REGISTER:
                return RegisterFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Tab count is the names array length, so more than two names leave getItem returning null
        // for the extra positions.
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        // Out-of-range positions get an empty title instead of throwing.
        return mTabNames != null && position < mTabNames.length ? mTabNames[position] : "";
    }
}
