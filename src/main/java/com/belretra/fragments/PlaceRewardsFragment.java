/*
 * Shows the signed-in user's redeemable rewards for one place and runs their redemption. A live
 * list of the user's completed promotions is filtered to this place and grouped by promotion id
 * into RewardViewModel rows. Each row waits for its promotion's data, fetched by
 * FetchPromotionTask, before it appears below a leading info message. Tapping a row asks an
 * anonymous user to register; otherwise it picks an amount and routes by the place's collect type
 * to a QR scan, a beacon dialog, or a chooser between them. A verified QR scan returns through
 * onActivityResult and ends in goRedeem, and redeem exposes that same step to other callers.
 */
package com.belretra.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.QRScanActivity;
import com.belretra.R;
import com.belretra.RedeemPromotionActivity;
import com.belretra.RegisterAnonymousActivity;
import com.belretra.decorators.RewardsDividerDecorator;
import com.belretra.interfaces.OnRewardClickListener;
import com.belretra.interfaces.OnWalletTabIndicatorChanged;
import com.belretra.interfaces.RedeemProvider;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.CompletedPromotion;
import com.belretra.models.InfoMessage;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.RewardViewModel;
import com.belretra.models.ToggableInfoMessage;
import com.belretra.utils.GroupManager;
import com.belretra.viewholders.RewardViewHolder;
import com.belretra.viewholders.ToggableInfoMessageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.firebase.FireArray;
import org.draterix.firebase.IndexFireArray;
import org.draterix.interfaces.OnFireItemCountChangeListener;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.FirebaseHelper;
import org.draterix.viewholders.BasicViewHolder;
import org.json.JSONObject;

public class PlaceRewardsFragment extends BaseFragment implements
        OnRewardClickListener, OnFireItemCountChangeListener, RedeemProvider {

    /**
     * Tells the camera permission reply apart in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 92;
    /**
     * Result of a QR scan that leads straight to goRedeem.
     */
    private static final int SCAN_QR_CODE_REQUEST_CODE = 143;
    /**
     * Result of a QR scan that must pass before a secured beacon redeem opens.
     */
    private static final int SCAN_QR_CODE_BEACON_REQUEST_CODE = 144;
    @BindView(R.id.place_rewards_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;
    private BasicAdapter<ViewTypeModel> mAdapter;
    private FireArray mFireArray;
    /**
     * One row per promotion id, collecting all of that promotion's completed promotions for this
     * place; a row joins the adapter only after its promotion data arrives.
     */
    private HashMap<String, RewardViewModel> mRewards;
    /**
     * Redeem request held while the camera permission is asked, replayed in
     * onRequestPermissionsResult.
     */
    private RewardViewModel mPendingReward;
    private int mPendingAmount;
    /**
     * Listener on each promotions/<id> node, keyed by its query, so releaseLists and later
     * replacements can detach it.
     */
    private Map<Query, ValueEventListener> mRefs;
    private Context mContext;
    /**
     * Starts from the fragment argument and is replaced by live data from refreshPlace; its
     * collect type steers redemption.
     */
    private Place mPlace;
    /**
     * The host context itself, set in onAttach and null after onDetach.
     */
    private OnWalletTabIndicatorChanged mIndicatorListener;

    /**
     * Creates a new instance of PlaceRewardsFragment.
     *
     * @return PlaceRewardsFragment
     */
    public static PlaceRewardsFragment newInstance(Place place) {
        PlaceRewardsFragment fragment = new PlaceRewardsFragment();
        Bundle args = new Bundle();
        // The place travels as a Serializable argument so it survives recreation; onCreateView
        // reads it back under the same key.
        args.putSerializable("place", place);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_place_rewards, container, false);

        ButterKnife.bind(this, v);

        // A view recreated while the fragment lives starts its lists over, so the old lists'
        // database listeners are released first.
        if (mFireArray != null) {
            releaseLists();
            removeValueEventListeners();
        }
        // Fresh maps for the new list; the previous listeners were removed above.
        mRefs = new HashMap<>();
        mRewards = new HashMap<>();
        mPlace = (Place) getArguments().getSerializable("place");

        // mPlace must be set first, because the change listener built here compares each completed
        // promotion's place id against it.
        populate();
        // Keeps mPlace current with the places node while the listener stays registered.
        refreshPlace(mPlace.getKey());

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement OnWalletTabIndicatorChanged, otherwise this cast throws
        // ClassCastException.
        mIndicatorListener  = (OnWalletTabIndicatorChanged) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mIndicatorListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the rewards list and promotion listeners so no database callback reaches the
        // destroyed fragment.
        releaseLists();
    }

    /**
     * Detaches the rewards list and every promotion listener kept in mRefs.
     */
    private void releaseLists() {
        mFireArray.cleanup();

        // Iterates over a copy of the keys, because removing from mRefs while walking its own key
        // set would throw ConcurrentModificationException; each remove returns the listener to
        // detach.
        for (Query dbRef : new HashSet<>(mRefs.keySet())) {
            dbRef.removeEventListener(mRefs.remove(dbRef));
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted camera request replays the held redeem; a refusal leaves it held until
        // the next request overwrites it.
        if (requestCode == CAMERA_REQUEST_CODE && PermissionManager.hasGrantedPermissions(grantResults)) {
            redeemCompletedPromotions(mPendingReward, mPendingAmount);
            // Cleared so a later permission reply cannot replay the same redeem.
            mPendingReward = null;
            mPendingAmount = 0;
        }
    }

    @Override
    public void onCompletedPromotionClickListener(RewardViewModel reward) {
        int sz = reward.getCompletedPromotions().size();

        if (sz == 0) {
            return;
        }

        // Without a signed-in user the tap is ignored.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser == null) {
            return;
        }

        // Anonymous accounts are sent to register instead of redeeming; signed-in users are asked
        // for an amount only when more than one completed promotion is available.
        if (currentUser.isAnonymous()) {
            registerBeforeRedeem();
        } else {

            if (sz > 1) {
                askUserRedeemAmount(reward);
            } else {
                redeemCompletedPromotions(reward, 1);
            }
        }
    }

    private void refreshPlace(String placeId) {
        // Replaces mPlace on each change of places/<placeId>; if the node is deleted, the last
        // value is kept.
        DatabaseReference dbRef = db("places").child(placeId);

        ValueEventListener listener = dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }

                mPlace = model(dataSnapshot, Place.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError dbError) {

            }
        });

        // Stored in the inherited mDbListeners map, keyed by reference, separately from mRefs.
        mDbListeners.put(dbRef, listener);
    }

    private void registerBeforeRedeem() {
        // Non-cancelable dialog whose only button opens RegisterAnonymousActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.reward_anonymous_register_title)
                .setMessage(R.string.reward_points_anonymous_register_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        startActivity(new Intent(mContext, RegisterAnonymousActivity.class)));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void askUserRedeemAmount(RewardViewModel reward) {
        // Re-read on every call, so each retry checks against the current count.
        int sz = reward.getCompletedPromotions().size();

        if (sz == 0) {
            return;
        }

        // Shows a numeric input and reopens itself after every rejected answer, until a valid
        // amount is entered or the dialog is cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.reward_enter_amount);

        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String amountStr = input.getText().toString();

            if (!amountStr.isEmpty()) {
                // The input type allows digits only, but a value too long for an int still makes
                // parseInt throw NumberFormatException: it counts as invalid.
                int amount;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    amount = 0;
                }

                // Accepts 1 through sz. With three completed promotions, 2 redeems two, 5 shows
                // the oversize toast and asks again, and 0 or an empty field falls through to the
                // invalid-amount toast.
                if (amount > 0) {
                    if (amount <= sz) {
                        redeemCompletedPromotions(reward, amount);
                        return;
                    } else {
                        Toast.makeText(mContext, R.string.reward_enter_oversize_amount, Toast.LENGTH_SHORT).show();
                        askUserRedeemAmount(reward);
                        return;
                    }
                }
            }

            // retry input if we didn't accept the amount
            Toast.makeText(mContext, R.string.reward_enter_valid_amount, Toast.LENGTH_SHORT).show();
            askUserRedeemAmount(reward);
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    private void redeemCompletedPromotions(RewardViewModel reward, int amount) {
        // A place without a collect type cannot redeem, so the request is dropped.
        if (mPlace.getCollectType() == null) {
            return;
        }

        ArrayList<CompletedPromotion> completedPromotions = new ArrayList<>();

        // Copies the first amount completed promotions in the reward's iteration order. With five
        // available and amount 3, the loop stops after three; with two available and amount 3, it
        // ends at two and returns below.
        int amt = 0;
        for (CompletedPromotion completedPromotion : reward.getCompletedPromotions()) {
            completedPromotions.add(completedPromotion);
            ++amt;
            if (amt == amount) {
                break;
            }
        }

        if (amt < amount) {
            return;
        }

        // This bundle travels through QRScanActivity or SuperBeaconFragment, and goRedeem unpacks
        // it under the same keys.
        Bundle b = new Bundle();
        b.putSerializable("place", mPlace);
        b.putSerializable("promotion", reward.getPromotion());
        b.putSerializable("completed_promotions", completedPromotions);

        // "qr" and "beacon" pick a path directly; any other value lets the user choose, where item
        // 0 is QR and item 1 is beacon.
        switch (mPlace.getCollectType()) {
            case "qr":
                redeemCompletedPromotionsQr(reward, amount, b);
                break;

            case "beacon":
                redeemCompletedPromotionsBeacon(reward, amount, b);
                break;

            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle(R.string.reward_redeem_type);
                builder.setItems(R.array.stamps_collect_options, (dialog, which) -> {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            redeemCompletedPromotionsQr(reward, amount, b);
                            break;

                        case 1:
                            redeemCompletedPromotionsBeacon(reward, amount, b);
                            break;
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
        }
    }

    private void redeemCompletedPromotionsQr(RewardViewModel reward, int amount, Bundle b) {
        // When the camera permission is not held yet, the reward and amount are kept so
        // onRequestPermissionsResult can restart from redeemCompletedPromotions, which rebuilds
        // the bundle.
        if (!PermissionManager.hasRequiredPermissionsFor(
                this,
                new String[] {Manifest.permission.CAMERA},
                CAMERA_REQUEST_CODE,
                R.string.qr_camera_permission)) {
            mPendingReward = reward;
            mPendingAmount = amount;
            return;
        }

        Intent intent = new Intent(mContext, QRScanActivity.class);
        // return_result and extras ask the scanner to hand back the scanned value together with
        // this bundle, which onActivityResult reads.
        intent.putExtra("return_result", true);
        intent.putExtra("extras", b);
        startActivityForResult(intent, SCAN_QR_CODE_REQUEST_CODE);
    }

    private void redeemCompletedPromotionsBeacon(RewardViewModel reward, int amount, Bundle b) {
        // The camera is needed only when the place is super-beacon secured, because then a QR scan
        // must come before the beacon step.
        if (mPlace.isSuperBeaconSecured() &&
           !PermissionManager.hasRequiredPermissionsFor(
                this,
                new String[] {Manifest.permission.CAMERA},
                CAMERA_REQUEST_CODE,
                R.string.qr_camera_permission)) {
            mPendingReward = reward;
            mPendingAmount = amount;
            return;
        }

        // Unsecured places open the beacon dialog at once; secured ones scan first and continue in
        // onActivityResult.
        if (!mPlace.isSuperBeaconSecured()) {
            redeemSuperBeacon(b, reward.getPromotion());
        } else {
            Intent intent = new Intent(mContext, QRScanActivity.class);
            intent.putExtra("return_result", true);
            intent.putExtra("extras", b);
            startActivityForResult(intent, SCAN_QR_CODE_BEACON_REQUEST_CODE);
        }
    }

    private void redeemSuperBeacon(Bundle extras, Promotion promotion) {
        // The group key comes from a GroupManager built for this promotion's key.
        GroupManager groupManager = new GroupManager(mContext, promotion.getKey(), null);
        String groupKey = groupManager.getGroupKey();

        SuperBeaconFragment beaconNfcDialog =
                SuperBeaconFragment.newInstance(promotion, groupKey, null, null, SuperBeaconFragment.TYPE_REDEEM, extras);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(beaconNfcDialog, "dialog");
        // commitAllowingStateLoss lets the dialog be added even when the fragment's state has
        // already been saved.
        ft.commitAllowingStateLoss();
    }

    private void goRedeem(Bundle data) {
        Intent intent = new Intent(mContext, RedeemPromotionActivity.class);
        // Reads back the three values that redeemCompletedPromotions put in the bundle and passes
        // them on under the same keys.
        Place place = (Place) data.getSerializable("place");
        Promotion promotion = (Promotion) data.getSerializable("promotion");
        ArrayList<CompletedPromotion> completedPromotions =
                (ArrayList<CompletedPromotion>) data.getSerializable("completed_promotions");

        intent.putExtra("place", place);
        intent.putExtra("promotion", promotion);
        intent.putExtra("completed_promotions", completedPromotions);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A plain QR redeem goes on only when the scanned link parses to JSON whose p field equals
        // the place id of the promotion carried back in the extras.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            String qrContent = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");

            JSONObject json = QrCodeScanManager.linkToJson(qrContent);

            if (json == null) {
                return;
            }

            String placeId = json.optString("p");

            if (placeId == null) {
                return;
            }

            if (promotion.getPlaceId().equals(placeId)) {
                goRedeem(extras);
            }
        }

        // A beacon unlock also needs the a field to be "beacon" before the place id check; a match
        // opens the beacon dialog with the returned extras.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_BEACON_REQUEST_CODE) {
            String qrContent = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");

            JSONObject json = QrCodeScanManager.linkToJson(qrContent);

            if (json == null) {
                return;
            }

            String action = json.optString("a");

            if (action == null || !action.equals("beacon")) {
                return;
            }

            String placeId = json.optString("p");

            if (placeId == null) {
                return;
            }

            if (promotion.getPlaceId().equals(placeId)) {
                redeemSuperBeacon(extras, promotion);
            }
        }
    }

    private void populate() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The factory gives the info message view type a ToggableInfoMessageViewHolder and every
        // other type a RewardViewHolder.
        mRecyclerView.setAdapter(mAdapter = new BasicAdapter<>(mContext, new ViewHolderFactory<ViewTypeModel>() {
            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                // view type of the info message item
                if (viewType == InfoMessage.VIEW_TYPE) {
                    return new ToggableInfoMessageViewHolder(inflater, parent);
                }

                return new RewardViewHolder(inflater, parent);
            }
        }));
        mRecyclerView.addItemDecoration(
                new RewardsDividerDecorator(getResources().getDimensionPixelSize(R.dimen.reward_padding)));
        DatabaseReference query = db("pendingRewards").child(user.getUid());
        DatabaseReference promoQuery = db("completedPromotions");
        // Row 0 is this info message. It starts as the important empty-list text, and
        // FetchPromotionTask turns it into the intro once a reward appears; item counts subtract
        // one for it.
        ToggableInfoMessage emptyRewards = new ToggableInfoMessage(getString(R.string.reward_place_empty));
        emptyRewards.setImportant(true);
        mAdapter.addItem(emptyRewards);
        // The list is driven by the current user's pendingRewards node together with
        // completedPromotions; each change arrives as a completed promotion snapshot.
        mFireArray = new IndexFireArray(query, promoQuery);
        mFireArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                if (snapshot == null) {
                    return;
                }

                CompletedPromotion completedPromotion = FirebaseHelper.model(snapshot, CompletedPromotion.class);

                // Completed promotions of other places are ignored, so the list holds only this
                // place's rewards.
                if (completedPromotion == null || !completedPromotion.getPlaceId().equals(mPlace.getKey())) {
                    return;
                }

                switch (type) {
                    case Added:
                        // Completed promotions that share a promotion id are grouped into one
                        // reward row.
                        RewardViewModel reward = mRewards.get(completedPromotion.getPromotionId());

                        if (reward == null) {
                            reward = new RewardViewModel(false);
                            reward.addCompletedPromotion(completedPromotion);
                            reward.setListener(PlaceRewardsFragment.this);
                            mRewards.put(completedPromotion.getPromotionId(), reward);

                            // The first completed promotion of a promotion starts a listener on
                            // its promotions node; FetchPromotionTask adds the row once that data
                            // arrives.
                            Query promotionsQuery = db("promotions").child(completedPromotion.getPromotionId());
                            // A reward dropped once all its promotions were redeemed left its
                            // listener here; the new one replaces it.
                            ValueEventListener old = mRefs.put(promotionsQuery, promotionsQuery.addValueEventListener(new FetchPromotionTask()));
                            if (old != null) {
                                promotionsQuery.removeEventListener(old);
                            }
                        } else {
                            reward.addCompletedPromotion(completedPromotion);
                            int pos = mAdapter.indexOf(reward);

                            // We're still querying the promotion data
                            if (pos > -1) {
                                mAdapter.notifyItemChanged(pos);
                            }
                        }

                        break;

                    case Changed:
                        // Replaces the matching completed promotion inside the reward and redraws
                        // the row if it is shown.
                        reward = mRewards.get(completedPromotion.getPromotionId());

                        if (reward != null) {
                            reward.replacePromotion(completedPromotion);

                            int pos = mAdapter.indexOf(reward);

                            // We're still querying the promotion data
                            if (pos > -1) {
                                mAdapter.notifyItemChanged(pos);
                            }
                        }

                        break;

                    case Removed:
                        reward = mRewards.get(completedPromotion.getPromotionId());

                        if (reward != null) {
                            reward.removeCompletedPromotion(completedPromotion);

                            int pos = mAdapter.indexOf(reward);

                            // We're still querying the promotion data
                            if (pos > -1) {
                                // A reward left with no completed promotions is removed from the
                                // adapter and from mRewards, so the next Added for that promotion
                                // builds a new one.
                                if (reward.getCompletedPromotions().size() > 0) {
                                    mAdapter.notifyItemChanged(pos);
                                } else {
                                    mAdapter.removeItem(pos);
                                    mRewards.remove(completedPromotion.getPromotionId());
                                }
                            }
                        }

                        break;
                }

                // Reports rewards without the leading info row: four adapter items give a count of
                // three, and an empty adapter gives zero.
                onItemCountChanged(mAdapter.getItemCount() != 0 ? mAdapter.getItemCount() - 1 : 0);
            }

            @Override
            public void onDataChanged(boolean empty, DataSnapshot snapshot) {
                // The first full load hides the progress indicator, whether or not any rows
                // matched.
                mProgressIndicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemCountChanged(int count) {
        // The listener is null while detached, so counts arriving then are dropped.
        if (mIndicatorListener != null) {
            mIndicatorListener.onRewardsCountChanged(count);
        }
    }

    @Override
    public void redeem(Bundle extras) {
        // Lets other components finish a redemption with the same bundle layout that goRedeem
        // reads.
        goRedeem(extras);
    }

    /**
     * Listens to one promotions/<id> node; the snapshot key is the promotion id, which finds the
     * reward in mRewards.
     */
    private class FetchPromotionTask implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                RewardViewModel reward = mRewards.get(snapshot.getKey());

                // A reward that was dropped or emptied in the meantime is not shown.
                if (reward == null || reward.getCompletedPromotions().isEmpty()) {
                    return;
                }

                int pos = mAdapter.indexOf(reward);

                reward.setPromotion(FirebaseHelper.model(snapshot, Promotion.class));

                // The first promotion data for a reward inserts its row; later updates redraw it
                // in place.
                if (pos == -1) {
                    // With only the info row present, it becomes the non-important intro text;
                    // with an empty adapter, an intro row is added first.
                    if (mAdapter.getItemCount() == 1) {
                        ((ToggableInfoMessage) mAdapter.getItems().get(0))
                                .setText(getString(R.string.reward_intro));
                        ((ToggableInfoMessage) mAdapter.getItems().get(0))
                                .setImportant(false);
                        mAdapter.notifyItemChanged(0);
                    } else if (mAdapter.getItemCount() == 0) {
                        ToggableInfoMessage infoMessage = new ToggableInfoMessage(getString(R.string.reward_intro));
                        infoMessage.setImportant(false);
                        mAdapter.addItem(infoMessage);
                    }

                    mAdapter.addItem(reward);
                } else {
                    mAdapter.notifyItemChanged(pos);
                }
            } else {
                // A deleted promotion removes its row from the adapter, while its reward stays in
                // mRewards.
                RewardViewModel reward = mRewards.get(snapshot.getKey());

                if (reward == null) {
                    return;
                }

                int pos = mAdapter.indexOf(reward);

                if (pos > -1) {
                    mAdapter.removeItem(pos);
                }
            }

            // Same count as in populate, minus the info row.
            onItemCountChanged(mAdapter.getItemCount() - 1);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    }
}
