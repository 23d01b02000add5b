package com.belretra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.belretra.R;
import com.belretra.adapters.MessagesNavigationAdapter;

/**
 * The messages tab of the main screen: inbox and history pages under a tab strip.
 */
public class MessagesTabFragment extends BaseFragment {

    @BindView(R.id.messages_pager)
    ViewPager mPager;
    @BindView(R.id.messages_tab_layout)
    TabLayout mTabLayout;

    public static MessagesTabFragment newInstance() {
        return new MessagesTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_messages_tab, container, false);
        ButterKnife.bind(this, v);

        // The child manager ties the pages to this fragment, so they go when the tab is swapped.
        MessagesNavigationAdapter adapter = new MessagesNavigationAdapter(getChildFragmentManager(),
                getResources().getStringArray(R.array.fragment_messages_tab_names));
        mPager.setAdapter(adapter);
        // Keeps both pages alive, so switching tabs never reloads a message list.
        mPager.setOffscreenPageLimit(adapter.getCount());

        // Builds one tab per page, titled from the adapter.
        mTabLayout.setupWithViewPager(mPager);

        return v;
    }
}
