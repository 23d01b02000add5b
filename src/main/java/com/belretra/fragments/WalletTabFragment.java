/*
 * Hosts the wallet pages in a ViewPager joined to a TabLayout, and gives each tab a custom view
 * with a "new" marker. The rewards and coupons markers are stored as booleans in the default
 * shared preferences, so they survive restarts. They are turned on when a count-change callback
 * arrives while another tab is showing, and turned off when their tab is selected. The tab
 * constants double as pager positions and indexes into mNewIndicators.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.belretra.R;
import com.belretra.adapters.WalletNavigationAdapter;
import com.belretra.interfaces.OnWalletTabIndicatorChanged;

public class WalletTabFragment extends BaseFragment implements OnWalletTabIndicatorChanged {

    public static final int TAB_WALLET = 0;
    public static final int TAB_REWARDS = 1;
    public static final int TAB_COUPONS = 2;

    /**
     * Preference keys read by showIndicator and written by setShowIndicator.
     */
    private static final String KEY_UPDATES_REWARDS = "updates_available.rewards";
    private static final String KEY_UPDATES_COUPONS = "updates_available.coupons";

    @BindView(R.id.wallet_pager)
    ViewPager mPager;
    @BindView(R.id.wallet_tab_layout)
    TabLayout mTabLayout;

    /**
     * One marker view per tab, filled in onCreateView; indexed by the tab constants.
     */
    View[] mNewIndicators;
    /**
     * Set in onAttach and cleared in onDetach; the preference helpers need it to be non-null.
     */
    private Context mContext;

    public static WalletTabFragment newInstance() {
        return new WalletTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_tab_wallet, container, false);
        ButterKnife.bind(this, v);

        // adds the first two tabs
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());

        // configure the view pager
        WalletNavigationAdapter adapter = new WalletNavigationAdapter(getChildFragmentManager(),
                getResources().getStringArray(R.array.wallet_tabs));
        mPager.setAdapter(adapter);
        // Keeps every page alive, so switching tabs never recreates a page fragment.
        mPager.setOffscreenPageLimit(adapter.getCount());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a tab hides its marker at once and, for rewards or coupons, clears the
                // stored flag. The wallet tab has no stored flag.
                mNewIndicators[position].setVisibility(View.GONE);
                if (position == TAB_REWARDS) {
                    setShowIndicator(KEY_UPDATES_REWARDS, false);
                } else if (position == TAB_COUPONS) {
                    setShowIndicator(KEY_UPDATES_COUPONS, false);
                }
            }
        });


        // actually pairs the view pager to the tab layout
        // set the names of the tabs from the adapter
        mTabLayout.setupWithViewPager(mPager);

        // setupWithViewPager rebuilds the tabs from the adapter, so both arrays are sized by the
        // adapter's page count.
        TextView[] tabTextViews = new TextView[mTabLayout.getTabCount()];
        mNewIndicators = new View[mTabLayout.getTabCount()];
        for (int i = 0; i < tabTextViews.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) continue;

            // Inflated with no parent because the tab takes the view through setCustomView.
            View indicatorView = inflater.inflate(R.layout.item_tab_indicator, null);
            tabTextViews[i] = indicatorView.findViewById(android.R.id.text1);
            mNewIndicators[i] = indicatorView.findViewById(R.id.tab_new_indicator);

            // The markers are restored from preferences, so a flag set in an earlier session shows
            // again.
            if (i == TAB_REWARDS && showIndicator(KEY_UPDATES_REWARDS))
                mNewIndicators[i].setVisibility(View.VISIBLE);
            if (i == TAB_COUPONS && showIndicator(KEY_UPDATES_COUPONS))
                mNewIndicators[i].setVisibility(View.VISIBLE);
            tab.setCustomView(indicatorView);
            // TabLayout puts the tab text into the custom view's TextView with id
            // android.R.id.text1.
            tab.setText(adapter.getPageTitle(i));
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onRewardsCountChanged(int count) {
        // The count is not used. A change on the tab the user is viewing sets no marker, because
        // it is already seen.
        if (mPager.getCurrentItem() == TAB_REWARDS) return;
        mNewIndicators[TAB_REWARDS].setVisibility(View.VISIBLE);
        setShowIndicator(KEY_UPDATES_REWARDS, true);
    }

    @Override
    public void onCouponCountChanged(int count) {
        // Same rule as for rewards: no marker while the coupons tab is current.
        if (mPager.getCurrentItem() == TAB_COUPONS) return;
        mNewIndicators[TAB_COUPONS].setVisibility(View.VISIBLE);
        setShowIndicator(KEY_UPDATES_COUPONS, true);
    }

    @Override
    public void onYourPlacesCountChanged(int count) {

    }

    private boolean showIndicator(String tag) {
        // Missing keys read as false, so no marker shows until an update has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(tag, false);
    }

    private void setShowIndicator(String tag, boolean showIndicator) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit().putBoolean(tag, showIndicator).apply();
    }
}
