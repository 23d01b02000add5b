/*
 * Supplies the three tabs of a group screen, each a fragment built for the same Place: the group
 * view, its places and its information. The first tab picks a super-group fragment or a plain
 * group fragment according to Place.isSuperGroup(). Positions other than the three constants
 * produce null.
 */
package com.belretra.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.fragments.GroupFragment;
import com.belretra.fragments.GroupInformationFragment;
import com.belretra.fragments.GroupPlacesFragment;
import com.belretra.fragments.SuperGroupFragment;
import com.belretra.models.Place;

public class GroupNavigationAdapter extends FragmentStatePagerAdapter {

    private final String[] mTabNames;

    private final Place mPlace;



    public static final int POSITION_GROUP = 0;

    public static final int POSITION_PLACES = 1;

    public static final int POSITION_INFORMATION = 2;

    public GroupNavigationAdapter(FragmentManager manager, String[] tabNames, Place place) {
        super(manager);
        mTabNames = tabNames;
        mPlace = place;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_GROUP:
                return mPlace.isSuperGroup() ?
                        SuperGroupFragment.newInstance(mPlace) : GroupFragment.newInstance(mPlace);
            case POSITION_PLACES:
                return GroupPlacesFragment.newInstance(mPlace);
            case POSITION_INFORMATION:
                return GroupInformationFragment.newInstance(mPlace);
        }
        return null;
    }

    @Override
    public int getCount() {
        // The tab count comes from the names array, so it must not exceed the three positions
        // getItem can build.
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        return mTabNames[position];
    }
}
