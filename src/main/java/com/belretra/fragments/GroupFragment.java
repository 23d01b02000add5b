/*
 * Shows a place's group information and the current user's point balance in a two-row list, and
 * lets the user redeem points by scanning a QR code. onCreateView puts the place in row 0 and a
 * points model in row 1. populate then listens to userGroupPoints/uid/placeKey and refreshes row 1
 * whenever the value changes. redeemPoints checks the balance and whether the user is anonymous,
 * asks for an amount, and sends a valid amount through a camera permission check to
 * QRScanActivity. onActivityResult accepts only a code whose "p" id is in the place's group, and
 * then redeem opens RedeemGroupPointsActivity. mPendingExtras keeps the request while camera
 * permission is still pending.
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
import androidx.appcompat.app.AlertDialog;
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
import com.google.firebase.database.ValueEventListener;
import com.belretra.QRScanActivity;
import com.belretra.R;
import com.belretra.RedeemGroupPointsActivity;
import com.belretra.RegisterAnonymousActivity;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Place;
import com.belretra.models.PromotionPointsViewModel;
import com.belretra.viewholders.GroupInfoViewHolder;
import com.belretra.viewholders.PromotionPointsViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;
import org.json.JSONObject;

public class GroupFragment extends BaseFragment {
    /**
     * These request codes let onActivityResult and onRequestPermissionsResult tell their own
     * callbacks apart from others.
     */
    private static final int REDEEM_SCAN_QR_CODE_REQUEST_CODE = 168;
    private static final int CAMERA_REQUEST_CODE = 92;
    @BindView(R.id.group_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Set in onAttach and cleared in onDetach; the adapter, the dialogs and the intents all use
     * it.
     */
    private Context mContext;
    private BasicAdapter<ViewTypeModel> mAdapter;
    /**
     * This single instance sits at adapter position 1; the database listener changes it in place
     * rather than replacing it.
     */
    private PromotionPointsViewModel mPoints;
    /**
     * Holds the place and points bundle while camera permission is being asked for; it is replayed
     * once the permission is granted.
     */
    private Bundle mPendingExtras;
    private Place mPlace;

    /**
     * The place is passed as a Serializable argument under "place", which onCreateView reads back.
     */
    public static GroupFragment newInstance(Place place) {
        GroupFragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", place);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        ButterKnife.bind(this, view);

        mPlace = (Place) getArguments().getSerializable("place");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new BasicAdapter<>(mContext,
                new ViewHolderFactory<ViewTypeModel>() {
                    @Override
                    public BasicViewHolder<ViewTypeModel> create(@NonNull ViewGroup parent, int viewType, LayoutInflater inflater) {
                        // Each model's VIEW_TYPE picks its holder; any other view type gives null.
                        switch (viewType) {
                            case Place.VIEW_TYPE:
                                return new GroupInfoViewHolder(inflater, parent);
                            case PromotionPointsViewModel.VIEW_TYPE:
                                return new PromotionPointsViewHolder(inflater, parent);
                        }
                        return null;
                    }
                });
        mRecyclerView.setAdapter(mAdapter);

        // The balance starts at 0 until the database sends a value, so tapping redeem before then
        // shows the zero-points failure.
        mPoints = new PromotionPointsViewModel(0);
        List<ViewTypeModel> models = new ArrayList<>();
        // The order matters: populate refreshes position 1 on the assumption that the points model
        // is second.
        models.add(mPlace);
        models.add(mPoints);
        mAdapter.setItems(models);

        populate();

        return view;
    }

    private void populate() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference dbRef = db().child("userGroupPoints").child(firebaseUser.getUid()).child(mPlace.getKey());
        // The listener fires on every change, not just once; its registration is kept in
        // mDbListeners under its reference.
        ValueEventListener listener = dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is missing, the balance keeps its previous value, which is 0 at
                // first.
                if (dataSnapshot.exists()) {
                    int points = dataSnapshot.getValue(Integer.class);
                    mPoints.setPoints(points);
                    mAdapter.notifyItemChanged(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        mDbListeners.put(dbRef, listener);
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

    @OnClick(R.id.group_points_redeem)
    public void redeemPoints() {
        // With a zero balance the flow stops before any check of the user or any dialog.
        if (mPoints.getPoints() == 0) {
            showRedeemFailed(R.string.stamps_points_zero);
            return;
        }

        FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
        // Anonymous users see the registration prompt instead of the amount dialog.
        if (current.isAnonymous()) {
            registerBeforeRedeem();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.stamp_enter_points);

        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // Empty input, or input too large for an int, counts as invalid. For example, with a
        // balance of 10: "15" shows "not enough", "0" shows "enter valid points", and both reopen
        // the dialog; "5" sends place and 5 on to the scan.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String pointsString = input.getText().toString();
            boolean isValid = true;

            if (!pointsString.isEmpty()) {
                int points;
                try {
                    points = Integer.parseInt(pointsString);
                } catch (NumberFormatException e) {
                    // too large to be a valid amount
                    points = 0;
                }
                if (points > 0) {
                    // check redeemPoints <= mPoints
                    if (mPoints.getPoints() >= points) {
                        // redeem points
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("place", mPlace);
                        bundle.putInt("points", points);
                        redeemPoints(bundle);
                    } else {
                        Toast.makeText(mContext, R.string.stamps_points_not_enough, Toast.LENGTH_SHORT).show();
                        // Reopening goes through redeemPoints() again, so the balance and
                        // anonymity checks run once more.
                        redeemPoints();
                    }
                } else {
                    isValid = false;
                }
            } else {
                isValid = false;
            }

            if (!isValid) {
                Toast.makeText(mContext, R.string.stamp_enter_valid_points, Toast.LENGTH_SHORT).show();
                redeemPoints();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera code is handled; if permission is denied, mPendingExtras stays as it
        // was.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (PermissionManager.hasGrantedPermissions(grantResults)) {
                    // retry scanning for user
                    redeemPoints(mPendingExtras);
                    // Cleared after the replay so a later grant cannot resend the same request.
                    mPendingExtras = null;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed scan is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REDEEM_SCAN_QR_CODE_REQUEST_CODE:
                    String value = data.getStringExtra("value");
                    // This is the bundle that redeemPoints(Bundle) attached under "extras" when it
                    // started the scan; it carries the place and the points amount.
                    Bundle extras = data.getBundleExtra("extras");
                    Place place = (Place) extras.getSerializable("place");
                    JSONObject object = QrCodeScanManager.linkToJson(value);
                    // When linkToJson returns null, the scanned text is not a usable link and the
                    // method returns without redeeming.
                    if (object == null) {
                        // invalid qr code scanned
                        return;
                    }
                    // The "p" field must name a promotion inside this place's group; otherwise the
                    // scan is ignored without any message.
                    String qrPromotionId = object.optString("p");
                    if (qrPromotionId == null || !place.inGroup(qrPromotionId)) {
                        // scanned qr not belong to promotion
                        return;
                    }
                    // redeem points
                    redeem(extras);
                    break;
            }
        }
    }

    /**
     * When hasRequiredPermissionsFor reports that the camera is not yet allowed, the bundle is
     * stored and onRequestPermissionsResult retries once CAMERA_REQUEST_CODE is granted.
     */
    private void redeemPoints(Bundle extras) {
        if (!PermissionManager.hasRequiredPermissionsFor(this,
                new String[]{Manifest.permission.CAMERA},
                CAMERA_REQUEST_CODE,
                R.string.qr_camera_permission)) {
            mPendingExtras = extras;
            return;
        }

        Intent intent = new Intent(mContext, QRScanActivity.class);
        // The bundle travels with the scan intent so that onActivityResult can get back the place
        // and the amount.
        intent.putExtra("return_result", true);
        intent.putExtra("extras", extras);
        startActivityForResult(intent, REDEEM_SCAN_QR_CODE_REQUEST_CODE);
    }

    private void registerBeforeRedeem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Because the dialog cannot be cancelled, the user has to tap OK, which opens the
        // registration screen.
        builder.setTitle(R.string.reward_anonymous_register_title)
                .setMessage(R.string.reward_anonymous_register_description)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(mContext, RegisterAnonymousActivity.class);
                    startActivity(intent);
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Copies the place and the points out of the bundle into separate extras for the redemption
     * screen.
     */
    public void redeem(Bundle extras) {
        Intent intent = new Intent(mContext, RedeemGroupPointsActivity.class);
        intent.putExtra("place", extras.getSerializable("place"));
        intent.putExtra("points", extras.getInt("points"));
        startActivity(intent);
    }

    /**
     * msg is a string resource shown under the redeem-failed title; OK only closes the dialog.
     */
    private void showRedeemFailed(int msg) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.stamps_points_redeem_failed)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                })
                .show();
    }
}
