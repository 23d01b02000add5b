/*
 * Lists a place's phone numbers, or an empty-state view when it has none. newInstance stores the
 * Place in the arguments. onCreateView binds the views and attaches an empty adapter, then
 * converts the place's phone entries into LocationPhoneNumber rows and hands them to the adapter.
 * The close button pops the parent fragment's child back stack.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belretra.R;
import com.belretra.factories.GeneralViewHolderFactory;
import com.belretra.models.LocationPhoneNumber;
import com.belretra.models.Place;
import com.belretra.models.PlaceData;

import java.util.ArrayList;
import java.util.List;

import org.draterix.adapters.BasicAdapter;
import org.draterix.interfaces.ViewTypeModel;

public class PlacePhoneFragment extends BaseFragment {
    @BindView(R.id.phone_recyclerview) RecyclerView mPhoneRecyclerView;
    @BindView(R.id.phone_empty_view) View mEmptyView;
    @BindView(R.id.progress_indicator) View mProgressIndicator;

    private Context mContext;
    private Place mPlace;
    private BasicAdapter<ViewTypeModel> mAdapter;

    public PlacePhoneFragment() {
        // Required empty public constructor
    }

    public static PlacePhoneFragment newInstance(Place place) {
        PlacePhoneFragment fragment = new PlacePhoneFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_phone, container, false);
        ButterKnife.bind(this, view);

        mPhoneRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts empty and is kept in mAdapter, so the rows can be set after the place
        // has been read.
        mPhoneRecyclerView.setAdapter(mAdapter = new BasicAdapter<>(mContext, new GeneralViewHolderFactory()));

        mPlace = (Place) getArguments().getSerializable("place");

        // mPlace must be read first, because phoneNumbers() reads it.
        List<LocationPhoneNumber> list = phoneNumbers();

        // Unlike PlaceLinksFragment, the recycler is always set up here; an empty list only
        // reveals the empty view.
        if (list.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setItems(new ArrayList<ViewTypeModel>(list));
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @OnClick(R.id.phone_close_button)
    public void closeButton() {
        // Without a parent fragment the click does nothing.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Returns a new list, empty when the place reports no phone numbers. Otherwise it holds one
     * row per PlaceData entry, built from that entry's title and data in that order.
     */
    private List<LocationPhoneNumber> phoneNumbers() {
        List<LocationPhoneNumber> phoneNumbers = new ArrayList<>();

        if (mPlace.hasPhoneNumbers()) {
            for (PlaceData placeData : mPlace.getPhoneNumbers()) {
                phoneNumbers.add(new LocationPhoneNumber("", placeData.getTitle(), placeData.getData()));
            }
        }

        return phoneNumbers;
    }
}
