/*
 * Hosts the start screen: a toolbar plus two tabs paged by a ViewPager backed by
 * StartNavigationAdapter, with views bound through ButterKnife. On creation it also starts a
 * background country update and shows a toast when the device is offline. A result from the
 * registration request can switch the pager to the first page; every other result is passed on to
 * the hosted fragments.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.belretra.adapters.StartNavigationAdapter;
import com.belretra.managers.CountryManager;

import org.draterix.utils.Helper;
import org.draterix.utils.Job;

import java.util.List;

public class StartActivity extends BaseActivity {

    /**
     * Request code that onActivityResult handles itself instead of passing the result on to
     * fragments.
     */
    public static final int REQUEST_CODE_REGISTER = 39;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.start_tab_layout) TabLayout mTabLayout;
    @BindView(R.id.start_pager) ViewPager mPager;
    @BindView(R.id.toolbar_title) TextView mToolbarTitle;
    @BindView(R.id.toolbar_image) ImageView mToolbarImage;

    private StartNavigationAdapter mNavigationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Binding must follow setContentView because it looks the views up in the inflated layout.
        ButterKnife.bind(this);

        new Job(() ->  {
            CountryManager.update(getApplicationContext());
        }).execute();

        setToolbar();

        setTabs();

        if (Helper.isOffline(this)) {
            Toast.makeText(this, R.string.start_internet_required, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_REGISTER: {
                // Only a successful result carrying the fb_login extra moves the pager; the false
                // argument switches pages without animation.
                if (resultCode == RESULT_OK && data != null) {
                    if (data.hasExtra("fb_login")) {
                        mPager.setCurrentItem(0, false);
                    }
                }
                break;
            }
            // Passes the result to every fragment the manager holds, so the fragment that made the
            // request can react; the other fragments receive it as well.
            default: {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        // Hides the default action bar title so the app name appears only in the custom title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbarTitle.setText(R.string.app_name);
    }

    private void setTabs() {
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mNavigationAdapter = new StartNavigationAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.start_tabs));
        mPager.setAdapter(mNavigationAdapter);
        // Keeps every adapter page alive off screen, so switching tabs never recreates a page.
        mPager.setOffscreenPageLimit(mNavigationAdapter.getCount());
        // Rebuilds the tabs from the adapter's pages, so from here on the tab count follows the
        // adapter.
        mTabLayout.setupWithViewPager(mPager);

        TextView[] txtTabs = new TextView[mTabLayout.getTabCount()];

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < txtTabs.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null)
                continue;

            // Each tab gets its own inflated item_tab view; inflating it without a parent leaves
            // its layout params to the tab.
            View tabView = inflater.inflate(R.layout.item_tab, null);

            txtTabs[i] = tabView.findViewById(android.R.id.text1);
            tab.setCustomView(tabView);
            // Setting the text after the custom view lets the tab put the page title into the
            // custom view's android.R.id.text1 view.
            tab.setText(mNavigationAdapter.getPageTitle(i));
        }
    }
}
