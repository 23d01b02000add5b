/*
 * Shows the signed-in user's messages of one category in a list backed by a live database query.
 * onCreateView binds the views and calls populate, which queries userMessages/<uid> by
 * inverted_date, filters the snapshots through accept, and builds message models whose clicks come
 * back to onMessageClicked. The adapter hides the progress view once data arrives and shows the
 * empty label when nothing passes the filter. It also scrolls to the top when the count grows. Its
 * database listeners are released in onDestroy, or when a new view replaces the adapter.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.belretra.MessageActivity;
import com.belretra.R;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnMessageClickListener;
import com.belretra.models.Message;
import com.belretra.viewholders.MessageViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;
import org.draterix.viewholders.BasicViewHolder;

public class MessagesCategoryFragment extends BaseFragment implements OnMessageClickListener, Filter<DataSnapshot>
{
	@BindView(R.id.messages_recyclerview) RecyclerView mMessagesRecyclerView;
	@BindView(R.id.messages_empty_label) View mEmptyLabel;
	@BindView(R.id.progress_indicator) View mProgressIndicator;

	private Context mContext;

	private EpicFireAdapter mAdapter;

	private static final String ARG_CATEGORY = "category";

	// current item count for scrolling when item added
	private int mPreviousItemCount;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @param category type of message to filter by
	 * @return A new instance of fragment MessagesCategoryFragment.
	 */
	public static MessagesCategoryFragment newInstance(String category)
	{
		Bundle arguments = new Bundle();
		arguments.putString(ARG_CATEGORY, category);

		MessagesCategoryFragment fragment = new MessagesCategoryFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_messages, container, false);
		ButterKnife.bind(this, root);

		// mContext is already set here because onAttach runs before onCreateView.
		mMessagesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

		mEmptyLabel.setVisibility(View.GONE);

		populate();

		setHasOptionsMenu(true);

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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mAdapter != null)
		{
			mAdapter.cleanup();
		}
	}

	private void populate()
	{
		FirebaseAuth auth = FirebaseAuth.getInstance();

		FirebaseUser user = auth.getCurrentUser();
		// Requires a signed-in user; the uid selects this user's message list.
		Query mailQuery = db("userMessages").child(user.getUid()).orderByChild("inverted_date");

		// A view recreated while the fragment lives gets a new adapter; the old one's database
		// listeners are released first.
		if(mAdapter != null)
		{
			mAdapter.cleanup();
		}
		// The fragment is passed as the Filter, so accept decides which snapshots of the query are
		// listed.
		mAdapter = new EpicFireAdapter(mContext, new FilterFireArray(mailQuery, this), new FirebaseViewHolderFactory()
		{
			@Override
			public FirebaseModel getModel(DataSnapshot snapshot)
			{
				// create message using listener
				Message message = FirebaseHelper.model(snapshot, Message.class);
				// Setting the listener on each model is how a tap on a row reaches
				// onMessageClicked.
				message.setListener(MessagesCategoryFragment.this);

				return message;
			}

			@Override
			public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int viewType, LayoutInflater inflater)
			{
				return new MessageViewHolder(inflater, parent);
			}
		})
		{
			@Override
			public void onDataChanged(boolean hasItems, DataSnapshot snapshot)
			{
				mProgressIndicator.setVisibility(View.GONE);
				mEmptyLabel.setVisibility(hasItems ? View.GONE : View.VISIBLE);
			}
		};

		// listen for item count changes and scroll to top
		mAdapter.setItemCountListener(itemCount -> {
			// scroll to top if item added
			if(mPreviousItemCount < itemCount)
			{
				mMessagesRecyclerView.scrollToPosition(0);
			}
			// The count is stored after the check, so the next call compares against it: 3 then 4
			// scrolls to the top, while 4 then 3 does not. The count starts at 0, so a first load
			// with any messages also scrolls.
			mPreviousItemCount = itemCount;
		});

		mMessagesRecyclerView.setAdapter(mAdapter);

	}

	// Filter methods
	private String getCategory()
	{
		// Returns null when no category argument was given, and accept then lists only messages
		// without a type.
		if(getArguments() != null && getArguments().containsKey(ARG_CATEGORY))
		{
			return getArguments().getString(ARG_CATEGORY);
		}

		return null;
	}

	@Override
	public void onMessageClicked(final Message message)
	{
		// set message to 'read'
		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser user = auth.getCurrentUser();

		final Map<String, Object> messageUpdate = new HashMap<>();
		// Both writes go in one updateChildren call on the root, so read and read_date are set
		// together. read_date takes the server's clock through ServerValue.TIMESTAMP.
		final String userMessageRef = "userMessages/" + user.getUid() + "/" + message.getKey() + "/";
		messageUpdate.put(userMessageRef + "/read", true);
		messageUpdate.put(userMessageRef + "/read_date", ServerValue.TIMESTAMP);

		db().updateChildren(messageUpdate);

		Intent intent = new Intent(mContext, MessageActivity.class);
		intent.putExtra("message", message);
		startActivity(intent);
	}

	@Override
	public boolean accept(DataSnapshot snapshot)
	{
		// filter by category if set
		boolean acceptCategory = false;

		if(getCategory() != null)
		{
			// With a category set, a message is kept only if its type child equals it: category
			// "news" keeps type "news" and drops a message with no type.
			acceptCategory = snapshot.hasChild("type") && snapshot.child("type").getValue(String.class).equals(getCategory());
		}
		else
		{
			acceptCategory = !snapshot.hasChild("type");
		}

		// Archived messages are dropped whatever their category.
		return !snapshot.child("archived").getValue(boolean.class) && acceptCategory;
	}
}
