/*
 * Screen for one Place passed as the "place" extra. It shows a three-page pager from
 * PlaceNavigationAdapter and a toolbar titled with the place name, which a database listener on
 * places/<key> keeps current. The menu can remove the place from the user's wallet, or open
 * PromotionGroupActivity for the current promotion. setCurrentPromotion and the
 * OnWalletTabIndicatorChanged callbacks let other code toggle the share icon and relabel the
 * rewards tab. In onCreate the toolbar is set up before refresh, because loadToolbar dereferences
 * getSupportActionBar.
 */
package com.belretra;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.adapters.PlaceNavigationAdapter;
import com.belretra.interfaces.OnWalletTabIndicatorChanged;
import com.belretra.models.Place;
import com.belretra.models.Promotion;

import java.util.HashMap;
import java.util.Map;

public class PlaceActivity extends BaseActivity implements OnWalletTabIndicatorChanged {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.place_tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.place_pager)
    ViewPager mPager;

    private Place mPlace;
    private PlaceNavigationAdapter mAdapter;
    /**
     * Null means no promotion is open; it gates the group-share menu action and its icon's
     * visibility.
     */
    private Promotion mCurrentPromotion;
    /**
     * Stays null until the menu is created, which may happen after setCurrentPromotion has already
     * run.
     */
    private MenuItem mGroupShareIcon;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);
        ButterKnife.bind(this);
        mPlace = (Place) getIntent().getSerializableExtra("place");
        setToolbar();
        setTabs();
        refresh();
        // A ValueEventListener also fires once with the current value, so the title is refreshed
        // again right after registration.
        listenForChanges();
    }

    private void setTabs() {
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());

        // The action bundle is consumed once.
        Bundle actionBundle = null;
        // The bundle is removed from the intent after reading, so later reads of this intent no
        // longer see it; only the adapter receives it.
        if (getIntent().hasExtra("action_bundle")) {
            actionBundle = getIntent().getBundleExtra("action_bundle");
            getIntent().removeExtra("action_bundle");
        }

        mAdapter = new PlaceNavigationAdapter(getSupportFragmentManager(), mPlace, actionBundle, getResources().getStringArray(R.array.place_tabs));
        mPager.setAdapter(mAdapter);
        // The limit equals the page count, so every page stays alive while the user switches tabs.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        mTabLayout.setupWithViewPager(mPager);

        // Use a custom view for each tab.
        TextView[] tabTextViews = new TextView[mTabLayout.getTabCount()];

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < tabTextViews.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // getTabAt returns null for an index with no tab; such slots are skipped.
            if (tab == null) {
                continue;
            }
            View tabView = inflater.inflate(R.layout.item_tab, null);

            tabTextViews[i] = tabView.findViewById(android.R.id.text1);
            tab.setCustomView(tabView);

            // Text is set after the custom view is attached; TabLayout puts tab text into a custom
            // view's android.R.id.text1.
            tab.setText(mAdapter.getPageTitle(i));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_menu, menu);
        // Kept so setCurrentPromotion can show or hide the share action; until then its visibility
        // comes from the menu resource.
        mGroupShareIcon = menu.findItem(R.id.place_group_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Back button.
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so the up arrow shares the pager's inner
            // back-navigation.
            onBackPressed();
            return true;
        }

        // Subscribe.
        if (item.getItemId() == R.id.wallet_toggle) {
            // There is no return here; the event still goes on to the superclass below.
            toggleSubscribe();
        }

        // The share action does nothing while no promotion is current.
        if (item.getItemId() == R.id.place_group_share && mCurrentPromotion != null) {
            Intent intent = new Intent(this, PromotionGroupActivity.class);
            intent.putExtra("place", mPlace);
            intent.putExtra("promotion", mCurrentPromotion);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On the first page the adapter's own history is unwound first, and the current promotion
        // is cleared. Only when there is nothing left to go back to does the activity close.
        if (mPager.getCurrentItem() == 0 && mAdapter.canGoBack()) {
            mAdapter.goBack();
            setCurrentPromotion(null);
        } else {
            finish();
        }
    }

    public void setCurrentPromotion(Promotion promo) {
        mCurrentPromotion = promo;
        if (mGroupShareIcon != null)
            mGroupShareIcon.setVisible(mCurrentPromotion != null);
    }

    private void listenForChanges() {
        // The listener is stored in mDbListeners, keyed by its reference.
        DatabaseReference ref = db("places").child(mPlace.getKey());
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing node is ignored, so mPlace keeps its last value.
                if (!dataSnapshot.exists())
                    return;

                mPlace = model(dataSnapshot, Place.class);
                refresh();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        ValueEventListener listener = ref.addValueEventListener(postListener);
        mDbListeners.put(ref, listener);
    }

    private void refresh() {
        loadToolbar();
    }

    private void loadToolbar() {
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(mPlace.getName());
    }

    /**
     * Only unsubscribes; with no signed-in user nothing happens. After confirmation, the links
     * under userPlaces/<uid>/<placeKey> and placeUsers/<placeKey>/<uid> are both deleted in one
     * updateChildren call, and the screen closes without waiting for the write.
     */
    private void toggleSubscribe() {

        // If this is a guest, abort.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            final String uid = user.getUid();
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
            final Map<String, Object> changeQueue = new HashMap<>();

            // Unsubscribe.
            DialogInterface.OnClickListener listener = (dialog, btn) -> {
                if (btn == DialogInterface.BUTTON_POSITIVE) {

                    changeQueue.put("userPlaces/" + uid + "/" + mPlace.getKey(), null);
                    changeQueue.put("placeUsers/" + mPlace.getKey() + "/" + uid, null);

                    // Push to database.
                    ref.updateChildren(changeQueue);

                    finish();
                }
            };

            new AlertDialog.Builder(PlaceActivity.this)
                    .setTitle(R.string.place_remove_wallet_title)
                    .setMessage(R.string.place_remove_wallet_description)
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener)
                    .show();
        }
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRewardsCountChanged(int count) {
        // Only the tab at index 1 is relabeled; for example a count of 3 is formatted into
        // reward_tab_indicator.
        mTabLayout.getTabAt(1).setText(getString(R.string.reward_tab_indicator, count));
    }

    /**
     * Coupon and your-places counts do not change any tab here.
     */
    @Override
    public void onCouponCountChanged(int count) {
    }

    @Override
    public void onYourPlacesCountChanged(int count) {
    }
}
