/*
 * Shows a group's member places in a three-column grid and opens a place when it is tapped.
 * populate() reads the list of member keys under places/<group key>/places and loads each place
 * from places/<key>. Only places that pass accept() are kept. Each Place model gets this fragment
 * as its click listener, and the adapter's database listeners are released in onDestroy and before
 * a rebuilt view creates a new adapter.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.decorators.ItemOffsetDecoration;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnPlaceClickListener;
import com.belretra.models.Place;
import com.belretra.viewholders.PlaceViewHolder;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterIndexFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

public class GroupPlacesFragment extends BaseFragment implements Filter<DataSnapshot>, OnPlaceClickListener {

    private Context mContext;
    private static final int SPAN_COUNT = 3;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    private EpicFireAdapter mAdapter;
    private Place mPlace;

    public static GroupPlacesFragment newInstance(Place place) {
        GroupPlacesFragment fragment = new GroupPlacesFragment();
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupPlacesFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_places, container, false);
        ButterKnife.bind(this, view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.place_grid_spacing));
        mPlace = (Place) getArguments().getSerializable("place");
        populate();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    private void populate() {
        // The index lists member keys, and each key is then looked up as a child of dataRef.
        DatabaseReference indexRef = db("places").child(mPlace.getKey()).child("places");
        DatabaseReference dataRef = db("places");
        // This fragment is the filter, so accept() decides which loaded places appear.
        FilterIndexFireArray filterIndexFireArray = new FilterIndexFireArray(indexRef, dataRef, this);
        FirebaseViewHolderFactory viewHolderFactory = new FirebaseViewHolderFactory() {
            @Override
            public FirebaseModel getModel(DataSnapshot snapshot) {
                Place place = model(snapshot, Place.class);
                // Tapping a place reaches onPlaceClicked through this listener.
                place.setListener(GroupPlacesFragment.this);
                return place;
            }
            @Override
            public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                return new PlaceViewHolder(inflater, parent);
            }
        };
        // A view recreated while the fragment lives gets a new adapter; the old one's database
        // listeners are released first.
        if(mAdapter != null) {
            mAdapter.cleanup();
        }
        mAdapter = new EpicFireAdapter(mContext, filterIndexFireArray, viewHolderFactory);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean accept(DataSnapshot snapshot) {
        // A record lacking "active" or "archived" reads that flag as false, as the Place model
        // does.
        boolean active = Boolean.TRUE.equals(snapshot.child("active").getValue(Boolean.class));
        boolean archived = Boolean.TRUE.equals(snapshot.child("archived").getValue(Boolean.class));
        return active && !archived;
    }

    @Override
    public void onPlaceClicked(Place place) {
        // The tapped place travels to PlaceActivity as the "place" extra.
        Intent intent = new Intent(mContext, PlaceActivity.class);
        intent.putExtra("place", place);
        startActivity(intent);
    }
}
