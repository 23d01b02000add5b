/*
 * Shows the signed-in user's saved places as a grid, a list or a map, filtered by category, group
 * visibility, the active and archived flags and a search query. populate builds a
 * FilterIndexFireArray that joins the user's place ids under userPlaces with the records under
 * places, passes each record through accept, and hands the result to a WalletAdapter whose factory
 * builds Place models and row holders. The filter dialog calls back onFilterSelected, which
 * switches layout and refilters, and the search view sets mFilter and refilters. RewardManager
 * notifications rewrite each row's reward count, and item counts go to the parent fragment's tab
 * indicator.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.belretra.GroupActivity;
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.adapters.WalletAdapter;
import com.belretra.decorators.ItemOffsetDecoration;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.ITabManager;
import com.belretra.interfaces.OnFilterModeSelected;
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.interfaces.OnWalletTabIndicatorChanged;
import com.belretra.managers.RewardManager;
import com.belretra.models.Country;
import com.belretra.models.Place;
import com.belretra.viewholders.PlaceBlockViewHolder;
import com.belretra.viewholders.PlaceViewHolder;
import com.belretra.viewholders.SuperGroupViewHolder;
import com.belretra.viewholders.ToggableFireInfoMessageViewHolder;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterIndexFireArray;
import org.draterix.interfaces.OnFireItemCountChangeListener;
import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

public class WalletFragment extends BaseFragment implements OnPlaceClickListener, Filter<DataSnapshot>, OnFireItemCountChangeListener, OnFilterModeSelected, RewardManager.RewardChangeListener {

    /**
     * Grid column count, and also the span given to position 0 so that row fills the full width.
     */
    private static final int PLACES_SPAN_COUNT = 3;
    @BindView(R.id.wallet_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    /**
     * Null until populate runs with a signed-in user, so every use checks it first.
     */
    private EpicFireAdapter mAdapter;
    /**
     * Calling refilter reruns accept over the joined places after mFilter, mCategory or
     * mShowGroups change.
     */
    private FilterIndexFireArray mFilterArray;
    private OnWalletTabIndicatorChanged mIndicatorListener;
    private Context mContext;
    private ITabManager mTabManager;
    /**
     * Created only when a user is signed in; getRewardCount returns 0 while it is null.
     */
    private RewardManager mRewardsManager;
    /**
     * Kept so it can be removed before a layout switch and is never added a second time.
     */
    private ItemOffsetDecoration mGridDecoration;
    /**
     * 0 is the grid, 1 the list, and any other value shows the map.
     */
    private int mCurrentViewMode;
    /**
     * Null means accept applies no category check.
     */
    private String mCategory;
    private String mFilter;
    private boolean mShowGroups;
    /**
     * Null until the options menu is created, so onDataChanged checks it before toggling.
     */
    private MenuItem mSearchItem;
    /**
     * Remembers whether data has arrived, so a menu created later starts with the right search
     * visibility.
     */
    private boolean mHasItems;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        ButterKnife.bind(this, view);
        // The reward manager is made before populate so getModel can read counts for the first
        // rows.
        loadTransactions();
        // Restores the last chosen layout, category and group setting; mContext is already set
        // because onAttach runs before onCreateView.
        mCurrentViewMode = FilterDialog.getCurrentViewMode("key_selected_viewmode", mContext);
        mCategory = FilterDialog.getCurrentCategory("key_wallet_category", mContext);
        mFilter = "";
        mShowGroups = FilterDialog.showGroups(mContext, "key_wallet_groups");
        // In map mode populate is not called, so mAdapter stays null until setCurrentViewMode
        // switches to a list layout.
        if (mCurrentViewMode == FilterDialog.VIEW_MODE_GRID) {
            mGridDecoration = new ItemOffsetDecoration(mContext, R.dimen.place_grid_spacing);
            mRecyclerView.setLayoutManager(gridLayout());
            mRecyclerView.addItemDecoration(mGridDecoration);
            populate();
        } else if (mCurrentViewMode == FilterDialog.VIEW_MODE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            populate();
        } else {
            openMapView();
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main_search_menu, menu);
        mSearchItem = menu.findItem(R.id.action_search);
        // The search item stays hidden while the wallet has no items.
        mSearchItem.setVisible(mHasItems);
        SearchView searchView = (SearchView) mSearchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke reruns accept with the new text; before populate runs there is
                // nothing to refilter.
                mFilter = s;
                if (mFilterArray != null) {
                    mFilterArray.refilter();
                }
                return true;
            }
        });
    }

    /**
     * Without a signed-in user no RewardManager is made and every reward count stays 0; otherwise
     * this fragment receives its change callbacks.
     */
    private void loadTransactions() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        mRewardsManager = new RewardManager(this);
    }

    /**
     * Rewrites the reward count on each place row and notifies that row; with 5 rows where
     * position 0 is type 39, rows 1 to 4 are refreshed. Nothing happens in map mode or when the
     * adapter is empty.
     */
    private void updateList() {
        if (mAdapter != null && mAdapter.getItemCount() > 0 && mCurrentViewMode != FilterDialog.VIEW_MODE_MAP) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                // Skip info message and super group rows, which are not places
                if (mAdapter.getItemViewType(i) == WalletAdapter.INFO_MESSAGE_VIEWTYPE
                        || mAdapter.getItemViewType(i) == 3333333) {
                    continue;
                }
                Place model = (Place) mAdapter.getItem(i);
                model.setRewardCount(getRewardCount(model.getKey()));
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    private int getRewardCount(String key) {
        if (mRewardsManager == null) {
            return 0;
        }
        return mRewardsManager.getPlaceCount(key);
    }

    private void populate() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // The user's own list under userPlaces supplies which keys to show, and places supplies
        // their records.
        DatabaseReference placeIdRef = db("userPlaces").child(user.getUid());
        DatabaseReference placeRef = db("places");
        // This fragment is passed as the Filter, so accept decides which joined places reach the
        // adapter.
        mFilterArray = new FilterIndexFireArray(placeIdRef, placeRef, this);
        mAdapter = new WalletAdapter(mContext, mTabManager, mFilterArray, new FirebaseViewHolderFactory() {
            @Override
            public FirebaseModel getModel(DataSnapshot snapshot) {
                // The key comes from the snapshot, the reward count is read once at creation, and
                // the listener routes clicks to onPlaceClicked.
                Place place = model(snapshot, Place.class);
                place.setKey(snapshot.getKey());
                place.setRewardCount(getRewardCount(place.getKey()));
                place.setShowRewardCount(true);
                place.setListener(WalletFragment.this);
                return place;
            }

            @Override
            public BasicViewHolder<FirebaseModel> create(ViewGroup parent,
                                                         int viewType, LayoutInflater inflater) {
                // Types 39 and 3333333 get their own holders; all other rows are places, drawn by
                // PlaceViewHolder in grid mode and PlaceBlockViewHolder otherwise.
                if (viewType == WalletAdapter.INFO_MESSAGE_VIEWTYPE) {
                    return new ToggableFireInfoMessageViewHolder(inflater, parent);
                }
                if (viewType == 3333333) {
                    return new SuperGroupViewHolder(inflater, parent, mTabManager);
                }
                if (mCurrentViewMode == FilterDialog.VIEW_MODE_GRID) {
                    return new PlaceViewHolder(inflater, parent);
                }
                return new PlaceBlockViewHolder(inflater, parent);
            }
        }) {
            @Override
            public void onDataChanged(boolean isHasItems, DataSnapshot snapshot) {
                // The first data change hides the progress indicator, and mHasItems is stored for
                // a menu created later.
                mProgressIndicator.setVisibility(View.GONE);
                mHasItems = isHasItems;
                if (mSearchItem != null) {
                    mSearchItem.setVisible(isHasItems);
                }
            }
        };
        // Count changes reach onItemCountChanged and from there the parent's tab indicator.
        mAdapter.setItemCountListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The parent fragment must implement OnWalletTabIndicatorChanged and the activity
        // ITabManager, or these casts throw ClassCastException.
        mIndicatorListener = (OnWalletTabIndicatorChanged) getParentFragment();
        mTabManager = (ITabManager) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // References are dropped on detach; onItemCountChanged checks mIndicatorListener before
        // use.
        mContext = null;
        mIndicatorListener = null;
        mTabManager = null;
    }

    @Override
    public void onPlaceClicked(Place place) {
        // Groups open GroupActivity and other places PlaceActivity, each receiving the Place as
        // the "place" extra.
        startActivity(new Intent(mContext, place.isGroup() ? GroupActivity.class :
                PlaceActivity.class).putExtra("place", place));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either object may never have been created, so each is checked before cleanup.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        if (mRewardsManager != null) {
            mRewardsManager.cleanup();
        }
    }

    @Override
    public boolean accept(DataSnapshot item) {
        // Checks run in order: category when one is set, then group visibility, then active and
        // archived, then the search text. With mCategory "food" and category_id "drinks" the item
        // is rejected before any other field is read.
        if (mCategory != null && (!item.hasChild("category_id") || !item.child("category_id").getValue().equals(mCategory))) {
            return false;
        }
        if (!mShowGroups && item.hasChild("is_group") && item.child("is_group").getValue(boolean.class)) {
            return false;
        }
        // A missing flag reads as false, as in the Place model.
        boolean isActive = Boolean.TRUE.equals(item.child("active").getValue(Boolean.class));
        boolean isArchived = Boolean.TRUE.equals(item.child("archived").getValue(Boolean.class));
        if (!isActive || isArchived) {
            return false;
        }
        // The Place model is built only after the cheaper field checks pass, and its filter
        // decides on the search text.
        Place place = model(item, Place.class);
        return place.filter(mFilter);
    }

    @Override
    public void onItemCountChanged(int count) {
        if (mIndicatorListener != null) {
            mIndicatorListener.onYourPlacesCountChanged(count);
        }
    }

    @OnClick(R.id.wallet_filter_button)
    public void filterButton() {
        // The third argument is null, and the country later passed to onFilterSelected is not used
        // here.
        FilterDialog.newInstance("key_selected_viewmode", "key_wallet_category",
                null, "key_wallet_groups").show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onFilterSelected(int viewMode, String category, Country country, boolean showGroups) {
        // The layout is applied first, then one refilter applies both the new category and group
        // setting.
        setCurrentViewMode(viewMode);
        mCategory = category;
        mShowGroups = showGroups;
        if (mFilterArray != null) {
            mFilterArray.refilter();
        }
    }

    public void setCurrentViewMode(int mode) {
        mCurrentViewMode = mode;
        // The decoration is removed on every switch and re-added only in grid mode.
        if (mGridDecoration != null) {
            mRecyclerView.removeItemDecoration(mGridDecoration);
        }
        if (mCurrentViewMode == FilterDialog.VIEW_MODE_GRID) {
            // Pops the map fragment if it is showing, since modes 0 and 1 use the list.
            getChildFragmentManager().popBackStack();
            if (mGridDecoration == null) {
                mGridDecoration = new ItemOffsetDecoration(mContext, R.dimen.place_grid_spacing);
            }
            if (mAdapter == null) {
                populate();
            }
            mRecyclerView.setLayoutManager(gridLayout());
            mRecyclerView.addItemDecoration(mGridDecoration);
            // Reconnects the adapter to the array's change events, which map mode disconnects.
            // With nobody signed in populate makes no adapter.
            if (mAdapter != null) {
                mAdapter.setOnChangedListener();
                mRecyclerView.setAdapter(mAdapter);
            }
        } else if (mCurrentViewMode == FilterDialog.VIEW_MODE_LIST) {
            getChildFragmentManager().popBackStack();
            if (mAdapter == null) {
                populate();
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            if (mAdapter != null) {
                mAdapter.setOnChangedListener();
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            // In map mode the list is detached and the array stops sending changes to it.
            mRecyclerView.setAdapter(null);
            if (mFilterArray != null) {
                mFilterArray.setOnChangedListener(null);
            }
            openMapView();
        }
    }

    private void openMapView() {
        // Added to the back stack so popBackStack in the list modes removes it.
        getChildFragmentManager().beginTransaction().replace(R.id.wallet_map_holder,
                WalletMapFragment.newInstance()).addToBackStack(null).commit();
    }

    private GridLayoutManager gridLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, PLACES_SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans all 3 columns; positions 1, 2 and 3 then share the next row.
                if (position == 0) {
                    return PLACES_SPAN_COUNT;
                }
                return 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onRewardCountChanged() {
        updateList();
    }
}
