/*
 * Shows a serialized list of place links in a vertical list, or an empty-state view when there are
 * none. newInstance packs the list into the arguments under "place_data", and onCreateView reads
 * it back after binding the views. The close button pops the parent fragment's child back stack.
 * The context captured in onAttach feeds the layout manager and adapter, so the view has to be
 * created while the fragment is attached.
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
import com.belretra.models.PlaceData;

import java.util.ArrayList;

import org.draterix.adapters.BasicAdapter;
import org.draterix.interfaces.ViewTypeModel;

public class PlaceLinksFragment extends BaseFragment {
    @BindView(R.id.links_recyclerview) RecyclerView mLinksRecyclerView;
    @BindView(R.id.links_empty_view) View mEmptyView;

    private Context mContext;

    public PlaceLinksFragment() {
        // Required empty public constructor
    }

    /**
     * The list is stored serialized in the arguments, so it survives fragment recreation;
     * onCreateView reads the same "place_data" key.
     */
    public static PlaceLinksFragment newInstance(ArrayList<PlaceData> links) {
        PlaceLinksFragment fragment = new PlaceLinksFragment();

        Bundle args = new Bundle();
        args.putSerializable("place_data", links);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_links, container, false);
        // Binding has to come before the views below are touched, since it is what fills
        // mLinksRecyclerView and mEmptyView.
        ButterKnife.bind(this, view);

        ArrayList<PlaceData> placeLinks = (ArrayList<PlaceData>) getArguments().getSerializable("place_data");

        // A null or empty list leaves the recycler with no layout manager or adapter, and only the
        // empty view is revealed.
        if (placeLinks == null || placeLinks.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // Make copy of serialized data.
            ArrayList<ViewTypeModel> viewTypeList = new ArrayList<>(placeLinks);

            mLinksRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mLinksRecyclerView.setAdapter(new BasicAdapter<>(mContext, new GeneralViewHolderFactory(), viewTypeList));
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

    @OnClick(R.id.links_close_button)
    public void closeButton() {
        // With no parent fragment the click does nothing, so this fragment closes itself only when
        // it is shown as a child.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
