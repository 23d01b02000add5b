/*
 * Lists the email entries of a Place passed in as a serialized argument, with a close button that
 * leaves the screen. onCreateView binds the views, reads the place, turns each email into a
 * LocationEmail row, and shows the empty view when there are none. Closing pops the back stack of
 * the parent fragment's child manager, so the fragment must sit inside a parent to close.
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
import com.belretra.models.LocationEmail;
import com.belretra.models.Place;
import com.belretra.models.PlaceData;

import java.util.ArrayList;
import java.util.List;

import org.draterix.adapters.BasicAdapter;
import org.draterix.interfaces.ViewTypeModel;

public class PlaceEmailFragment extends BaseFragment
{
	@BindView(R.id.email_recyclerview) RecyclerView mEmailRecyclerView;
	@BindView(R.id.email_empty_view) View mEmptyView;
	@BindView(R.id.progress_indicator) View mProgressIndicator;

	private BasicAdapter<ViewTypeModel> mAdapter;
	private Place mPlace;

	private Context mContext;

	public static PlaceEmailFragment newInstance(Place place)
	{
		PlaceEmailFragment fragment = new PlaceEmailFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("place", place);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_place_email, container, false);

		ButterKnife.bind(this, root);

		mEmailRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mEmailRecyclerView.setAdapter(mAdapter = new BasicAdapter<>(mContext, new GeneralViewHolderFactory()));

		// The place comes only from the arguments set in newInstance; a fragment created another
		// way has no arguments here.
		mPlace = (Place)getArguments().getSerializable("place");

		List<LocationEmail> emails = emails();

		if(emails.isEmpty())
		{
			mEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Copying into a new list turns List<LocationEmail> into the adapter's
			// List<ViewTypeModel>, which Java does not allow by direct assignment.
			mAdapter.setItems(new ArrayList<>(emails));
		}

		return root;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mContext = null;
	}

	@OnClick(R.id.email_close_button)
	public void close()
	{
		if (getParentFragment() != null)
		{
			// With no parent fragment, the tap does nothing.
			getParentFragment().getChildFragmentManager().popBackStack();
		}
	}

	private List<LocationEmail> emails()
	{
		List<LocationEmail> emails = new ArrayList<>();

		if (!mPlace.hasEmails())
		{
			return emails;
		}

		for (PlaceData data : mPlace.getEmails())
		{
			// The first LocationEmail argument is always an empty string; the title and address
			// come from the PlaceData.
			emails.add(new LocationEmail("", data.getTitle(), data.getData()));
		}

		return emails;
	}
}
