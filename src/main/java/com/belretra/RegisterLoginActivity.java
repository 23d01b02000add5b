/*
 * Hosts a two-page register/login pager under a toolbar and lets other code show a loading state
 * or switch pages. onCreate binds the views, sets up the toolbar with an up arrow, builds the tabs
 * from RegisterLoginAdapter and the reglogin_tabs titles, and starts with the content visible.
 * loading swaps the content and progress views. isTabSelected and switchTab read and move the
 * ViewPager's current page.
 */
package com.belretra;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.belretra.adapters.RegisterLoginAdapter;
import com.belretra.interfaces.ILoadingIndicator;
import com.belretra.interfaces.ITabManager;

public class RegisterLoginActivity extends BaseActivity implements ILoadingIndicator, ITabManager {

    @BindView(R.id.toolbar)             Toolbar mToolbar;
    @BindView(R.id.toolbar_title)       TextView mToolbarTitle;
    @BindView(R.id.toolbar_image)       ImageView mToolbarImage;

    @BindView(R.id.reglogin_tab_layout) TabLayout mTabLayout;
    @BindView(R.id.reglogin_pager)      ViewPager mPager;
    @BindView(R.id.progress_indicator)  View mProgressIndicator;
    @BindView(R.id.reglogin_content)    View mContent;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_login);
        // Binding must follow setContentView, because it searches the window's views. It must also
        // come before setToolbar and setTabs, which use the bound fields.
        ButterKnife.bind(this);
        setToolbar();
        setTabs();
        loading(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than navigating to a parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        // The default title is hidden because the text goes into the custom mToolbarTitle view
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbarTitle.setText(R.string.app_name);
    }

    private void setTabs() {
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        RegisterLoginAdapter adapter = new RegisterLoginAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.reglogin_tabs));
        mPager.setAdapter(adapter);
        mPager.setOffscreenPageLimit(0);
        // setupWithViewPager refills the tab strip from the adapter's pages, so the tab count used
        // below follows the adapter.
        mTabLayout.setupWithViewPager(mPager);

        TextView[] tabTextViews = new TextView[mTabLayout.getTabCount()];
        LayoutInflater inflater = getLayoutInflater();

        // Iterate over all tabs and set the custom view
        for (int i = 0; i < tabTextViews.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if(tab == null)
                continue;

            // The custom view needs a TextView with android.R.id.text1 for the tab text set below
            // to appear in it.
            @SuppressLint("InflateParams") View customView = inflater.inflate(R.layout.item_tab, null);
            tabTextViews[i] = customView.findViewById(android.R.id.text1);
            tab.setCustomView(customView);
            tab.setText(adapter.getPageTitle(i));
        }
    }

    @Override
    public void loading(boolean loading) {
        // Exactly one of the two views is visible: true shows the progress indicator and hides the
        // content, and false does the reverse.
        mContent.setVisibility(loading ? View.GONE : View.VISIBLE);
        mProgressIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isTabSelected(int position) {
        return mPager.getCurrentItem() == position;
    }

    @Override
    public void switchTab(int position) {
        mPager.setCurrentItem(position);
    }
}
