/*
 * Shows the signed-in user's coupons as a live Firebase list, leaving out coupons the user has
 * used or removed, and ones that are archived, expired or not yet started. onCreateView reads the
 * country filter and the removed-coupon set, then startFilter listens to the user's used-coupon
 * keys. Each change to that set either builds the list through populate or reruns accept on the
 * existing FilterFireArray. The adapter's factory reports each newly seen coupon id to the parent
 * fragment. Coupon taps, removals and filter-dialog choices come back through the listener
 * methods, which open a dialog, refilter or rebuild the list.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnCouponClickListener;
import com.belretra.interfaces.OnCouponRemovedListener;
import com.belretra.interfaces.OnFilterModeSelected;
import com.belretra.interfaces.OnWalletTabIndicatorChanged;
import com.belretra.managers.CacheIdManager;
import com.belretra.managers.CouponManager;
import com.belretra.models.Country;
import com.belretra.models.Coupon;
import com.belretra.viewholders.CouponViewHolder;

import environments.EnvironmentConstants;

import java.util.HashSet;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.utils.Helper;
import org.draterix.viewholders.BasicViewHolder;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsFragment extends BaseFragment implements Filter<DataSnapshot>, OnCouponClickListener, OnCouponRemovedListener, OnFilterModeSelected {

    /**
     * Key under which CacheIdManager keeps the coupon ids already seen, so the count callback in
     * populate fires once per id.
     */
    public static final String KEY_COUPON_IDS = "key.coupon_ids";

    @BindView(R.id.coupons_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.coupons_empty_label)
    TextView mEmptyView;
    @BindView(R.id.coupon_filter_button)
    View mFilterButton;

    private EpicFireAdapter mAdapter;
    private OnWalletTabIndicatorChanged mIndicatorListener;
    /**
     * Removed coupon keys mapped to true; accept rejects any key whose value is true, and
     * onCouponRemoved adds to it.
     */
    private JSONObject mDeletedCoupons;
    /**
     * Keys under userUsedCoupons for the current user, rebuilt on every change of that node and
     * read by accept.
     */
    private HashSet<String> mUsedCoupons;
    /**
     * Null unless country filtering is on; it chooses between the two queries in populate.
     */
    private Country mCountry;
    /**
     * Set in onAttach and cleared in onDetach; populate does nothing while this is not a valid
     * context.
     */
    private Context mContext;
    private FilterFireArray mFilterArray;

    public CouponsFragment() {
        // Required empty public constructor
    }

    public static CouponsFragment newInstance() {
        return new CouponsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupons, container, false);

        ButterKnife.bind(this, v);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // With country filtering off, the filter button is hidden and mCountry stays null, so
        // populate uses the archived query.
        if (EnvironmentConstants.FILTER_COUNTRY)
            mCountry = CouponFilterDialog.getCurrentCountry(mContext);
        else
            mFilterButton.setVisibility(View.GONE);

        mDeletedCoupons = CouponManager.getDeletedCoupons(mContext);

        setHasOptionsMenu(true);

        // Only starts the used-coupons listener; the list itself is built when that listener first
        // reports.
        startFilter();

        return v;
    }

    /**
     * FilterFireArray applies this filter to each coupon snapshot. A missing date counts as 0 and
     * turns its check off, so with no start and no end date a coupon passes once it is neither
     * used, removed nor archived. With end 1000 and current time 2000 the coupon has expired and
     * is rejected. With start 3000 and current time 2000 it is not yet valid and is rejected.
     */
    @Override
    public boolean accept(DataSnapshot snapshot) {

        if (mUsedCoupons.contains(snapshot.getKey()) || mDeletedCoupons.optBoolean(snapshot.getKey(), false))
            return false;

        // A snapshot without an "archived" child is not archived, so it is let through.
        if (Boolean.TRUE.equals(snapshot.child("archived").getValue(Boolean.class))) //Don't show archived coupons
            return false;

        long endDate = snapshot.hasChild("end_date") ? snapshot.child("end_date").getValue(Long.class) : 0;
        long startDate = snapshot.hasChild("start_date") ? snapshot.child("start_date").getValue(Long.class) : 0;
        long currentTime = System.currentTimeMillis();

        if (endDate > 0 && currentTime > endDate)
            return false;

        return startDate <= 0 || startDate <= currentTime;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The parent fragment must implement OnWalletTabIndicatorChanged, or this cast throws
        // ClassCastException.
        mIndicatorListener = (OnWalletTabIndicatorChanged) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mIndicatorListener = null;
        mProgressIndicator = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null)
            mAdapter.cleanup();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only main_menu's items are shown.
        menu.clear();

        inflater.inflate(R.menu.main_menu, menu);

    }

    @OnClick(R.id.coupon_filter_button)
    public void filterButton() {
        CouponFilterDialog.newInstance().show(getChildFragmentManager(), "dialog");
    }

    private void startFilter() {
        mProgressIndicator.setVisibility(View.VISIBLE);

        mUsedCoupons = new HashSet<>();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user nothing is loaded and the progress indicator stays visible.
        if (user == null)
            return;

        DatabaseReference ref = db("userUsedCoupons").child(user.getUid());

        // This listener stays registered: it fires once with the current data and again on each
        // change, so coupons drop out of the list as they are used.
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The set is rebuilt from scratch, so keys deleted on the server also leave it.
                mUsedCoupons.clear();

                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren())
                        mUsedCoupons.add(ds.getKey());
                }

                onUsedCouponsChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // After a failed read the list is still built, using whatever keys the set already
                // holds.
                onUsedCouponsChanged();
            }
        });

        // Stores the reference together with its listener in the inherited mDbListeners map.
        mDbListeners.put(ref, listener);
    }

    /**
     * The first call builds the adapter. Later calls reuse the array and only rerun accept(),
     * unless the view was made again and its list has no adapter yet.
     */
    private void onUsedCouponsChanged() {
        if (mFilterArray == null || mRecyclerView.getAdapter() == null)
            populate();
        else
            mFilterArray.refilter();
    }

    private void populate() {
        if (!Helper.isValidContext(mContext))
            return;

        mProgressIndicator.setVisibility(View.VISIBLE);

        if (mAdapter != null)
            mAdapter.cleanup();

        // With a country, the query fetches coupons whose country_id equals the country's key;
        // without one, it fetches coupons with archived == false. In the country case accept still
        // rejects archived coupons.
        Query ref = mCountry != null ? db("coupons").orderByChild("country_id").equalTo(mCountry.getKey()) : db("coupons").orderByChild("archived").equalTo(false);

        // This fragment is passed as the Filter, so accept decides which snapshots of the query
        // reach the adapter.
        mFilterArray = new FilterFireArray(ref, this);

        mAdapter = new EpicFireAdapter(mContext, mFilterArray, new FirebaseViewHolderFactory() {
            @Override
            public FirebaseModel getModel(DataSnapshot ds) {
                Coupon coupon = model(ds, Coupon.class);
                coupon.setListener(CouponsFragment.this);

                // A coupon id is saved, and the parent told the current item count, only the first
                // time it is seen on this device; ids already cached do nothing.
                if (!CacheIdManager.hasId(mContext, KEY_COUPON_IDS, coupon.getKey())) {
                    CacheIdManager.saveId(mContext, KEY_COUPON_IDS, coupon.getKey());
                    mIndicatorListener.onCouponCountChanged(mAdapter.getItemCount());
                }

                return coupon;
            }

            @Override
            public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int type, LayoutInflater inflater) {
                return new CouponViewHolder(inflater, parent);
            }
        }) {
            @Override
            public void onDataChanged(boolean active, DataSnapshot dataSnapshot) {
                mProgressIndicator.setVisibility(View.GONE);
                // An inactive result means the query returned nothing, so the empty label shows.
                mEmptyView.setVisibility(active ? View.GONE : View.VISIBLE);

                if (!active) {
                    return;
                }

                //Check if there is at least one coupon passing the filter

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // The raw query snapshot is checked with accept because a query with children
                    // can still have every coupon filtered out; one passing child keeps the label
                    // hidden.
                    if (accept(ds))
                        return;
                }

                mEmptyView.setVisibility(View.VISIBLE);

            }
        };

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCouponClicked(Coupon coupon) {
        CouponOverlayFragment.newInstance(coupon).show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onCouponRemoved(Coupon coupon) {
        try {
            // A JSONException here is ignored and the list is refiltered anyway.
            mDeletedCoupons.put(coupon.getKey(), true);
        } catch (JSONException ignored) {}

        // refilter reruns accept over the current snapshots, so the removed coupon leaves the list
        // without a new query.
        if (mFilterArray != null)
            mFilterArray.refilter();
    }

    @Override
    public void onFilterSelected(int viewMode, String category, Country country, boolean showGroups) {

        mCountry = country;

        // Before the list exists, the new country is only stored; the first used-coupons callback
        // then builds the list with it.
        if (mFilterArray != null)
            populate();

    }
}
