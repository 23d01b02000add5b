/*
 * Supplies the three tabs of a place screen: promotions, rewards and information, all built for
 * one Place, with the extras handed only to the promotions fragment. The adapter keeps a reference
 * to the promotions fragment, so a caller can route back navigation into that fragment through
 * canGoBack and goBack.
 */
package com.belretra.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belretra.fragments.GroupInformationFragment;
import com.belretra.fragments.PlacePromotionsFragment;
import com.belretra.fragments.PlaceRewardsFragment;
import com.belretra.models.Place;

public class PlaceNavigationAdapter extends FragmentStatePagerAdapter {

    private final String[] mTabNames;

    private final Place mPlace;

    /**
     * Bundle passed unchanged to every promotions fragment this adapter creates.
     */
    private Bundle mExtras;

    private PlacePromotionsFragment mPromotionsFragment;

    public static final int POSITION_PROMOTIONS = 0;

    public static final int POSITION_REWARDS = 1;

    public static final int POSITION_INFORMATION = 2;

    public PlaceNavigationAdapter(FragmentManager manager,
                                  Place place, Bundle extras, String[] tabNames) {
        super(manager);
        mTabNames = tabNames;
        mPlace = place;
        mExtras = extras;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case POSITION_PROMOTIONS:
                // Only the most recently created promotions fragment is kept; instantiateItem
                // also takes one the pager restored from saved state.
                mPromotionsFragment = PlacePromotionsFragment.newInstance(mPlace, mExtras);
                return mPromotionsFragment;
            case POSITION_REWARDS:
                return PlaceRewardsFragment.newInstance(mPlace);
            case POSITION_INFORMATION:
                return GroupInformationFragment.newInstance(mPlace);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem returns the restored or newly created fragment for this position;
        // for position 0 it is cast, so that tab must always be a PlacePromotionsFragment.
        Object item = super.instantiateItem(container, position);
        // After a recreation the pager restores its fragments from saved state without calling
        // getItem, so the promotions fragment is taken here for back presses.
        if (position == POSITION_PROMOTIONS)
            mPromotionsFragment = (PlacePromotionsFragment) item;
        return item;
    }

    @Override
    public int getCount() {
        return mTabNames.length;
    }

    @Override
    public String getPageTitle(int position) {
        return mTabNames != null && position < mTabNames.length ? mTabNames[position] : "";
    }

    /**
     * False when no promotions fragment has been created or restored yet; otherwise it returns
     * whatever that fragment reports.
     */
    public boolean canGoBack() {
        return mPromotionsFragment != null && mPromotionsFragment.canGoBack();
    }

    /**
     * Does nothing until a promotions fragment has been created or restored.
     */
    public void goBack() {
        if (mPromotionsFragment != null)
            mPromotionsFragment.goBack();
    }
}
