/*
 * Lists the signed-in user's redeemable rewards and runs their redemption. An IndexFireArray built
 * from the user's pendingRewards node and the completedPromotions node reports completed
 * promotions one by one. Each completed promotion is grouped by promotion id into one
 * RewardViewModel in mRewards. A FetchPromotionTask loads that promotion before the row shows, and
 * the place is then cached in mPlaces. A tap asks for an amount, then picks QR or beacon
 * collection from the place's collect type, parking the request in mPendingReward and
 * mPendingAmount while camera permission is asked. A matching QR scan opens
 * RedeemPromotionActivity, and a beacon path opens SuperBeaconFragment.
 */
package com.belretra.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.belretra.managers.CacheIdManager;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

/**
 * Serves as the click listener set on every new reward, as the count listener its own Added
 * handling calls, and as the RedeemProvider, so all these paths share this instance's maps and
 * adapter.
 */
public class RewardsFragment extends BaseFragment implements OnRewardClickListener,
        OnFireItemCountChangeListener, RedeemProvider {
    /**
     * Request codes only need to differ from each other: one routes the camera permission reply,
     * and two tell apart the plain QR scan and the secured beacon scan in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 92;
    private static final int SCAN_QR_CODE_REQUEST_CODE = 143, SCAN_QR_CODE_BEACON_REQUEST_CODE = 144;
    /**
     * Key under which CacheIdManager stores completed promotion keys already counted for the tab
     * indicator.
     */
    public static final String KEY_REWARDS_IDS = "key.rewards_ids";

    private Context mContext;
    /**
     * Taken from the parent fragment in onAttach and cleared in onDetach; onItemCountChanged
     * checks it for null.
     */
    private OnWalletTabIndicatorChanged mIndicatorListener;

    @BindView(R.id.rewards_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    /**
     * Row 0 holds a ToggableInfoMessage (empty text or intro) and reward rows follow it;
     * FetchPromotionTask relies on that layout.
     */
    private BasicAdapter<ViewTypeModel> mAdapter;
    private FireArray mFireArray;
    /**
     * Keyed by promotion id, one view model per promotion collecting all its completed promotions;
     * it also holds rewards whose promotion has not loaded and so have no row yet.
     */
    private HashMap<String, RewardViewModel> mRewards;
    /**
     * Promotion listeners keyed by their query, so a reward's listener can be detached when its
     * last completed promotion goes and all of them in onDestroy.
     */
    private Map<Query, ValueEventListener> mRefs;
    /**
     * Place cache keyed by place key, filled asynchronously by fetchPlace; redeeming a reward does
     * nothing until its place is here.
     */
    private HashMap<String, Place> mPlaces;

    /**
     * The reward and amount waiting on the camera permission prompt; onRequestPermissionsResult
     * replays them and resets them to null and 0.
     */
    private RewardViewModel mPendingReward;
    private int mPendingAmount;

    public RewardsFragment() {
    }

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        ButterKnife.bind(this, rootView);

        // The maps must exist before populate, because the listeners it starts write into them.
        mRefs = new HashMap<>();
        mRewards = new HashMap<>();
        mPlaces = new HashMap<>();

        // Without a signed-in user populate returns at once, so no adapter or FireArray is set and
        // the progress indicator stays visible.
        populate();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a parent fragment that implements OnWalletTabIndicatorChanged,
        // otherwise it throws ClassCastException; with no parent fragment the listener is null and
        // count changes are dropped.
        mContext = context;
        mIndicatorListener = (OnWalletTabIndicatorChanged) getParentFragment();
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
        // Null when populate returned early for lack of a user.
        if (mFireArray != null) {
            mFireArray.cleanup();
        }
        // Iterates a copy of the keys because removing from mRefs while walking its own keySet
        // would throw ConcurrentModificationException.
        for (Query db : new HashSet<>(mRefs.keySet())) {
            db.removeEventListener(mRefs.remove(db));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from the host's menu being repeated alongside this inflation.
        menu.clear();
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or another request code leaves the parked reward in place until the next
        // parking overwrites it. The replay goes back through redeemCompletedPromotions, so the
        // place lookup, the collect-type choice and the permission check all run again.
        if (requestCode == CAMERA_REQUEST_CODE && PermissionManager.hasGrantedPermissions(grantResults)) {
            // Redeem after requesting permission
            redeemCompletedPromotions(mPendingReward, mPendingAmount);
            mPendingReward = null;
            mPendingAmount = 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Redeem with QR code
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            // The result carries the scanned text under "value" and a bundle under "extras", the
            // same key the scan was launched with, which holds the promotion chosen before
            // scanning.
            String strValue = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");
            // A null result means no JSON could be read from the scanned text, and the scan is
            // dropped without feedback.
            JSONObject json = QrCodeScanManager.linkToJson(strValue);
            if (json == null) {
                return;
            }
            // The code's "p" field must equal the promotion's place id, so a code belonging to
            // another place cannot redeem this reward.
            String placeKey = json.optString("p");
            if (placeKey == null || !promotion.getPlaceId().equals(placeKey)) {
                return;
            }
            goRedeem(extras);
        }

        // Redeem with SuperBeacon QR code
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_BEACON_REQUEST_CODE) {
            String strValue = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");
            JSONObject json = QrCodeScanManager.linkToJson(strValue);
            if (json == null) {
                return;
            }
            // The beacon path also requires the "a" field to be "beacon", so a plain place code
            // scanned here is rejected before the place check.
            String action = json.optString("a");
            if (action == null || !action.equals("beacon")) {
                return;
            }
            String placeKey = json.optString("p");
            if (placeKey == null || !promotion.getPlaceId().equals(placeKey)) {
                return;
            }
            redeemSuperBeacon(extras, promotion);
        }
    }

    private void populate() {
        // No user means no query path, so nothing is built.
        FirebaseUser usr = FirebaseAuth.getInstance().getCurrentUser();
        if (usr == null) {
            return;
        }

        DatabaseReference dbPendingRewards = db("pendingRewards").child(usr.getUid());
        DatabaseReference dbCompleted = db("completedPromotions");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // View type InfoMessage.VIEW_TYPE gets the info message holder and every other type gets a
        // reward row.
        mAdapter = new BasicAdapter<>(mContext, new ViewHolderFactory<ViewTypeModel>() {
            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                // 24 is the view type of info messages
                if (viewType == InfoMessage.VIEW_TYPE) {
                    return new ToggableInfoMessageViewHolder(inflater, parent);
                }
                return new RewardViewHolder(inflater, parent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new RewardsDividerDecorator(getResources()
                .getDimensionPixelSize(R.dimen.reward_padding)));

        // Each change delivered below carries one completed promotion snapshot.
        mFireArray = new IndexFireArray(dbPendingRewards, dbCompleted);
        mFireArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                if (snapshot == null) {
                    return;
                }
                CompletedPromotion completedPromotion = FirebaseHelper.model(snapshot, CompletedPromotion.class);
                if (completedPromotion == null) {
                    return;
                }
                RewardViewModel reward;
                int i;
                switch (type) {
                    case Added:
                        reward = mRewards.get(completedPromotion.getPromotionId());
                        // Only a key not yet stored raises the indicator, by 1. A later Added for
                        // the same key finds it stored and leaves the count alone.
                        if (!CacheIdManager.hasId(mContext, KEY_REWARDS_IDS, completedPromotion.getKey())) {
                            CacheIdManager.saveId(mContext, KEY_REWARDS_IDS, completedPromotion.getKey());
                            onItemCountChanged(1);
                        }
                        // An index of -1 means the reward has no row yet, because its promotion is
                        // still loading, so only the model is updated.
                        if (reward != null) {
                            reward.addCompletedPromotion(completedPromotion);
                            i = mAdapter.indexOf(reward);
                            if (i > -1) {
                                mAdapter.notifyItemChanged(i);
                            }
                        } else {
                            // First completed promotion of this promotion: a new group is created
                            // and its promotion listener is started. The row is added later by
                            // FetchPromotionTask once promotion data arrives.
                            reward = new RewardViewModel(true); // Redeemable
                            reward.addCompletedPromotion(completedPromotion);
                            reward.setListener(RewardsFragment.this);
                            mRewards.put(completedPromotion.getPromotionId(), reward);

                            DatabaseReference promotionDb = db("promotions")
                                    .child(completedPromotion.getPromotionId());
                            mRefs.put(promotionDb, promotionDb.addValueEventListener(new FetchPromotionTask()));
                        }
                        break;
                    case Changed:
                        reward = mRewards.get(completedPromotion.getPromotionId());
                        if (reward != null) {
                            // An updated completed promotion replaces the stored one of the same
                            // reward, and the row is refreshed if shown.
                            reward.replacePromotion(completedPromotion);
                            i = mAdapter.indexOf(reward);
                            if (i > -1) {
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                        break;
                    case Removed:
                        reward = mRewards.get(completedPromotion.getPromotionId());
                        if (reward != null) {
                            reward.removeCompletedPromotion(completedPromotion);
                            i = mAdapter.indexOf(reward);
                            if (i > -1) {
                                // The row stays while the reward still holds completed promotions.
                                // When the last one goes, the row, the mRewards entry and the
                                // promotion listener are all dropped.
                                if (reward.getCompletedPromotions().size() > 0) {
                                    mAdapter.notifyItemChanged(i);
                                } else {
                                    mAdapter.removeItem(i);
                                    mRewards.remove(completedPromotion.getPromotionId());
                                    // Its promotion listener goes too, or a later reward of the
                                    // same promotion would replace it in mRefs and leave it attached.
                                    Query promotionDb = db("promotions").child(completedPromotion.getPromotionId());
                                    promotionDb.removeEventListener(mRefs.remove(promotionDb));
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onDataChanged(boolean hasData, DataSnapshot snapshot) {
                // The first data callback ends loading whether or not there is data.
                mProgressIndicator.setVisibility(View.GONE);
                if (!hasData) {
                    // With no data the list becomes a single important empty message.
                    // FetchPromotionTask later turns this row into the intro when a reward
                    // arrives.
                    mAdapter.clearItems();
                    ToggableInfoMessage infoMessage = new ToggableInfoMessage(getString(R.string.reward_empty));
                    infoMessage.setImportant(true);
                    mAdapter.addItem(infoMessage);
                }
            }
        });

    }

    /**
     * Loads a place once per key. The listener keeps the cached place current on later changes,
     * and a place that does not exist leaves no entry, so its rewards cannot be redeemed.
     */
    private void fetchPlace(@Nullable String placeKey) {
        if (placeKey == null) {
            return;
        }
        if (mPlaces.containsKey(placeKey)) {
            return;
        }

        DatabaseReference placeDb = db("places").child(placeKey);
        ValueEventListener listener = placeDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    mPlaces.put(placeKey, FirebaseHelper.model(dataSnapshot, Place.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        mDbListeners.put(placeDb, listener);
    }

    @Override
    public void onItemCountChanged(int count) {
        // Called with 1 for each newly counted key; the delta is passed on to the parent tab.
        if (mIndicatorListener != null) {
            mIndicatorListener.onRewardsCountChanged(count);
        }
    }

    @Override
    public void onCompletedPromotionClickListener(RewardViewModel reward) {
        // A reward with nothing completed cannot be redeemed.
        int amountCompleted = reward.getCompletedPromotions().size();
        if (amountCompleted == 0) {
            return;
        }
        FirebaseUser usr = FirebaseAuth.getInstance().getCurrentUser();
        if (usr == null) {
            return;
        }
        // Anonymous users have to register before redeeming
        if (usr.isAnonymous()) {
            registerBeforeRedeem();
            return;
        }

        // With exactly one completed promotion no amount is asked and one is redeemed directly.
        if (amountCompleted > 1) {
            askUserRedeemAmount(reward);
        } else {
            redeemCompletedPromotions(reward, 1);
        }
    }

    @Override
    public void redeem(Bundle extras) {
        goRedeem(extras);
    }

    private void registerBeforeRedeem() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled, and OK opens registration; redemption does not resume
        // afterwards on its own.
        alertDialogBuilder.setTitle(R.string.reward_anonymous_register_title)
                .setMessage(R.string.reward_anonymous_register_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    startActivity(new Intent(mContext, RegisterAnonymousActivity.class));
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void askUserRedeemAmount(RewardViewModel reward) {
        // The count is captured when the dialog is built and is the upper bound for the entered
        // amount.
        int amountCompleted = reward.getCompletedPromotions().size();
        if (amountCompleted == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.reward_enter_amount);

        // Set up the input
        final EditText input = new EditText(mContext);
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // With 3 held, "2" redeems 2, "5" shows the oversize toast and reopens the dialog, "0"
            // or an empty field shows the invalid toast and reopens it, and "99999999999"
            // overflows to Integer.MAX_VALUE and counts as oversize.
            String amountStr = input.getText().toString();
            if (!amountStr.isEmpty()) {
                // The input is digits only, so a number too long for an int is more than
                // there are.
                int amount;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException e) {
                    amount = Integer.MAX_VALUE;
                }
                if (amount > 0) {
                    if (amount > amountCompleted) {
                        Toast.makeText(mContext, R.string.reward_enter_oversize_amount, Toast.LENGTH_SHORT).show();
                        // Every retry builds a fresh dialog, with the count read again from the
                        // reward.
                        askUserRedeemAmount(reward);
                    } else {
                        redeemCompletedPromotions(reward, amount);
                    }
                    return;
                }
            }
            Toast.makeText(mContext, R.string.reward_enter_valid_amount, Toast.LENGTH_SHORT).show();
            askUserRedeemAmount(reward);
        });
        // Cancelling ends the flow with nothing redeemed.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Ask user input if place can pass both - QR code and Beacon
     *
     * @see #redeemCompletedPromotionsBeacon(Place, RewardViewModel, int, Bundle)
     * @see #redeemCompletedPromotionsQr(RewardViewModel, int, Bundle)
     */
    private void redeemCompletedPromotions(RewardViewModel reward, int amount) {
        // Until fetchPlace has cached this place, a tap does nothing.
        Place place = mPlaces.get(reward.getPromotion().getPlaceId());
        if (place == null) {
            return;
        }
        // Checked before the switch below, because switching on a null String throws
        // NullPointerException.
        if (place.getCollectType() == null) {
            return;
        }

        // Takes the first amount items in the reward's iteration order. With amount 2 and 3 held,
        // two are copied and i ends at 2. With amount 3 and 2 held, the loop ends at i = 2 and the
        // check below stops the redeem.
        List<CompletedPromotion> completedPromotions = new ArrayList<>();
        int i = 0;
        for (CompletedPromotion completedPromotion : reward.getCompletedPromotions()) {
            completedPromotions.add(completedPromotion);
            i++;
            if (i == amount) {
                break;
            }
        }

        // Not enough completed promotions to redeem
        if (i < amount) {
            return;
        }

        // This bundle travels through the scanner or SuperBeaconFragment and is unpacked by
        // goRedeem under these same keys.
        Bundle extras = new Bundle();
        extras.putSerializable("place", place);
        extras.putSerializable("promotion", reward.getPromotion());
        extras.putSerializable("completed_promotions", (Serializable) completedPromotions);

        switch (place.getCollectType()) {
            case "qr":
                redeemCompletedPromotionsQr(reward, amount, extras);
                break;
            case "beacon":
                redeemCompletedPromotionsBeacon(place, reward, amount, extras);
                break;
            // Any other collect type lets the user choose: index 0 takes the QR path and index 1
            // the beacon path, following the order of stamps_collect_options. Other indexes do
            // nothing.
            default:
                AlertDialog.Builder alertDialogOptions = new AlertDialog.Builder(mContext);
                alertDialogOptions.setTitle(R.string.reward_redeem_type);
                alertDialogOptions.setItems(R.array.stamps_collect_options, (dialog, index) -> {
                    dialog.dismiss();
                    switch (index) {
                        case 0:
                            redeemCompletedPromotionsQr(reward, amount, extras);
                            break;
                        case 1:
                            redeemCompletedPromotionsBeacon(place, reward, amount, extras);
                            break;
                    }
                });
                alertDialogOptions.show();
                break;
        }
    }

    private void redeemCompletedPromotionsQr(RewardViewModel reward, int amount, Bundle extras) {
        // Check for camera permissions
        String[] permissions = {Manifest.permission.CAMERA};
        // When permission is missing the request is parked for onRequestPermissionsResult, and
        // only the latest parked request survives.
        if (!PermissionManager.hasRequiredPermissionsFor(this, permissions, CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            mPendingReward = reward;
            mPendingAmount = amount;
            return;
        }

        Intent intent = new Intent(mContext, QRScanActivity.class);
        intent.putExtra("return_result", true);
        intent.putExtra("extras", extras);
        // The scan comes back in onActivityResult, where the place code is checked before goRedeem
        // runs.
        startActivityForResult(intent, SCAN_QR_CODE_REQUEST_CODE);
    }

    private void redeemCompletedPromotionsBeacon(Place place, RewardViewModel reward, int amount, Bundle extras) {

        // Check for camera permissions
        if (place.isSuperBeaconSecured()) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (!PermissionManager.hasRequiredPermissionsFor(this, permissions, CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
                mPendingReward = reward;
                mPendingAmount = amount;
                return;
            }
        }

        // An unsecured beacon goes straight to SuperBeaconFragment. A secured one is scanned, then
        // checked in onActivityResult for a "beacon" action and a matching place.
        if (!place.isSuperBeaconSecured()) {
            redeemSuperBeacon(extras, reward.getPromotion());
        } else {
            Intent intent = new Intent(mContext, QRScanActivity.class);
            intent.putExtra("return_result", true);
            intent.putExtra("extras", extras);
            startActivityForResult(intent, SCAN_QR_CODE_BEACON_REQUEST_CODE);
        }
    }

    private void redeemSuperBeacon(Bundle extras, Promotion promotion) {
        // The group key passed on comes from a GroupManager built for this promotion's key.
        GroupManager groupManager = new GroupManager(mContext, promotion.getKey(), null);
        SuperBeaconFragment superBeaconFragment = SuperBeaconFragment.newInstance(promotion, groupManager.getGroupKey(),
                null, null, SuperBeaconFragment.TYPE_REDEEM, extras);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Added with a tag and no container, so the fragment shows no view inside this layout.
        ft.add(superBeaconFragment, "dialog");
        // This also runs from onActivityResult. commitAllowingStateLoss keeps a commit made after
        // state was saved from throwing, at the cost of the transaction being lost if state is
        // restored.
        ft.commitAllowingStateLoss();
    }

    private void goRedeem(Bundle extras) {
        Intent intent = new Intent(mContext, RedeemPromotionActivity.class);
        // Copies the three values set in redeemCompletedPromotions into the activity intent; the
        // list cast is unchecked.
        Place place = (Place) extras.getSerializable("place");
        Promotion promotion = (Promotion) extras.getSerializable("promotion");
        List<CompletedPromotion> completedPromotions = (List<CompletedPromotion>)
                extras.getSerializable("completed_promotions");
        intent.putExtra("place", place);
        intent.putExtra("promotion", promotion);
        intent.putExtra("completed_promotions", (Serializable) completedPromotions);
        startActivity(intent);
    }

    /**
     * One instance listens on each promotion. The snapshot key is the promotion id given to
     * child(), which is how the matching reward is found in mRewards.
     */
    private class FetchPromotionTask implements ValueEventListener {

        public FetchPromotionTask() {

        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot.getValue() != null) {
                RewardViewModel reward = mRewards.get(dataSnapshot.getKey());
                // Rewards already removed or with nothing left to redeem get no row.
                if (reward == null || reward.getCompletedPromotions().isEmpty()) {
                    // Not in use or no completed promotions
                    return;
                }

                int i = mAdapter.indexOf(reward);

                // Get Promotion
                final Promotion promotion = FirebaseHelper.model(dataSnapshot, Promotion.class);
                reward.setPromotion(promotion);

                // On the first arrival the intro must sit at row 0. A single existing row is taken
                // to be the empty message and is rewritten in place, and an empty adapter gets a
                // new intro. The reward is then appended after it.
                if (i == -1) {
                    if (mAdapter.getItemCount() == 1) {
                        ((ToggableInfoMessage) mAdapter.getItems().get(0)).setText(getString(R.string.reward_intro));
                        ((ToggableInfoMessage) mAdapter.getItems().get(0)).setImportant(false);
                        mAdapter.notifyItemChanged(0);
                    } else if (mAdapter.getItemCount() == 0) {
                        ToggableInfoMessage infoMessage = new ToggableInfoMessage(getString(R.string.reward_intro));
                        infoMessage.setImportant(false);
                        mAdapter.addItem(infoMessage);
                    }
                    mAdapter.addItem(reward);
                    // The place is fetched only when the row is first shown; later promotion
                    // updates only refresh the row.
                    fetchPlace(promotion.getPlaceId());
                } else {
                    mAdapter.notifyItemChanged(i);
                }
            } else {
                // Promotion data gone: the row is removed, but the mRewards entry and its listener
                // stay, so the row can come back if the data returns.
                RewardViewModel reward = mRewards.get(dataSnapshot.getKey());
                if (reward == null) {
                    return;
                }

                int i = mAdapter.indexOf(reward);
                if (i > -1) {
                    mAdapter.removeItem(i);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

}
