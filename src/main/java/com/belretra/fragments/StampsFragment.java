/*
 * Shows one promotion's stamp card or points balance for a place, keeps the shown total in sync
 * with the database, and starts collecting stamps by QR code or beacon and redeeming points. Two
 * listeners feed it: one for transactions already recorded (personal or group) and one for the
 * user's own queue. Each update merges the two maps in validateStampCount, which deletes queue
 * entries already recorded and hands the sum to setAmountOfStamps. Scans and permission prompts go
 * out with request codes and come back through onActivityResult and onRequestPermissionsResult. A
 * redeem started without camera permission is parked in mPendingCollectType and mPendingExtras
 * until the permission result arrives.
 */
package com.belretra.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.belretra.PlaceActivity;
import com.belretra.QRScanActivity;
import com.belretra.R;
import com.belretra.RedeemPromotionActivity;
import com.belretra.RegisterAnonymousActivity;
import com.belretra.decorators.ItemOffsetDecoration;
import com.belretra.interfaces.GiveStampProvider;
import com.belretra.interfaces.GroupListener;
import com.belretra.interfaces.RedeemProvider;
import com.belretra.managers.AnonyManager;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.managers.StampTransaction;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.PromotionInfo;
import com.belretra.models.PromotionPointsViewModel;
import com.belretra.models.StampViewModel;
import com.belretra.utils.GroupManager;
import com.belretra.viewholders.PromotionInfoViewHolder;
import com.belretra.viewholders.PromotionPointsViewHolder;
import com.belretra.viewholders.StampViewHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.Helper;
import org.draterix.viewholders.BasicViewHolder;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the stamp giver, group listener and redeem target for its own dialogs and child
 * fragments, so the group and beacon flows call back into this instance.
 */
public class StampsFragment extends BaseFragment implements GiveStampProvider, GroupListener, RedeemProvider {

    /**
     * Action value in an "action_bundle" that only opens the screen and triggers no collect or
     * scan.
     */
    public static final String ACTION_OPEN = "open";

    /**
     * Request codes must differ from each other, because onActivityResult and
     * onRequestPermissionsResult choose what to resume by code alone. CAMERA_REQUEST_CODE resumes
     * a collect scan; REDEEM_CAMERA_REQUEST_CODE resumes a parked redeem.
     */
    private static final int CAMERA_REQUEST_CODE = 92;
    private static final int SCAN_QR_CODE_REQUEST_CODE = 143;
    private static final int SCAN_QR_BEACON_REQUEST_CODE = 144;
    private static final int REDEEM_QR_CODE_BEACON_REQUEST_CODE = 166;
    private static final int REDEEM_CAMERA_REQUEST_CODE = 167;
    private static final int REDEEM_SCAN_QR_CODE_REQUEST_CODE = 168;

    /**
     * Grid columns. Stamp cells take one span each, so a card shows four stamps per row.
     */
    public static final int STAMP_SPAN_COUNT = 4;

    private Place mPlace;
    private Promotion mPromotion;
    private PlaceActivity mPlaceActivity;
    private BasicAdapter<ViewTypeModel> mAdapter;
    /**
     * Last total passed to setAmountOfStamps; a repeated total returns early without touching the
     * adapter.
     */
    private int mTotalStamps;
    private GroupManager mGroupManager;
    private boolean mInGroup;
    /**
     * Set only when a redeem needs camera permission it does not yet have: "beacon" or "qr", plus
     * the extras to resume with.
     */
    private String mPendingCollectType;
    private Bundle mPendingExtras;

    /**
     * Transaction key to amount for recorded transactions. It is replaced whole on each snapshot
     * and cleared when the group state changes.
     */
    private HashMap<String, Integer> mLiveTransactions;
    /**
     * Transaction key to amount for the user's queue under this place and promotion. Keys that
     * also appear in mLiveTransactions count once.
     */
    private HashMap<String, Integer> mQueueTransactions;
    /**
     * The single points item, created only for points promotions; the redeem flow reads the
     * balance from it.
     */
    private PromotionPointsViewModel mPromotionPoints;
    private Context mContext;

    @BindView(R.id.stamps_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.stamps_collect)
    Button mCollectButton;

    @BindView(R.id.stamps_redeem)
    Button mRedeemButton;

    @BindView(R.id.progress_indicator)
    View mProgressIndicator;

    /**
     * Place and promotion are required arguments. The optional bundle carries a one-shot "action"
     * ("open", "collect" or "beacon") that onCreateView performs.
     */
    public static StampsFragment newInstance(Place place, Promotion promotion, Bundle bundle) {
        StampsFragment stampsFragment = new StampsFragment();
        Bundle data = new Bundle();
        data.putSerializable("place", place);
        data.putSerializable("promotion", promotion);

        if (bundle != null)
            data.putBundle("action_bundle", bundle);

        stampsFragment.setArguments(data);
        return stampsFragment;
    }

    /**
     * onAttach has already run, so mContext and mPlaceActivity are set when the grid, the adapter
     * and the GroupManager are built here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stamps, container, false);
        ButterKnife.bind(this, view);

        mPlace = (Place) getArguments().getSerializable("place");
        mPromotion = (Promotion) getArguments().getSerializable("promotion");

        if (mPlaceActivity != null)
            mPlaceActivity.setCurrentPromotion(mPromotion);

        mLiveTransactions = new HashMap<>();
        mQueueTransactions = new HashMap<>();
        
        FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser user = auth.getCurrentUser();

        // Position 0 is the promotion info header and spans the full width. In points promotions
        // every item spans the full width, and stamp cells take one of the four columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, STAMP_SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0 || mPromotion.isPointsType()) ? STAMP_SPAN_COUNT : 1;
            }
        });

        if (mPromotion.isPointsType())
            mCollectButton.setText(R.string.stamps_collect_points);

        // Redeeming is offered only for points promotions, so onRedeemPointsButton can count on
        // mPromotionPoints being set.
        mRedeemButton.setVisibility(mPromotion.isPointsType() ? View.VISIBLE : View.GONE);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.place_grid_spacing));

        // The group state is read once here to pick which live transaction query populate
        // attaches; later changes arrive through inGroup.
        mGroupManager = new GroupManager(mContext, mPromotion.getKey(), this);
        mInGroup = mGroupManager.inGroup();

        populate();

        mProgressIndicator.setVisibility(View.GONE);

        // The action bundle is removed before it is handled. onCreateView runs again when the view
        // is rebuilt from the same arguments, and the collect or scan must not replay.
        if (getArguments().containsKey("action_bundle")) {
            Bundle bundle = getArguments().getBundle("action_bundle");
            getArguments().remove("action_bundle");
            
            String action = bundle.getString("action");

            // A "collect" action comes from collectOtherPromotion after a code for another place
            // or promotion was scanned. A "beacon" action opens the beacon dialog with the given
            // ids.
            switch (action) {
                case ACTION_OPEN:
                    break;
                case "collect":
                    String collectType = bundle.getString("collect_type", null);
                    String qrCodeId = bundle.getString("qrcode_id", null);
                    String beaconId = bundle.getString("beacon_id", null);
                    int stamps = bundle.getInt("stamps", 0);
                    // Bundles built by collectOtherPromotion set no "validated" flag, so unique
                    // codes are validated here before any stamps are given. A stamp count of 0
                    // (key absent) means the user is asked for the price.
                    boolean validated = bundle.getBoolean("validated", false);

                    if (collectType != null && collectType.equals("qr_unique")) {
                        if (validated) {
                            if (stamps > 0) {
                                giveStamps(stamps, 0, "qr_unique", qrCodeId, null);
                            } else {
                                giveStampsAskPrice("qr_unique", qrCodeId, null);
                            }
                        } else {
                            QrCodeScanManager.validateUniqueQrCode(mContext, qrCodeId, () -> {
                                if (stamps > 0) {
                                    giveStamps(stamps, 0, "qr_unique", qrCodeId, null);
                                } else {
                                    giveStampsAskPrice("qr_unique", qrCodeId, null);
                                }
                            }, () -> {
                            });
                        }
                    } else if (collectType != null && collectType.equals("qr_user_unique")) {
                        // User-unique codes are honored only with a signed-in user; without one
                        // the action is dropped silently.
                        if (user != null) {
                            if (validated) {
                                if (stamps > 0) {
                                    giveStamps(stamps, 0, "qr_user_unique", qrCodeId, null);
                                } else {
                                    giveStampsAskPrice("qr_user_unique", qrCodeId, null);
                                }
                            } else {
                                QrCodeScanManager.validateUniqueQrCode(mContext, qrCodeId, () -> {
                                    if (stamps > 0) {
                                        giveStamps(stamps, 0, "qr_user_unique", qrCodeId, null);
                                    } else {
                                        giveStampsAskPrice("qr_user_unique", qrCodeId, null);
                                    }
                                }, () -> {
                                });
                            }
                        }
                    } else {
                        // Plain "qr" and any other collect type need no validation. The beacon id
                        // is forwarded only on this branch.
                        if (stamps > 0) {
                            giveStamps(stamps, 0, collectType, qrCodeId, beaconId);
                        } else {
                            giveStampsAskPrice(collectType, qrCodeId, beaconId);
                        }
                    }
                    break;

                case "beacon":
                    String beaconPreId = bundle.getString("beacon_qrcode_id");
                    String beaconSuperId = bundle.getString("beacon_id");
                    startBeaconScan(beaconPreId, beaconSuperId);
                    break;
            }
        }

        // For places collecting by beacon or by both methods, a listener on the place's beacon
        // records is kept.
        String collectType = mPlace.getCollectType();

        if (collectType != null && (collectType.equals("beacon") || collectType.equals("both"))) {
            populateBeacons();
        }

        return view;
    }

    /**
     * Listens to beacons whose place_id equals this place's key and records the listener in
     * mDbListeners under the query's reference.
     */
    private void populateBeacons() {
        Query query = db("beacons").orderByChild("place_id").equalTo(mPlace.getKey());

        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mDbListeners.put(query.getRef(), listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        if (getActivity() instanceof PlaceActivity)
            mPlaceActivity = (PlaceActivity) getActivity();
    }

    /**
     * Nulling mContext lets the async fetch callbacks in collectOtherPromotion and
     * showScannedDifferentPlace detect that the fragment is gone and return early.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mPlaceActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null)
            mAdapter.cleanup();

        if (mGroupManager != null)
            mGroupManager.cleanup();
    }

    /**
     * A granted camera permission resumes whichever flow asked for it. The collect scan is
     * restarted directly. A redeem resumes from the parked type and extras, and both are then
     * cleared so a later grant cannot replay it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE && PermissionManager.hasGrantedPermissions(grantResults))
            startQrCodeScan();

        if (requestCode == REDEEM_CAMERA_REQUEST_CODE && PermissionManager.hasGrantedPermissions(grantResults)) {
            if (mPendingCollectType.equals("beacon")) {
                redeemPointsBeacon(mPendingExtras);
            } else {
                redeemPointsQr(mPendingExtras);
            }
            
            mPendingCollectType = null;
            mPendingExtras = null;
        }
    }

    /**
     * Scan results arrive as the "value" string. Redeem scans also return the "extras" bundle that
     * was passed in, with the promotion to redeem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE)
            handleQrCodeScan(data.getStringExtra("value"));

        // A beacon-secured redeem goes on only when the scanned link carries action "beacon" and a
        // place id equal to the promotion's place. It then opens the beacon dialog in redeem mode.
        if (resultCode == Activity.RESULT_OK && requestCode == REDEEM_QR_CODE_BEACON_REQUEST_CODE) {
            String result = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");

            JSONObject json = QrCodeScanManager.linkToJson(result);
            if (json == null)
                return;

            String action = json.optString("a");

            if (action == null || !action.equals("beacon"))
                return;

            String placeId = json.optString("p");

            if (placeId == null || !promotion.getPlaceId().equals(placeId))
                return;

            redeemSuperBeacon(extras, promotion);
        }

        // A QR redeem checks only that the scanned place id matches the promotion's place, then
        // opens the redeem screen through redeem.
        if (resultCode == Activity.RESULT_OK && requestCode == REDEEM_SCAN_QR_CODE_REQUEST_CODE) {
            String result = data.getStringExtra("value");
            Bundle extras = data.getBundleExtra("extras");
            Promotion promotion = (Promotion) extras.getSerializable("promotion");

            JSONObject json = QrCodeScanManager.linkToJson(result);
            if (json == null)
                return;

            String placeId = json.optString("p");

            if (placeId != null && promotion.getPlaceId().equals(placeId)) {
                redeem(extras);
            }
        }
    }

    /**
     * Parses a scanned code into JSON with QrCodeScanManager.linkToJson and dispatches on the "a"
     * field. Fields "p" and "b" are compared with this place's and promotion's keys, "s" holds the
     * stamp count and "q" the code id.
     */
    private void handleQrCodeScan(String barcode) {
        if (barcode.startsWith("http"))
            ; // links get no separate handling
        JSONObject json = QrCodeScanManager.linkToJson(barcode);
        if (json == null)
            return;

        String action = json.optString("a");
        if (action == null)
            return;

        // Action values with no case here are ignored.
        switch (action) {
            case "collect":
                String place = json.optString("p");
                String promotion = json.optString("b");
                int stamps = json.optInt("s");
                String qrCodeId = json.optString("q");

                if (place == null || promotion == null) {
                    return;
                }

                // A code for another place or promotion is not counted here. The user is offered
                // to switch, and the collect is replayed on the other screen with the same collect
                // type.
                if (!place.equals(mPlace.getKey())) {
                    showScannedDifferentPlace(place, promotion, stamps, "qr", qrCodeId);
                    return;
                }

                if (!promotion.equals(mPromotion.getKey())) {
                    showScannedDifferentPromotion(place, promotion, stamps, "qr", qrCodeId);
                    return;
                }

                // A positive "s" gives that many stamps at price 0. A missing or zero count falls
                // back to asking the purchase price.
                if (stamps > 0) {
                    giveStamps(stamps, 0, "qr", qrCodeId, null);
                } else {
                    giveStampsAskPrice("qr", qrCodeId, null);
                }
                break;
            // Unique codes go through validateUniqueQrCode, and stamps are given only in its
            // success callback; the failure callback does nothing.
            case "unique":
                String placeUnique = json.optString("p");
                String promotionUnique = json.optString("b");
                int stampsUnique = json.optInt("s");
                String qrCodeIdUnique = json.optString("q");

                if (placeUnique == null || promotionUnique == null || qrCodeIdUnique == null) {
                    return;
                }

                if (!placeUnique.equals(mPlace.getKey())) {
                    showScannedDifferentPlace(placeUnique, promotionUnique, stampsUnique, "qr_unique", qrCodeIdUnique);
                    return;
                }

                if (!promotionUnique.equals(mPromotion.getKey())) {
                    showScannedDifferentPromotion(placeUnique, promotionUnique, stampsUnique, "qr_unique", qrCodeIdUnique);
                    return;
                }

                QrCodeScanManager.validateUniqueQrCode(mContext, qrCodeIdUnique, () -> {
                    if (stampsUnique > 0) {
                        giveStamps(stampsUnique, 0, "qr_unique", qrCodeIdUnique, null);
                    } else {
                        giveStampsAskPrice("qr_unique", qrCodeIdUnique, null);
                    }
                }, () -> {
                });
                break;
            // Same flow as "unique" but with collect type "qr_user_unique", and it also needs a
            // signed-in user.
            case "user-unique":
                String placeUserUnique = json.optString("p");
                String promotionUserUnique = json.optString("b");
                String qrCodeIdUserUnique = json.optString("q");
                int stampsUserUnique = json.optInt("s");

                if (placeUserUnique == null || promotionUserUnique == null || qrCodeIdUserUnique == null) {
                    return;
                }

                if (!placeUserUnique.equals(mPlace.getKey())) {
                    showScannedDifferentPlace(placeUserUnique, promotionUserUnique, stampsUserUnique, "qr_user_unique", qrCodeIdUserUnique);
                    return;
                }

                if (!promotionUserUnique.equals(mPromotion.getKey())) {
                    showScannedDifferentPromotion(placeUserUnique, promotionUserUnique, stampsUserUnique, "qr_user_unique", qrCodeIdUserUnique);
                    return;
                }

                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                if (user == null)
                    return;


                QrCodeScanManager.validateUniqueQrCode(mContext, qrCodeIdUserUnique, () -> {
                    if (stampsUserUnique > 0) {
                        giveStamps(stampsUserUnique, 0, "qr_user_unique", qrCodeIdUserUnique, null);
                    } else {
                        giveStampsAskPrice("qr_user_unique", qrCodeIdUserUnique, null);
                    }
                }, () -> {
                });
                break;
            // Beacon codes are checked against the place only. The scanned "q" and "b" values are
            // passed to startBeaconScan as its two ids.
            case "beacon":
                String placeBeacon = json.optString("p");
                String promotionBeacon = json.optString("b");
                String qrCodeIdBeacon = json.optString("q");

                if (placeBeacon == null || promotionBeacon == null || qrCodeIdBeacon == null) {
                    return;
                }

                if (!placeBeacon.equals(mPlace.getKey())) {
                    showScannedDifferentPlace(placeBeacon);
                    return;
                }

                startBeaconScan(qrCodeIdBeacon, promotionBeacon);
                break;
        }
    }

    /**
     * One listener serves both buttons, and only the positive button acts. "No" just closes the
     * dialog.
     */
    private void showScannedDifferentPromotion(String place, String promotion, int stamps, String collectType, String qrCode) {
        DialogInterface.OnClickListener listener = (d, w) -> {
            if (w == DialogInterface.BUTTON_POSITIVE)
                collectOtherPromotion(place, promotion, stamps, collectType, qrCode);
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(R.string.stamp_scanned_different_promotion)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener);
        builder.show();
    }

    private void showScannedDifferentPlace(String place, String promotion, int stamps, String collectType, String qrCode) {
        DialogInterface.OnClickListener listener = (d, w) -> {
            if (w == DialogInterface.BUTTON_POSITIVE)
                collectOtherPromotion(place, promotion, stamps, collectType, qrCode);
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(R.string.stamp_scanned_different_place)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener);
        builder.show();
    }

    /**
     * Takes a string resource id for the message; the OK button only closes the dialog.
     */
    private void showRedeemFailed(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.stamps_points_redeem_failed)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                });
        builder.show();
    }

    /**
     * Loads the other place and promotion, then opens a new PlaceActivity whose action_bundle
     * replays this collect, and finishes the current activity. "stamps" is put only when positive,
     * so the new screen reads 0 and asks for a price.
     */
    private void collectOtherPromotion(String place, String promotion, int stamps, String collectType, String qrCodeId) {
        QrCodeScanManager.fetchPlacePromotion(place, promotion, (fetchedPlace, fetchedPromotion) -> {
            // The fetch finishes later; if the fragment has been detached by then, nothing is
            // started and no toast is shown.
            if (mContext == null)
                return;

            Intent intent = new Intent(mContext, PlaceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("place", fetchedPlace);
            bundle.putSerializable("promotion", fetchedPromotion);

            if (stamps > 0)
                bundle.putInt("stamps", stamps);

            bundle.putString("action", "collect");
            bundle.putString("collect_type", collectType);
            bundle.putString("qrcode_id", qrCodeId);

            intent.putExtra("action_bundle", bundle);
            intent.putExtra("place", fetchedPlace);
            mContext.startActivity(intent);
            getActivity().finish();
        }, () -> {
            if (mContext == null)
                return;

            Toast.makeText(mContext, R.string.stamp_place_promotion_fetch_failed, Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Beacon variant: after confirmation it opens only the other place, with no action bundle, so
     * the user must start the beacon collect there again.
     */
    private void showScannedDifferentPlace(String place) {
        DialogInterface.OnClickListener listener = (d, w) -> {
            if (w == DialogInterface.BUTTON_POSITIVE) {

                QrCodeScanManager.fetchPlace(place, (fetchedPlace) -> {
                    if (mContext == null)
                        return;

                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("place", fetchedPlace);
                    mContext.startActivity(intent);
                    getActivity().finish();
                }, () -> {
                    if (mContext == null)
                        return;

                    Toast.makeText(mContext, R.string.stamp_place_fetch_failed, Toast.LENGTH_LONG).show();
                });
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(R.string.stamp_scanned_different_place_beacon)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener);
        builder.show();
    }

    /**
     * Builds the adapter items in a fixed order that setAmountOfStamps relies on. Index 0 is the
     * PromotionInfo header. It is followed by getStamps() StampViewModel cells at indices 1..n, or
     * by a single points item at index 1.
     */
    private void populate() {
        mAdapter = new BasicAdapter<>(mContext, new ViewHolderFactory<ViewTypeModel>() {
            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup viewGroup, int viewType, LayoutInflater inflater) {
                // Any view type other than the info and points types gets a StampViewHolder.
                if (viewType == PromotionInfo.VIEW_TYPE) {
                    return new PromotionInfoViewHolder(inflater, viewGroup);
                } else if (viewType == PromotionPointsViewModel.VIEW_TYPE) {
                    return new PromotionPointsViewHolder(inflater, viewGroup);
                } else {
                    return new StampViewHolder(inflater, viewGroup);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        List<ViewTypeModel> items = new ArrayList<>(mPromotion.getStamps());
        items.add(new PromotionInfo(mPlace, mPromotion));

        if (mPromotion.isStampsType()) {
            for (int i = 0; i < mPromotion.getStamps(); i++) {
                items.add(new StampViewModel(mPlace, mPromotion));
            }
        } else {
            mPromotionPoints = new PromotionPointsViewModel();
            items.add(mPromotionPoints);
        }

        mAdapter.setItems(items);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user == null) {
            Timber.e("user null");
            return;
        }

        // Without a signed-in user no listeners are attached and the card keeps its empty state.
        // The queue listener is attached in every case, while the live listener depends on the
        // group state.
        listenQueueStampCount(user.getUid());

        mGroupManager.listenGroup();

        if (mInGroup) {
            listenLiveGroupStampCount(user.getUid(), mGroupManager.getGroupKey());
        } else {
            listenLiveStampCount(user.getUid());
        }
    }

    /**
     * Both live queries report the "transactions" root as their reference, so at most one live
     * listener is held under that key. Removing it and clearing mLiveTransactions lets inGroup
     * attach the other query without old amounts being counted.
     */
    private void clearListenLiveStampCount() {
        DatabaseReference stampCountRef = db("transactions");

        for (DatabaseReference ref : mDbListeners.keySet()) {
            if (ref.equals(stampCountRef))
                ref.removeEventListener(mDbListeners.get(ref));
        }
        mDbListeners.remove(stampCountRef);

        if (mLiveTransactions != null)
            mLiveTransactions.clear();
    }

    /**
     * Matches transactions whose "filter/promotion_user" equals "<promotionKey>|<uid>". For
     * example, promotion "p1" and uid "u9" give "p1|u9".
     */
    private void listenLiveStampCount(final String userKey) {
        String key = mPromotion.getKey() + "|" + userKey;

        Query query = db("transactions").orderByChild("filter/promotion_user").equalTo(key);

        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Integer> liveTransactions = new HashMap<>();

                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // Entries carrying group_id are skipped, so group transactions do not
                        // count toward the personal card.
                        if (d.hasChild("group_id"))
                            continue;

                        liveTransactions.put(d.getKey(), d.child("amount").getValue(Integer.class));
                    }
                }

                // The whole map is replaced rather than merged, so transactions deleted on the
                // server also drop out of the total.
                mLiveTransactions = liveTransactions;

                validateStampCount(userKey);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mDbListeners.put(query.getRef(), listener);
    }

    /**
     * Group variant: counts every transaction tagged with the group key, whoever made it.
     */
    private void listenLiveGroupStampCount(final String userKey, String groupKey) {
        Query query = db("transactions").orderByChild("group_id").equalTo(groupKey);

        ValueEventListener listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Integer> liveTransactions = new HashMap<>();

                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        liveTransactions.put(d.getKey(), d.child("amount").getValue(Integer.class));
                    }
                }

                mLiveTransactions = liveTransactions;

                validateStampCount(userKey);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mDbListeners.put(query.getRef(), listener);
    }

    /**
     * Watches the queue under userPlacePromotionTransactionsQueue/<uid>/<placeKey>/<promotionKey>.
     * Each child holds an amount.
     */
    private void listenQueueStampCount(final String userKey) {
        DatabaseReference ref = db("userPlacePromotionTransactionsQueue").child(userKey)
                .child(mPlace.getKey())
                .child(mPromotion.getKey());

        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Integer> queueTransactions = new HashMap<>();

                if (dataSnapshot.exists()) {
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        queueTransactions.put(d.getKey(), d.child("amount").getValue(Integer.class));
                    }
                }

                mQueueTransactions = queueTransactions;

                validateStampCount(userKey);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        mDbListeners.put(ref, listener);
    }

    /**
     * Sums live and queued amounts, counting a key found in both maps once. For example, live
     * {t1:2, t2:1} and queue {t2:1, t3:4} give 2+1+4 = 7. t2 is then removed from the queue, since
     * the live list already holds it.
     */
    private void validateStampCount(String userKey) {
        int stamps = 0;

        HashSet<String> transactionKeys = new HashSet<>();
        HashSet<String> duplicateTransactions = new HashSet<>();

        for (Map.Entry<String, Integer> transaction : mLiveTransactions.entrySet()) {
            stamps += transaction.getValue();
            transactionKeys.add(transaction.getKey());
        }

        for (Map.Entry<String, Integer> transaction : mQueueTransactions.entrySet()) {
            if (!transactionKeys.contains(transaction.getKey())) {
                stamps += transaction.getValue();
            } else {
                duplicateTransactions.add(transaction.getKey());
            }
        }

        // The queue entries are deleted with one multi-path update. A null value under a path
        // removes that child in Firebase.
        if (!duplicateTransactions.isEmpty()) {
            HashMap<String, Object> updateMap = new HashMap<>();
            String parentPath = new StringBuilder("userPlacePromotionTransactionsQueue")
                    .append("/").append(userKey)
                    .append("/").append(mPlace.getKey())
                    .append("/").append(mPromotion.getKey())
                    .append("/").toString();

            for (String key : duplicateTransactions) {
                updateMap.put(parentPath + key, null);
            }

            db().updateChildren(updateMap);
        }

        setAmountOfStamps(stamps);
    }

    /**
     * In stamp promotions the total wraps per card. With 10 stamps per card and a total of 13, 13
     * % 10 = 3, so cells 1 to 3 are marked collected and 4 to 10 are not. Only cells whose state
     * changes are refreshed.
     */
    private void setAmountOfStamps(int total) {
        Timber.e("amount of stamps %d", total);

        // mTotalStamps starts at 0, so a first total of 0 returns here without touching the cells.
        if (mTotalStamps == total)
            return;

        mTotalStamps = total;


        if (mPromotion.isStampsType()) {
            int amountCollected = total % mPromotion.getStamps();

            for (int i = 1; i <= mPromotion.getStamps(); i++) {
                // The cast holds because in stamp promotions populate put StampViewModel items at
                // indices 1..getStamps(), after the header at 0.
                StampViewModel viewModel = (StampViewModel) mAdapter.getItems().get(i);
                boolean collected = i - 1 < amountCollected;

                if (viewModel.isCollected() != collected) {
                    viewModel.setCollected(collected);

                    mAdapter.notifyItemChanged(i);
                }
            }
        } else {
            // In points promotions the balance is the plain total, kept in the single points item
            // at index 1.
            mPromotionPoints.setPoints(total);
            mAdapter.notifyItemChanged(1);
        }
    }

    /**
     * Checks run in order: a zero balance shows a failure dialog, an anonymous user is sent to
     * registration, and any other user is asked for the points to redeem. Invalid input shows a
     * toast and reopens the same dialog.
     */
    @OnClick(R.id.stamps_redeem)
    protected void onRedeemPointsButton() {
        if (mPromotionPoints.getPoints() == 0) {
            //not possible to redeem 0 points, tell user about this
            showRedeemFailed(R.string.stamps_points_zero);
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user.isAnonymous()) {
            registerBeforeRedeem();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.stamp_enter_points);

        final EditText input = new EditText(mContext);
        // TYPE_CLASS_NUMBER without the signed flag only allows digits, so the typed value cannot
        // be negative.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            String points = input.getText().toString();

            if (points.isEmpty()) {
                Toast.makeText(mContext, R.string.stamp_enter_valid_points, Toast.LENGTH_SHORT).show();
                onRedeemPointsButton();
            } else {
                int realPoints;
                try {
                    realPoints = Integer.parseInt(points);
                } catch (NumberFormatException e) {
                    // Only digits can be typed, so this number is larger than any balance.
                    realPoints = Integer.MAX_VALUE;
                }

                // Accepts 1 up to the current balance. With a balance of 50, 60 shows "not enough"
                // and 0 asks again, while 30 moves on with place, promotion and points 30 in the
                // bundle.
                if (realPoints > 0) {
                    if (mPromotionPoints.getPoints() < realPoints) {
                        Toast.makeText(mContext, R.string.stamps_points_not_enough, Toast.LENGTH_SHORT).show();
                        onRedeemPointsButton();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("place", mPlace);
                        bundle.putSerializable("promotion", mPromotion);
                        bundle.putInt("points", realPoints);

                        redeemPoints(bundle);
                    }
                } else {
                    Toast.makeText(mContext, R.string.stamp_enter_valid_points, Toast.LENGTH_SHORT).show();
                    onRedeemPointsButton();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.cancel());

        builder.show();
    }

    /**
     * The dialog cannot be cancelled; its only button opens RegisterAnonymousActivity.
     */
    private void registerBeforeRedeem() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.reward_anonymous_register_title)
                .setMessage(R.string.reward_anonymous_register_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    startActivity(new Intent(mContext, RegisterAnonymousActivity.class));
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A null collect type is treated as "both", and so is any unknown value. In the chooser, item
     * 0 redeems by QR code and item 1 by beacon.
     */
    private void redeemPoints(final Bundle extras) {
        String collectType = mPlace.getCollectType() == null ? "both" : mPlace.getCollectType();

        switch (collectType) {
            case "both":
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.reward_redeem_type);
                builder.setItems(R.array.stamps_collect_options, (dialog, which) -> {
                    dialog.dismiss();

                    switch (which) {
                        case 0:
                            redeemPointsQr(extras);
                            break;

                        case 1:
                            redeemPointsBeacon(extras);
                            break;
                    }
                });
                builder.show();
                break;

            case "beacon":
                redeemPointsBeacon(extras);
                break;

            case "qr":
                redeemPointsQr(extras);
                break;
        }
    }

    /**
     * Unsecured places open the beacon dialog straight away without the camera. Secured places
     * first need a QR scan, whose result returns with REDEEM_QR_CODE_BEACON_REQUEST_CODE.
     */
    private void redeemPointsBeacon(Bundle extras) {
        // For unsecured places the permission check is skipped entirely, because || stops at the
        // first true operand.
        if (!mPlace.isSuperBeaconSecured() || PermissionManager.hasRequiredPermissionsFor(this, new String[]{Manifest.permission.CAMERA}, REDEEM_CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            if (!mPlace.isSuperBeaconSecured()) {
                Promotion promotion = (Promotion) extras.getSerializable("promotion");
                redeemSuperBeacon(extras, promotion);
            } else {
                Intent scanQr = new Intent(mContext, QRScanActivity.class);
                scanQr.putExtra("return_result", true);
                scanQr.putExtra("extras", extras);
                startActivityForResult(scanQr, REDEEM_QR_CODE_BEACON_REQUEST_CODE);
            }
        } else {
            // The permission was not available, so the redeem is parked for
            // onRequestPermissionsResult under REDEEM_CAMERA_REQUEST_CODE.
            mPendingExtras = extras;
            mPendingCollectType = "beacon"; // NON-nls
        }
    }

    /**
     * Needs the camera. The extras travel through the scanner and come back with
     * REDEEM_SCAN_QR_CODE_REQUEST_CODE.
     */
    private void redeemPointsQr(Bundle extras) {
        if (PermissionManager.hasRequiredPermissionsFor(this, new String[]{Manifest.permission.CAMERA}, REDEEM_CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            Intent scanQr = new Intent(mContext, QRScanActivity.class);
            scanQr.putExtra("return_result", true);
            scanQr.putExtra("extras", extras);
            startActivityForResult(scanQr, REDEEM_SCAN_QR_CODE_REQUEST_CODE);
        } else {
            mPendingExtras = extras;
            mPendingCollectType = "qr"; // NON-nls
        }
    }

    /**
     * A GroupManager with no listener is built only to read the group key for the redeemed
     * promotion. The dialog is committed allowing state loss so it can be added from an
     * activity-result callback.
     */
    private void redeemSuperBeacon(Bundle extras, Promotion promotion) {
        GroupManager groupManager = new GroupManager(mContext, promotion.getKey(), null);
        SuperBeaconFragment fragment = SuperBeaconFragment.newInstance(promotion, groupManager.getGroupKey(), null, null, SuperBeaconFragment.TYPE_REDEEM, extras);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does nothing when AnonyManager.transactionAllowed refuses. Otherwise the place's collect
     * type picks QR or beacon, and "both", null or unknown types show a chooser.
     */
    @OnClick(R.id.stamps_collect)
    protected void onCollectStampsButton() {
        if (!AnonyManager.transactionAllowed(mContext))
            return;

        String collectType = mPlace.getCollectType() == null ? "both" : mPlace.getCollectType();

        switch (collectType) {
            case "qr":
                startQrCodeScan();
                break;
            case "beacon":
                // Super-beacon-secured places start with a QR scan; its "beacon" action then opens
                // the beacon dialog through handleQrCodeScan.
                if (mPlace.isSuperBeaconSecured()) {
                    startBeaconScanSecured();
                } else {
                    startBeaconScan();
                }
                break;
            case "both":
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.stamp_collect_method);
                builder.setItems(R.array.stamps_collect_options, (dialog, which) -> {
                    dialog.dismiss();

                    switch (which) {
                        case 0:
                            startQrCodeScan();
                            break;

                        case 1:
                            if (mPlace.isSuperBeaconSecured()) {
                                startBeaconScanSecured();
                            } else {
                                startBeaconScan();
                            }
                            break;
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Opens the beacon dialog in collect mode with the current group key. Null ids mean the dialog
     * is opened without a scanned QR code.
     */
    private void startBeaconScan(String qrid, String beaconId) {
        SuperBeaconFragment fragment = SuperBeaconFragment.newInstance(mPromotion, mGroupManager.getGroupKey(), qrid, beaconId, SuperBeaconFragment.TYPE_COLLECT, null);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "dialog");
        transaction.commitAllowingStateLoss();
    }

    private void startBeaconScan() {
        startBeaconScan(null, null);
    }

    /**
     * Same as startQrCodeScan: both launch the scanner with SCAN_QR_CODE_REQUEST_CODE, and the
     * scanned action decides between stamps and beacon.
     */
    private void startBeaconScanSecured() {
        // request permissions
        if (!PermissionManager.hasRequiredPermissionsFor(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            return;
        }

        Intent scanQr = new Intent(mContext, QRScanActivity.class);
        scanQr.putExtra("return_result", true);
        startActivityForResult(scanQr, SCAN_QR_CODE_REQUEST_CODE);
    }

    /**
     * Returns when the camera permission is not yet available. A later grant under
     * CAMERA_REQUEST_CODE restarts this scan from onRequestPermissionsResult.
     */
    private void startQrCodeScan() {
        // request permissions
        if (!PermissionManager.hasRequiredPermissionsFor(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            return;
        }

        Intent scanQr = new Intent(mContext, QRScanActivity.class);
        scanQr.putExtra("return_result", true);
        startActivityForResult(scanQr, SCAN_QR_CODE_REQUEST_CODE);
    }

    /**
     * Converts a typed purchase price into stamps. Empty, unparseable, non-positive or too-small
     * prices show a toast and reopen the dialog with the same collect arguments.
     */
    private void giveStampsAskPrice(String collectType, String qrCodeId, String beaconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.stamp_enter_price);

        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String price = input.getText().toString();

            if (price.isEmpty()) {
                Toast.makeText(mContext, R.string.stamp_enter_valid_price, Toast.LENGTH_SHORT).show();
                giveStampsAskPrice(collectType, qrCodeId, beaconId);
            } else {
                double realPrice;
                try {
                    realPrice = Double.parseDouble(price);
                } catch (NumberFormatException e) {
                    // A lone sign or decimal point is no price; it is refused like 0.
                    realPrice = 0;
                }

                if (realPrice <= 0) {
                    Toast.makeText(mContext, R.string.stamp_enter_valid_price, Toast.LENGTH_SHORT).show();
                    giveStampsAskPrice(collectType, qrCodeId, beaconId);
                } else {
                    // Rounds to two decimals before dividing. With a stamp price of 2.5, an input
                    // of 7.499 becomes 7.50, and 7.50 / 2.5 gives 3 stamps.
                    realPrice = new BigDecimal(realPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
                    // The int cast truncates. With a stamp price of 2.5, a price of 4.99 gives 1
                    // stamp and 2.00 gives 0, which is refused as too low.
                    int receivedStamps = (int) (realPrice / mPromotion.getStampPrice());

                    if (receivedStamps == 0) {
                        Toast.makeText(mContext, R.string.stamp_value_too_low, Toast.LENGTH_SHORT).show();
                        giveStampsAskPrice(collectType, qrCodeId, beaconId);
                    } else {
                        giveStamps(receivedStamps, realPrice, collectType, qrCodeId, beaconId);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Vibrates for 100 ms, then records the stamps through StampTransaction with the group key, so
     * group members share them. The callback's total is the count before this give: with 10 stamps
     * per card, a total of 8 plus 3 new stamps gives 0 full cards before and 1 after, so the
     * full-card dialog opens.
     */
    @Override
    public void giveStamps(int stamps, double price, String collectType, String qrCodeId, String beaconId) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(100);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user == null)
            return;

        // Any type other than "points" is treated as a stamp promotion, for the card check and the
        // anonymous transaction count.
        boolean isStampPromotion = !mPromotion.getType().equals("points");

        new StampTransaction(mPlace.getKey(), mPromotion.getKey(), user.getUid(), mGroupManager.getGroupKey(), stamps,
                collectType, qrCodeId, beaconId, isStampPromotion, price).give(totalStamps -> {

            Timber.e("got stamps now: %s", totalStamps);
            if (isStampPromotion) {
                int beforeFullCards = totalStamps / mPromotion.getStamps();
                int afterFullCards = (totalStamps + stamps) / mPromotion.getStamps();

                if (afterFullCards > beforeFullCards)
                    showFullCardDialog();


                // Only stamp promotions increase AnonyManager's transaction count, and only while
                // the context is still valid when the callback runs.
                if (Helper.isValidContext(mContext))
                    AnonyManager.increaseTransaction(mContext);
            }
        });
    }

    /**
     * Committed allowing state loss because it is shown from an asynchronous transaction callback.
     */
    private void showFullCardDialog() {
        FullPromotionFragment fullPromotionFragment = FullPromotionFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(fullPromotionFragment, "dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called when group membership changes. The queue listener stays attached, and only the live
     * transaction listener is swapped between the personal and group queries.
     */
    @Override
    public void inGroup(boolean inGroup, String groupKey) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        if (user == null)
            return;

        clearListenLiveStampCount();

        if (!inGroup) {
            listenLiveStampCount(user.getUid());
        } else {
            listenLiveGroupStampCount(user.getUid(), groupKey);
        }
    }

    /**
     * Opens the redeem screen with the place, promotion and points from the bundle. A missing
     * "points" key is passed as 0.
     */
    @Override
    public void redeem(Bundle extras) {
        Intent redeemPromotionIntent = new Intent(mContext, RedeemPromotionActivity.class);

        redeemPromotionIntent.putExtra("place", extras.getSerializable("place"));
        redeemPromotionIntent.putExtra("promotion", extras.getSerializable("promotion"));
        redeemPromotionIntent.putExtra("points", extras.getInt("points"));

        startActivity(redeemPromotionIntent);
    }
}
