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
import com.belretra.PlaceActivity;
import com.belretra.R;
import com.belretra.factories.GeneralViewHolderFactory;
import com.belretra.models.DiscoverImage;
import com.belretra.models.DiscoverLabel;
import com.belretra.models.InfoMessage;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.PromotionBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.draterix.adapters.BasicAdapter;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.Helper;

/**
 * Full-screen dialog for a single place that is not in the wallet: an intro message, the place's
 * image and its current promotions, with a button that adds the place to the wallet. The single
 * place counterpart of DiscoverGroupFragment, and it uses the same layout.
 */
public class DiscoverPlaceFragment extends DialogFragment {

    @BindView(R.id.discover_group_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    @BindView(R.id.discover_group_title)
    TextView mPlaceTitle;

    private BasicAdapter<ViewTypeModel> mAdapter;
    private Place mPlace;
    private Context mContext;

    public DiscoverPlaceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this when the Place is already loaded; the dialog then shows it at once.
     */
    public static DiscoverPlaceFragment newInstance(Place place) {
        DiscoverPlaceFragment frag = new DiscoverPlaceFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Use this when only the id is known (an explore promotion); the place is loaded from
     * places/<id> after the view is created.
     */
    public static DiscoverPlaceFragment newInstance(String placeId) {
        DiscoverPlaceFragment frag = new DiscoverPlaceFragment();

        Bundle args = new Bundle();
        args.putString("place_id", placeId);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

            FirebaseDatabase.getInstance().getReference("places/" + placeId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot ds) {
                    // A missing place leaves the progress indicator showing; a closed dialog
                    // has no views to fill.
                    if (!ds.exists() || !Helper.isValidContext(mContext))
                        return;

                    populate(FirebaseHelper.model(ds, Place.class));
                }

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
    }

    private void populate(Place place) {
        mPlaceTitle.setText(place.getName());
        mProgressIndicator.setVisibility(View.GONE);
        mPlace = place;

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter = new BasicAdapter<>(mContext, new GeneralViewHolderFactory()));

        List<ViewTypeModel> items = new ArrayList<>();
        items.add(new InfoMessage(getString(R.string.discover_place_intro, mPlace.getName())));
        items.add(new DiscoverImage(mPlace));
        mAdapter.setItems(items);

        loadPromotions();
    }

    /**
     * Reads the place's promotions once, with the query of PlacePromotionsFragment, and adds those
     * within their date window below a label, so the user sees what the place offers.
     */
    private void loadPromotions() {
        FirebaseDatabase.getInstance().getReference("promotions").orderByChild("filter/place_promotions")
                .equalTo("true|false|" + mPlace.getKey())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        if (!Helper.isValidContext(mContext))
                            return;

                        long now = System.currentTimeMillis();
                        List<ViewTypeModel> blocks = new ArrayList<>();

                        for (DataSnapshot child : ds.getChildren()) {
                            Promotion promotion = FirebaseHelper.model(child, Promotion.class);
                            // A date of 0 means unbounded, as in PlacePromotionsFragment.accept.
                            boolean ended = promotion.getEndDate() > 0 && now > promotion.getEndDate();
                            boolean started = promotion.getStartDate() <= 0 || promotion.getStartDate() <= now;
                            if (!ended && started)
                                blocks.add(new PromotionBlock(promotion));
                        }

                        if (blocks.isEmpty())
                            return;

                        blocks.add(0, new DiscoverLabel(getString(R.string.discover_place_promotions)));
                        mAdapter.addItems(blocks);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @OnClick(R.id.discover_add_to_wallet)
    protected void addToWallet() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Nothing to add before the place is loaded, nor without a user.
        if (user == null || mPlace == null)
            return;

        // Once a place is added to the wallet, the places intro is no longer shown.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("show_places_intro", false).apply();

        String uid = user.getUid();

        // Both sides of the user-place link in one multi-path update, as DiscoverGroupFragment
        // writes them. Unlike groups, a removed place leaves no userRemovedGroups mark to clear.
        Map<String, Object> updates = new HashMap<>();
        updates.put("userPlaces/" + uid + "/" + mPlace.getKey(), true);
        updates.put("placeUsers/" + mPlace.getKey() + "/" + uid, true);

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.updateChildren(updates);

        Intent intent = new Intent(mContext, PlaceActivity.class);
        intent.putExtra("place", mPlace);
        startActivity(intent);

        dismiss();
    }

    @OnClick(R.id.discover_close_button)
    public void closeDialog() {
        dismiss();
    }
}
