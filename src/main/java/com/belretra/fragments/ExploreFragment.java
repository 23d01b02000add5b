/*
 * Shows a searchable list of places and promotions. A submitted query is written, with the current
 * view-mode, country and category filters, as a new entry under search/explore/queries. The
 * fragment then listens on the results node with the same key until a result record arrives, and
 * loadResults turns that record into adapter items behind a fixed info message. A live listener on
 * the user's userPlaces node keeps a set of wallet place keys. A click on a place or promotion
 * opens PlaceActivity when its place is in that set, or a DiscoverPlaceFragment dialog otherwise,
 * and filter changes come back through onFilterSelected to re-run the last query.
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
import androidx.core.view.MenuItemCompat;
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
import com.google.firebase.database.ValueEventListener;
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.interfaces.OnExploreFilterModeSelected;
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.interfaces.OnPromotionClickListener;
import com.belretra.models.Country;
import com.belretra.models.InfoMessage;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.viewholders.ExplorePlaceViewHolder;
import com.belretra.viewholders.ExplorePromotionViewHolder;
import com.belretra.viewholders.FireInfoMessageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

/**
 * Acts as the listener for its own filter dialog and for clicks on every place and promotion item
 * it builds.
 */
public class ExploreFragment extends BaseFragment implements OnExploreFilterModeSelected, OnPlaceClickListener, OnPromotionClickListener {

    /**
     * Values of a search hit's type field; the same strings go into the type filter sent with a
     * query, so both sides must agree.
     */
    private static final String TYPE_PLACE = "place";
    private static final String TYPE_PROMOTION = "promotion";

    @BindView(R.id.explore_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    @BindView(R.id.explore_no_results)
    View mNoResultsView;

    private Context mContext;
    private BasicAdapter<FirebaseModel> mAdapter;
    /**
     * Filter state read from ExploreFilterDialog at view creation and replaced by
     * onFilterSelected; a null country or category adds no filter on it.
     */
    private int mCurrentViewMode;
    private String mCategoryId;
    private Country mTargetCountry;
    /**
     * Always the first adapter item: kept across searches and re-added by both search and
     * loadResults.
     */
    private InfoMessage mInfoMessage;
    /**
     * Null until the first submitted query; onFilterSelected re-runs a search only once this is
     * set.
     */
    private String mLastQuery;
    /**
     * Keys of the children under userPlaces/<uid>, rebuilt as a whole on every change; empty until
     * the first snapshot arrives.
     */
    private HashSet<String> mPlacesInWallet;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    public ExploreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        ButterKnife.bind(this, view);

        mInfoMessage = new InfoMessage(getString(R.string.explore_introduction));
        mInfoMessage.setPaddingBottom(getResources().getDimensionPixelSize(R.dimen.wallet_message_padding));

        // mContext is already set here because onAttach runs before onCreateView.
        mTargetCountry = ExploreFilterDialog.getCurrentCountry(mContext);
        mCategoryId = ExploreFilterDialog.getCurrentCategory(mContext);
        mCurrentViewMode = ExploreFilterDialog.getCurrentViewMode(mContext);
        mPlacesInWallet = new HashSet<>();

        // The factory maps each item's view type to a holder; a view type outside the three cases
        // yields null.
        mRecyclerView.setAdapter(mAdapter = new BasicAdapter<>(mContext, new ViewHolderFactory<FirebaseModel>() {
            @Override
            public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                // view types: 1 = place, 3 = promotion, 24 = info message
                switch (viewType) {
                    case Place.VIEW_TYPE:
                        return new ExplorePlaceViewHolder(inflater, parent);
                    case Promotion.VIEW_TYPE:
                        return new ExplorePromotionViewHolder(inflater, parent);
                    case InfoMessage.VIEW_TYPE:
                        return new FireInfoMessageViewHolder(inflater, parent);
                }
                return null;
            }
        }));

        mRecyclerView.setLayoutManager( new LinearLayoutManager( mContext ) );
        // The info message is the only item shown before any search.
        mAdapter.addItem(mInfoMessage);

        // Needed for onCreateOptionsMenu to be called, which is where the search field is set up.
        setHasOptionsMenu(true);

        listenWallet();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for views, intents and the filter defaults; cleared again in onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only this fragment's search action appears.
        menu.clear();
        inflater.inflate(R.menu.explore_search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false lets the SearchView also run its default submit handling; the
                // search itself has already started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submit does.
                return true;
            }
        });

        // Opens the search field as soon as the menu is built, without a tap on the icon.
        MenuItemCompat.expandActionView(searchItem);
    }

    @OnClick(R.id.explore_filter_button)
    public void filterButton() {
        ExploreFilterDialog dialog = ExploreFilterDialog.newInstance();
        // Shown with the child fragment manager, so this fragment becomes the dialog's parent
        // fragment.
        dialog.show(getChildFragmentManager(), "dialog");
    }

    private void listenWallet() {
        // Requires a signed-in user, since the uid names the node to watch.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference ref = db("userPlaces").child(user.getUid());
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so places removed from the wallet drop out; only child keys are
                // kept, not their values.
                mPlacesInWallet.clear();

                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        mPlacesInWallet.add(child.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Stored by its reference in mDbListeners, the same map the search listener goes into.
        mDbListeners.put(ref, listener);
    }

    private void search(String query) {
        // Hides any earlier no-results view and resets the list to just the info message before
        // the new query runs.
        mNoResultsView.setVisibility(View.GONE);

        mLastQuery = query;
        mAdapter.clearItems();
        mAdapter.addItem(mInfoMessage);

        mProgressIndicator.setVisibility(View.VISIBLE);
        // Earlier listeners are dropped before this query's results listener is registered.
        removeValueEventListeners();

        DatabaseReference dbSearchQueries = db("search/explore/queries");
        // push() makes a new unique key locally; the same key names both the query entry and the
        // results node watched below.
        String key = dbSearchQueries.push().getKey();
        HashMap<String, String> entry = new HashMap<>();

        entry.put("query", query);

        // Parts are joined with AND. Example: places mode, country key c1 and category k7 give
        // type:place AND (country_id:c1 OR place_country_id:c1) AND (category_id:k7 OR
        // place_category_id:k7); each OR pair matches the record's own field or its place's field.
        String filters = "";
        // determine if filter on place type
        switch (mCurrentViewMode) {
            // All mode, like any mode not listed here, adds no type filter.
            case ExploreFilterDialog.VIEW_MODE_ALL:
                break;
            case ExploreFilterDialog.VIEW_MODE_PLACES:
                filters += "type:"+TYPE_PLACE;
                break;
            case ExploreFilterDialog.VIEW_MODE_PROMOTIONS:
                filters += "type:"+TYPE_PROMOTION;
                break;
        }

        if (mTargetCountry != null) {
            if (!filters.isEmpty()) {
                filters += " AND ";
            }

            filters += "(country_id:"+mTargetCountry.getKey()+" OR place_country_id:"+mTargetCountry.getKey()+")";
        }

        if (mCategoryId != null) {
            if (!filters.isEmpty()) {
                filters += " AND ";
            }

            filters += "(category_id:"+mCategoryId+" OR place_category_id:"+mCategoryId+")";
        }

        // With no filter at all, the entry holds only the query.
        if (!filters.isEmpty()) {
            entry.put("filters", filters);
        }

        // Writing the entry is what starts the search; its results are then expected under
        // search/explore/results with the same key.
        dbSearchQueries.child(key).setValue(entry);

        DatabaseReference dbSearchResults = db("search/explore/results").child(key);
        ValueEventListener listener = dbSearchResults.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node is empty until results are written, so early callbacks carry no data
                // and the progress indicator stays visible meanwhile.
                if (dataSnapshot.exists()) {
                    loadResults(dataSnapshot);

                    // Dropped after the first result so later changes to that node do not reload
                    // the list.
                    removeValueEventListeners();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancel only the indicator is hidden; the list keeps just the info message.
                mProgressIndicator.setVisibility(View.GONE);
            }
        });

        mDbListeners.put(dbSearchResults, listener);
    }

    /**
     * Reads the nbHits count and the hits children of one result record.
     */
    private void loadResults(DataSnapshot dataSnapshot) {
        Integer nbHits = dataSnapshot.child("nbHits").getValue(Integer.class);

        // Zero hits leaves the list as search reset it, holding only the info message, and shows
        // the no-results view.
        if (nbHits == 0) {
            mProgressIndicator.setVisibility(View.GONE);
            mNoResultsView.setVisibility(View.VISIBLE);
        } else {
            List<FirebaseModel> items = new ArrayList<>();
            items.add(mInfoMessage);

            for (DataSnapshot child : dataSnapshot.child("hits").getChildren()) {
                String type = child.child("type").getValue(String.class);

                // Hits whose type is neither place nor promotion are skipped. Each kept item gets
                // this fragment as its listener, which routes its clicks to onPlaceClicked or
                // onPromotionClicked.
                switch (type) {
                    case TYPE_PLACE:
                        Place place = modelFromSearch(child, Place.class);
                        place.setListener(this);
                        items.add(place);
                        break;
                    case TYPE_PROMOTION:
                        Promotion promotion = modelFromSearch(child, Promotion.class);
                        promotion.setListener(this);
                        items.add(promotion);
                        break;
                }
            }

            mProgressIndicator.setVisibility(View.GONE);
            // Replaces the whole list at once, info message first.
            mAdapter.setItems(items);
        }
    }

    /**
     * Maps a search hit onto the model class, then takes the key from the hit's objectID child
     * rather than the snapshot key, so wallet checks and later reads use that id.
     */
    public static <T extends FirebaseModel> T modelFromSearch(DataSnapshot dataSnapshot, Class<T> valueType) {
        T object = dataSnapshot.getValue(valueType);
        object.setKey(dataSnapshot.child("objectID").getValue(String.class));

        return object;
    }

    @Override
    public void onFilterSelected(int viewMode, String category, Country country) {
        mCurrentViewMode = viewMode;
        mCategoryId = category;
        mTargetCountry = country;

        // Before any query is submitted, the new filters are only stored for the next search.
        if (mLastQuery != null) {
            search(mLastQuery);
        }
    }

    @Override
    public void onPlaceClicked(Place place) {
        // Wallet places open directly in PlaceActivity; others go to the discover dialog. Clicks
        // before the first wallet snapshot arrives take the dialog path.
        if (mPlacesInWallet.contains(place.getKey())) {
            Intent i = new Intent(mContext, PlaceActivity.class);
            i.putExtra("place", place);
            startActivity(i);
        } else {
            DiscoverPlaceFragment dialog = DiscoverPlaceFragment.newInstance(place);
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPromotionClicked(Promotion promotion) {
        // A promotion is looked up in the wallet by its place id, not its own key.
        if (mPlacesInWallet.contains(promotion.getPlaceId())) {
            // Two reads in sequence, the place and then the promotion by its key; a missing record
            // at either step, or a cancelled read, ends the chain without opening anything.
            db("places/"+promotion.getPlaceId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists())
                        return;

                    Place place = model(dataSnapshot, Place.class);

                    // The search hit's "type" is the record kind, so the stored promotion is read
                    // for its own type (stamps or points) before it is handed on.
                    db("promotions/"+promotion.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot promotionSnapshot) {
                            if (!promotionSnapshot.exists())
                                return;

                            // The bundle asks PlaceActivity to open this promotion, using the copy
                            // read from promotions/<key> rather than the search hit.
                            Bundle infoBundle = new Bundle();
                            infoBundle.putString("action", "open");
                            infoBundle.putSerializable("promotion", model(promotionSnapshot, Promotion.class));

                            Intent i = new Intent(mContext, PlaceActivity.class);
                            i.putExtra("place", place);
                            i.putExtra("action_bundle", infoBundle);
                            startActivity(i);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // Outside the wallet, the dialog gets only the place id.
            DiscoverPlaceFragment dialog = DiscoverPlaceFragment.newInstance(promotion.getPlaceId());
            dialog.show(getFragmentManager(), "dialog");
        }
    }
}
