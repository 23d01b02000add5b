/*
 * Screen for one group place, passed in as the serializable "place" extra. It titles the toolbar
 * with the place's name, fills tabs through GroupNavigationAdapter, and offers a menu action that
 * removes the group from the user's wallet. onCreate reads the place before setTabs and
 * loadToolbar, which both depend on it. Tab names come from one of two string arrays, chosen by
 * whether the place is a super group. Removal asks for confirmation, then sends one multi-path
 * database update and closes the screen.
 */
package com.belretra;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belretra.adapters.GroupNavigationAdapter;
import com.belretra.models.Place;

import java.util.HashMap;
import java.util.Map;

public class GroupActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.group_tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.group_pager)
    ViewPager mPager;
    private GroupNavigationAdapter mAdapter;
    private Place mPlace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        ButterKnife.bind(this);
        mPlace = (Place) getIntent().getSerializableExtra("place");
        setToolbar();
        setTabs();
        // loadToolbar calls getSupportActionBar, so it must run after setToolbar has installed the
        // toolbar.
        loadToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_menu, menu);
        // Super groups hide the wallet toggle, so toggleSubscribe can only be reached for ordinary
        // groups.
        if(mPlace.isSuperGroup()) {
            MenuItem item = menu.findItem(R.id.wallet_toggle);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like the back button.
            onBackPressed();
            return true;
        }

        if(item.getItemId() == R.id.wallet_toggle){
            // There is no return here, so the superclass handler still sees the item and its
            // result is returned.
            toggleSubscribe();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadToolbar() {
        getSupportActionBar().setTitle(mPlace.getName());
    }

    private void setTabs() {
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        // The adapter gets the tab titles array and the place. For example, a super group gets
        // super_group_tab_names and any other place gets group_tab_names.
        mAdapter = new GroupNavigationAdapter(getSupportFragmentManager(), getResources().getStringArray(mPlace.isSuperGroup()
                ? R.array.super_group_tab_names
                : R.array.group_tab_names),mPlace);
        mPager.setAdapter(mAdapter);
        // The offscreen limit equals the page count, so every tab's fragment stays alive while the
        // user switches tabs.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mTabLayout.setupWithViewPager(mPager);

        TextView[] tabLabels = new TextView[mTabLayout.getTabCount()];
        LayoutInflater inflater = getLayoutInflater();
        // After setupWithViewPager, the tab count matches the adapter's pages. Each tab gets a
        // custom view inflated from item_tab, and setText fills that view's text1 with the
        // adapter's page title.
        for (int i = 0; i < tabLabels.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                View view = inflater.inflate(R.layout.item_tab, null);
                tabLabels[i] = view.findViewById(android.R.id.text1);
                tab.setCustomView(view);
                tab.setText(mAdapter.getPageTitle(i));
            }
        }
    }

    private void toggleSubscribe(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, nothing happens, not even the dialog.
        if(user != null){
            final String currentId = user.getUid();
            final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
            final Map<String, Object> updates = new HashMap<>();

            // One listener serves both buttons. The negative case does nothing beyond the dialog's
            // own dismissal.
            DialogInterface.OnClickListener onClick = (dialog, which) -> {
                switch(which){
                    case AlertDialog.BUTTON_POSITIVE: {
                        // Setting paths to null deletes both directions of the user–place link.
                        // The removal record goes into the same updateChildren call, so all three
                        // paths are written in one atomic update. For example, uid u1 and place
                        // key p9 delete userPlaces/u1/p9 and placeUsers/p9/u1, and set
                        // userRemovedGroups/u1/p9 to true.
                        updates.put("userPlaces/" + currentId + "/" + mPlace.getKey(), null);
                        updates.put("placeUsers/" + mPlace.getKey() + "/" + currentId, null);

                        // Mark the group as removed by the user
                        updates.put("userRemovedGroups/" + currentId + "/" + mPlace.getKey(), true);
                        db.updateChildren(updates);
                        // The screen closes right away; the update's completion is not observed.
                        finish();
                    } break;
                    case AlertDialog.BUTTON_NEGATIVE: {

                    } break;
                }
            };

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.place_remove_wallet_title)
                    .setMessage(R.string.place_remove_wallet_description)
                    .setPositiveButton(android.R.string.yes, onClick)
                    .setNegativeButton(android.R.string.no, onClick)
                    .show();
        }
    }
}
