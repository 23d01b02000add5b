/*
 * Lists places from the Realtime Database whose keys are not under userPlaces/<uid>, as a grid, as
 * a block list or, in any other mode, behind a child map fragment. A persistent listener on
 * userPlaces/<uid> keeps mPlacesInWallet current. Its first callback builds the adapter through
 * populate(), and later callbacks only refilter. The adapter reads getQuery(), which depends on
 * the chosen country and category, and hides rows through accept(), which also applies the search
 * text. Filter dialog choices rebuild the adapter, while the map mode removes every database
 * listener in mDbListeners and shows PlacesMapFragment.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.R;
import com.belretra.adapters.PlaceAdapter;
import com.belretra.decorators.ItemOffsetDecoration;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnFilterModeSelected;
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.models.Country;
import com.belretra.models.Place;
import com.belretra.viewholders.FireInfoMessageViewHolder;
import com.belretra.viewholders.PlaceBlockViewHolder;
import com.belretra.viewholders.PlaceViewHolder;

import environments.EnvironmentConstants;

import java.util.HashSet;
import java.util.Map;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.utils.Helper;
import org.draterix.viewholders.BasicViewHolder;

public class PlacesFragment extends BaseFragment implements
        OnPlaceClickListener, Filter<DataSnapshot>,
        OnFilterModeSelected {

    /**
     * Grid column count; the info message row spans all 3 columns so it fills the width.
     */
    private static final int PLACE_SPAN_COUNT = 3;

    @BindView(R.id.places_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.places_empty_label)
    View mPlacesEmptyLabel;

    /**
     * Read by the view holder factory in populate(), so it must be set before the adapter creates
     * holders.
     */
    private int mCurrentViewMode;
    /**
     * Search text that accept() passes to Place.filter.
     */
    private String mFilter;
    private ItemOffsetDecoration mGridDecoration;
    private EpicFireAdapter mAdapter;
    private Country mCountry;
    private String mCategory;
    private boolean mShowGroups;
    private FilterFireArray mFilterArray;
    /**
     * Non-null while the wallet listener is attached: startFilter() sets it and
     * clearAllListeners() resets it, and the null checks use it so the listener is not attached
     * twice.
     */
    private ValueEventListener mWalletListener;
    private Context mContext;
    private MenuItem mSearchItem;
    /**
     * Keys of the user's wallet places; each startFilter() recreates the set, and every wallet
     * update refills it.
     */
    private HashSet<String> mPlacesInWallet;

    public static PlacesFragment newInstance() {
        return new PlacesFragment();
    }

    public PlacesFragment() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_places, container, false);
        ButterKnife.bind(this, rootView);

        // Runs before the filter values load. Modes 0 and 1 call startFilter() here because
        // mWalletListener is still null, so the startFilter() call below must not add a second
        // wallet listener.
        setCurrentViewMode(FilterDialog.getCurrentViewMode("key_places_viewmode", mContext));

        // Read under the same keys that filterButton() passes to FilterDialog.
        mCountry = FilterDialog.getCurrentCountry(mContext, "key_places_country");
        mCategory = FilterDialog.getCurrentCategory("key_places_category", mContext);
        mShowGroups = FilterDialog.showGroups(mContext, "key_places_groups");

        mFilter = "";

        // Only the map mode reaches this with mWalletListener null, since grid and list modes
        // already called startFilter(); the list adapter is then still built while the map is
        // shown.
        if (mWalletListener == null) {
            startFilter();
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from adding a second search item.
        menu.clear();
        inflater.inflate(R.menu.main_search_menu, menu);
        mSearchItem = menu.findItem(R.id.action_search);
        // Search is offered only while the empty label is hidden; the adapter's onDataChanged
        // updates this later.
        mSearchItem.setVisible(mPlacesEmptyLabel.getVisibility() == View.GONE);

        final SearchView searchView = (SearchView)mSearchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit to SearchView's default handling; filtering already
            // happens on each text change.
            @Override public boolean onQueryTextSubmit(String query) { return false; }

            @Override
            public boolean onQueryTextChange(String newText) {
                mFilter = newText;
                if(mFilterArray != null){
                    // refilter() runs after mFilter holds the new text, which accept() reads.
                    mFilterArray.refilter();
                }
                return true;
            }
        });
    }

    private void startFilter() {
        // Progress stays visible until the adapter's onDataChanged hides it.
        mProgressIndicator.setVisibility(View.VISIBLE);
        mPlacesInWallet = new HashSet<>();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Expects a signed-in user, since the wallet path is keyed by the user's uid.
        DatabaseReference ref = db("userPlaces").child(firebaseUser.getUid());
        // addValueEventListener returns the listener it was given, and storing it marks the wallet
        // as watched.
        mWalletListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Cleared and refilled on each update, so a place removed from the wallet shows
                // again.
                mPlacesInWallet.clear();
                if(snapshot.hasChildren()){
                    for(DataSnapshot item : snapshot.getChildren()){
                        mPlacesInWallet.add(item.getKey());
                    }
                }
                onWalletChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the set keeps what it held (empty on the first call), so the
                // list still loads without wallet exclusion.
                onWalletChanged();
            }
        });
        // Registered in mDbListeners so clearAllListeners() can remove it.
        mDbListeners.put(ref,mWalletListener);
    }

    private void onWalletChanged(){
        // The first wallet result builds the adapter; later results only rerun the filter, because
        // the query depends on country and category, not on the wallet.
        if(mFilterArray == null) {
            populate();
        }else {
            mFilterArray.refilter();
        }
    }

    private void populate(){
        if(!Helper.isValidContext(mContext)) {
            return;
        }
        mProgressIndicator.setVisibility(View.VISIBLE);

        // Each call rebuilds the array and the adapter from the current query and view mode; the
        // previous adapter is cleaned up first.
        if(mAdapter != null){
            mAdapter.cleanup();
        }
        mFilterArray = new FilterFireArray(getQuery(), this);
        mAdapter = new PlaceAdapter(mContext, mFilterArray, new FirebaseViewHolderFactory() {
            @Override public FirebaseModel getModel(final DataSnapshot snapshot) {
                Place place = model(snapshot, Place.class);
                // Lets each place's click reach onPlaceClicked().
                place.setListener(PlacesFragment.this);
                return place;
            }

            @Override public BasicViewHolder<FirebaseModel> create(
                    final ViewGroup viewGroup, final int viewType, final LayoutInflater layoutInflater) {
                // 39 is the info message view type
                if (viewType == PlaceAdapter.INFO_MESSAGE_VIEWTYPE) {
                    return new FireInfoMessageViewHolder(layoutInflater, viewGroup);
                }
                // Grid mode uses PlaceViewHolder, and every other mode uses PlaceBlockViewHolder.
                return mCurrentViewMode == FilterDialog.VIEW_MODE_GRID ?
                        (new PlaceViewHolder(layoutInflater, viewGroup)) : (new PlaceBlockViewHolder(layoutInflater, viewGroup));
            }

        }){
            // Runs on each data change: it hides progress, then sets the empty label and search
            // item by whether the query returned anything.
            @Override public void onDataChanged(boolean hasData, DataSnapshot snapshot) {
                mProgressIndicator.setVisibility(View.GONE);
                mPlacesEmptyLabel.setVisibility(hasData ? View.GONE : View.VISIBLE);
                if(mSearchItem != null)
                    mSearchItem.setVisible(hasData);
                // Not only wallet places are hidden: inactive, archived places and groups are too,
                // so a result of any size may show no row.
                if(hasData){
                    // make sure there's at least 1 place we can see
                    for(DataSnapshot item : snapshot.getChildren()){
                        // Example: three results that are all in the wallet give hasData true but
                        // no accepted child, so the empty label shows and search is hidden.
                        if(PlacesFragment.this.accept(item)){
                            if(mSearchItem != null)
                                mSearchItem.setVisible(true);
                            return;
                        }
                    }
                    // we can't see any of the places, act like there are no places
                    if(mSearchItem != null)
                        mSearchItem.setVisible(false);
                    mPlacesEmptyLabel.setVisibility(View.VISIBLE);
                }
            }
        };

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreateView relies on this being set already, for the view mode setup and FilterDialog
        // reads.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, populate() returns early, because it checks mContext through
        // Helper.isValidContext.
        mContext = null;
    }

    @Override
    public void onPlaceClicked(Place place) {
        // Groups and single places open different dialog fragments, both under the tag dialog.
        if(place.isGroup()){
            DiscoverGroupFragment.newInstance(place)
                    .show(getFragmentManager(), "dialog");
        }else {
            DiscoverPlaceFragment.newInstance(place)
                    .show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAdapter != null){
            mAdapter.cleanup();
        }
    }

    @Override
    public boolean accept(DataSnapshot snapshot) {
        // Checks run cheapest first: the wallet key, then the raw is_group flag, and only then the
        // full Place model. Example: with mShowGroups false, a snapshot with is_group true is
        // dropped, while one without that child moves on.
        if(mPlacesInWallet.contains(snapshot.getKey())){
            return false;
        }

        if(!mShowGroups && snapshot.hasChild("is_group") &&
                snapshot.child("is_group").getValue(boolean.class)){
            return false;
        }

        Place place = model(snapshot, Place.class);
        // A place passes only if it is active, not archived and matches the search text.
        return (place.isActive() && !place.isArchived()) && place.filter(mFilter);
    }

    @OnClick(R.id.places_filter_button)
    public void filterButton() {
        // Passes the same four keys that onCreateView reads.
        FilterDialog.newInstance("key_places_viewmode",
                "key_places_category", "key_places_country", "key_places_groups").show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onFilterSelected(final int viewmode, final String category, final Country country, final boolean showGroups) {
        // Switching from the map to grid or list starts a new wallet listener whose callback runs
        // later, after the fields below are set, so its populate() uses the new values.
        setCurrentViewMode(viewmode);
        mCategory = category;
        mCountry = country;
        mShowGroups = showGroups;

        // With no array yet, the first wallet callback builds it instead; in map mode
        // clearAllListeners() has already reset it.
        if(mFilterArray != null) {
            populate();
        }
    }

    private void clearAllListeners() {
        // Detaches the adapter and every listener in mDbListeners, the wallet one included;
        // mWalletListener becomes null, so the next grid or list switch starts a fresh listener.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        mAdapter = null;
        mFilterArray = null;
        mWalletListener = null;
        mRecyclerView.setAdapter(null);
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : mDbListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        mDbListeners.clear();
    }

    private void setCurrentViewMode(int mode) {
        mCurrentViewMode = mode;

        // Removed first so repeated mode changes never add the offset decoration twice.
        if (mGridDecoration != null) {
            mRecyclerView.removeItemDecoration(mGridDecoration);
        }

        // 0 is the grid mode, 1 the block mode, anything else the map
        if (mode == FilterDialog.VIEW_MODE_GRID) {
            // Pops the map fragment's back-stack entry if the map was shown.
            getChildFragmentManager().popBackStack();
            if (mGridDecoration == null) {
                mGridDecoration = new ItemOffsetDecoration(mContext, R.dimen.place_grid_spacing);
            }
            if (mWalletListener == null) {
                startFilter();
            }
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, PLACE_SPAN_COUNT);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // Example: with 3 spans, the info message row gets 3 and fills its row, while each
                // place gets 1, so three places fit per row.
                @Override public int getSpanSize(int position) {
                    if (mAdapter != null &&
                            mAdapter.getItemViewType(position) == PlaceAdapter.INFO_MESSAGE_VIEWTYPE) {
                        return PLACE_SPAN_COUNT;
                    }
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(mGridDecoration);
            if (mAdapter != null) {
                // The adapter is set again after the layout change, and mCurrentViewMode already
                // holds the new mode, which the factory reads for each holder it creates.
                mRecyclerView.setAdapter(mAdapter);
            }
        } else if (mode == FilterDialog.VIEW_MODE_LIST) {
            getChildFragmentManager().popBackStack();
            if (mWalletListener == null) {
                startFilter();
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            if (mAdapter != null) {
                mRecyclerView.setAdapter(mAdapter);
            }
        } else {
            clearAllListeners();
            // Map mode drops the list's listeners and adapter and shows PlacesMapFragment in
            // places_map_holder.
            openMapView();
        }
    }

    private void openMapView() {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.places_map_holder, PlacesMapFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    private Query getQuery() {
        // Without country filtering, or with no country chosen or stored, an unset category
        // loads every place.
        if (!EnvironmentConstants.FILTER_COUNTRY || mCountry == null) {
            // A category alone is matched on category_id.
            return mCategory != null ? db("places").orderByChild("category_id").equalTo(mCategory): db("places");
        } else {
            if (mCountry != null && mCategory != null) {
                // Example: country key c1 and category k2 give equalTo("true|false|c1|k2") on
                // filter/country_category.
                return db("places").orderByChild("filter/country_category").equalTo("true|false" + "|" + mCountry.getKey() + "|" + mCategory);
            }
            // A country without a category matches filter/country, e.g. true|false|c1 for country
            // key c1.
            return db("places").orderByChild("filter/country").equalTo("true|false" + "|" + mCountry.getKey());
        }
    }
}
