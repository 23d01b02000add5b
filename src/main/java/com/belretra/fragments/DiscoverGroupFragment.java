/*
 * Shows a dialog for one place group: a title, an intro line with the number of linked places, an
 * image block and a live list of the linked places. The place comes either serialized in the
 * arguments or, given only its id, from a single read of that place in the database. Both paths
 * end in populate, which builds the adapter with two header items and then calls listenPlaces.
 * listenPlaces keeps the adapter in step with an IndexFireArray, with every position shifted by
 * the two headers. addToWallet links the user and the place in the database, opens GroupActivity
 * and closes the dialog.
 */
package com.belretra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.GroupActivity;
import com.belretra.R;
import com.belretra.factories.GeneralViewHolderFactory;
import com.belretra.models.DiscoverImage;
import com.belretra.models.InfoMessage;
import com.belretra.models.Place;
import com.belretra.viewholders.DiscoverPlaceBlockViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.draterix.adapters.BasicAdapter;
import org.draterix.firebase.FireArray;
import org.draterix.firebase.IndexFireArray;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.FirebaseHelper;
import org.draterix.viewholders.BasicViewHolder;

public class DiscoverGroupFragment extends DialogFragment {

    @BindView(R.id.discover_group_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.discover_group_title)
    TextView mPlaceTitle;

    private BasicAdapter<ViewTypeModel> mAdapter;
    /**
     * Linked-place array; each of its indexes is two less than the matching adapter position.
     */
    private FireArray mPlacesSnapshots;
    /**
     * Null until populate runs; listenPlaces and addToWallet depend on it.
     */
    private Place mPlace;
    /**
     * Set in onAttach, which runs before onCreateView reads colors through it.
     */
    private Context mContext;

    public DiscoverGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the whole place, so the view is filled without a database read.
     */
    public static DiscoverGroupFragment newInstance(Place place) {
        DiscoverGroupFragment frag = new DiscoverGroupFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Passes only the id, so onCreateView must load the place before anything but the progress
     * indicator shows.
     */
    public static DiscoverGroupFragment newInstance(String placeId) {

        DiscoverGroupFragment frag = new DiscoverGroupFragment();

        Bundle args = new Bundle();
        args.putString("place_id", placeId);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the dialog frame and uses the Holo light theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_discover_group, container, false);

        ButterKnife.bind(this, v);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.colorPrimary)));

        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.discover_color));

        if (getArguments().containsKey("place")) {
            populate((Place) getArguments().getSerializable("place"));
        } else if (getArguments().containsKey("place_id")) {
            String placeId = getArguments().getString("place_id");

            // A one-time read: later changes to the place itself are not followed.
            FirebaseDatabase.getInstance().getReference("places/" + placeId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {

                    // A missing place leaves the progress indicator showing, and nothing more is
                    // built; nor is anything once the dialog has closed before the read returned.
                    if (!ds.exists() || !isAdded())
                        return;

                    Place place = FirebaseHelper.model(ds, Place.class);
                    populate(place);
                }

                // A failed read leaves the progress indicator showing.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.FadeAnimation;

        return dialog;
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null)
            mAdapter.cleanup();
        // cleanup is called on both objects because each was built separately, in populate and in
        // listenPlaces.
        if (mPlacesSnapshots != null)
            mPlacesSnapshots.cleanup();
    }

    /**
     * Fills the dialog for the given place. The adapter starts with exactly two items, the intro
     * message with a count of 0 until data arrives and the image block, which is why listenPlaces
     * shifts every index by two.
     */
    private void populate(Place place) {

        mPlaceTitle.setText(place.getName());
        mProgressIndicator.setVisibility(View.GONE);
        mPlace = place;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter = new BasicAdapter<ViewTypeModel>(mContext, new GeneralViewHolderFactory() {

            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int type, LayoutInflater inflater) {

                // Place items get the discover block holder; every other view type, including the
                // two headers, falls back to the parent factory.
                switch (type) {
                    case Place.VIEW_TYPE:
                        return new DiscoverPlaceBlockViewHolder(inflater, parent);
                    default:
                        return super.create(parent, type, inflater);
                }
            }
        }));

        List<ViewTypeModel> items = new ArrayList<>();
        items.add(new InfoMessage(getString(R.string.discover_group_intro, mPlace.getName(), 0)));
        items.add(new DiscoverImage(mPlace));
        mAdapter.setItems(items);

        listenPlaces();
    }

    private void listenPlaces() {

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

        DatabaseReference placesLinkedRef = rootRef.child("places").child(mPlace.getKey()).child("places");
        DatabaseReference groupsRef = rootRef.child("places");

        // IndexFireArray is given two references: the place's own places child and the top-level
        // places node.
        mPlacesSnapshots = new IndexFireArray(placesLinkedRef, groupsRef);

        mPlacesSnapshots.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot ds) {
                switch (type) {
                    case Added:
                        // Example: the first linked place, at array index 0, goes to adapter index
                        // 2, after the intro and the image; getItem(index - 2) reads it back from
                        // the array.
                        index += 2; //for the two first items in the adapter as headers

                        Place group = FirebaseHelper.model(mPlacesSnapshots.getItem(index - 2), Place.class);
                        mAdapter.addItem(index, group);

                        break;
                    case Changed:

                        index += 2;

                        Place changedGroup = FirebaseHelper.model(mPlacesSnapshots.getItem(index - 2), Place.class);
                        // The changed place replaces the old item at the same position, and only
                        // that row is redrawn.
                        mAdapter.getItems().set(index, changedGroup);
                        mAdapter.notifyItemChanged(index);
                        break;
                    case Removed:
                        index += 2; //for the two first items in the adapter as headers

                        mAdapter.removeItem(index);
                        break;
                    case Moved:

                        index += 2;
                        oldIndex += 2;
                        // Both positions shift by two, so a move from array index 1 to 3 becomes a
                        // move from adapter position 3 to 5.
                        mAdapter.moveItem(oldIndex, index);
                        break;
                    default:
                        // Reached only by an EventType value not handled above.
                        throw new IllegalStateException("Incomplete case statement");
                }
            }

            @Override
            public void onDataChanged(boolean active, DataSnapshot ds) {

                // When the result is active, the intro at position 0 is rewritten with the
                // snapshot's child count; when it is not, the previous text stays.
                if (active) {
                    // The cast relies on populate having put the InfoMessage first.
                    InfoMessage info = (InfoMessage) mAdapter.getItems().get(0);
                    info.setText(getString(R.string.discover_group_intro, mPlace.getName(), ds.getChildrenCount()));
                    mAdapter.notifyItemChanged(0);
                }

            }
        });
    }

    @OnClick(R.id.discover_add_to_wallet)
    protected void addToWallet() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Opened by id, the place may still be loading: there is nothing to add yet.
        if (user == null || mPlace == null)
            return;

        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("show_places_intro", false).apply();

        String uid = user.getUid();

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> updates = new HashMap<>();

        // All three paths go in one updateChildren call: the user–place link is written in both
        // directions, and the null value deletes any earlier removal entry.
        updates.put("userPlaces/"+uid+"/"+mPlace.getKey(), true);
        updates.put("placeUsers/"+mPlace.getKey()+"/"+uid, true);
        updates.put("userRemovedGroups/"+uid+"/"+mPlace.getKey(), null); //Clear any earlier removal of this place by the user

        // The write is not awaited; the activity opens at once.
        rootRef.updateChildren(updates);

        Intent intent = new Intent(mContext, GroupActivity.class);
        intent.putExtra("place", mPlace);
        startActivity(intent);

        dismiss();
    }

    @OnClick(R.id.discover_close_button)
    public void closeDialog() {
        dismiss();
    }
}
