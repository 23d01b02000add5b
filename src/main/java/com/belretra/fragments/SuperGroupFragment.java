/*
 * Shows a place group's feature image, its logo and the signed-in user's point balance, and drives
 * redeeming those points through a QR scan. populate attaches a live database listener on
 * userGroupPoints/uid/place key. That listener feeds a PromotionPointsViewModel and animates the
 * displayed count, and it is registered in mDbListeners. Tapping redeem checks the balance and the
 * account, then asks for an amount and gets the camera permission. While the permission prompt is
 * open, the extras wait in mPendingExtras. QRScanActivity then runs for a result, and
 * RedeemGroupPointsActivity starts only if the scanned link names a place in the same group.
 */
package com.belretra.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.QRScanActivity;
import com.belretra.R;
import com.belretra.RedeemGroupPointsActivity;
import com.belretra.RegisterAnonymousActivity;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.PermissionManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Place;
import com.belretra.models.PromotionPointsViewModel;

import org.draterix.utils.GlideApp;
import org.json.JSONObject;

public class SuperGroupFragment extends BaseFragment {

  /**
   * Identifies the QR scan result in onActivityResult.
   */
  private static final int REDEEM_SCAN_QR_CODE_REQUEST_CODE = 168;
  /**
   * Identifies the camera permission answer in onRequestPermissionsResult.
   */
  private static final int CAMERA_REQUEST_CODE = 92;

  @BindView(R.id.place_image) ImageView image;
  @BindView(R.id.place_logo_image) ImageView placeLogoImage;
  @BindView(R.id.reward_description) TextView rewardDescription;
  @BindView(R.id.promotion_points) TextView promotionPoints;
  private Place mPlace;
  private Context mContext;
  /**
   * Holds both the current and the last shown point count, so updatePoints can animate increases
   * only.
   */
  private PromotionPointsViewModel mPoints;
  /**
   * Extras of a redeem that is waiting for the camera permission. They are replayed and cleared
   * only when the permission is granted.
   */
  private Bundle mPendingExtras;

  public SuperGroupFragment() {
  }

  /**
   * The place travels as a serializable argument, so it is still there when the system recreates
   * the fragment.
   */
  public static SuperGroupFragment newInstance(Place place) {
    SuperGroupFragment fragment = new SuperGroupFragment();
    Bundle arguments = new Bundle();
    arguments.putSerializable("place", place);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_super_group, container, false);
    ButterKnife.bind(this, rootView);
    // mPlace and mPoints must both be set before populate runs, because populate reads the place
    // key and its listener writes into mPoints.
    mPlace = (Place)getArguments().getSerializable("place");

    this.mPoints = new PromotionPointsViewModel();
    populate();

    return rootView;
  }

  private void populate() {
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    DatabaseReference reference = db()
        .child("userGroupPoints")
        .child(user.getUid())
        .child(this.mPlace.getKey());

    // User points
    ValueEventListener onPointsChanges = reference.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing node leaves the view model and the displayed number unchanged.
        if (!dataSnapshot.exists()) return;
        Integer points = dataSnapshot.getValue(Integer.class);
        mPoints.setPoints(points);

        updatePoints();
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {
      }
    });

    // Feature image
    StorageReference storageReference = ImageStorageManager.getStorageReference("/places/" +  mPlace.getKey() + "/feature.png");
    // The cache-time signature makes Glide treat a changed cache time as a new image, even though
    // the storage path stays the same.
    GlideApp.with(this)
        .load(storageReference)
        .signature(new ObjectKey(mPlace.getFeatureCacheTime()))
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(image);

    // Place logo
    StorageReference logoRef = ImageStorageManager.getStorageReference("/places/" +  mPlace.getKey() + "/logo.png");
    GlideApp.with(this)
        .load(logoRef)
        .placeholder(R.drawable.promotion_placeholder)
        .signature(new ObjectKey(mPlace.getLogoCacheTime()))
        .circleCrop()
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(placeLogoImage);

    rewardDescription.setVisibility(View.VISIBLE);

    // The listener is stored together with the reference it is attached to; one left by a view
    // recreated while the fragment lives is released.
    ValueEventListener old = mDbListeners.put(reference, onPointsChanges);
    if (old != null) {
      reference.removeEventListener(old);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.mContext = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.mContext = null;
  }

  @OnClick(R.id.group_points_redeem)
  public void redeemPoints() {
    // A zero balance is rejected before any account check, with the failure dialog.
    if(mPoints.getPoints() == 0) {
      showRedeemFailed(R.string.stamps_points_zero);
      return;
    }

    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    boolean isAnonymous = user.isAnonymous();
    // Anonymous users are only offered registration, and this redeem attempt ends here.
    if(isAnonymous) {
      registerBeforeRedeem();
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.stamp_enter_points);

    // Set up the input
    final EditText input = new EditText(mContext);
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    builder.setView(input);

    // Set up the buttons
    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
      String value = input.getText().toString();
      // Example with a balance of 10: entering 15 shows the not-enough toast and reopens the
      // dialog. Entering 0 or nothing shows the valid-points toast and reopens it. Entering 4
      // passes the place and 4 on to the scan step. No points are deducted at this stage.
      if(!value.isEmpty()) {
        int points;
        try {
          points = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          // too large to be a valid amount, so it is refused like 0
          points = 0;
        }
        if(points > 0) {
          if (mPoints.getPoints() < points) {
            Toast.makeText(mContext, R.string.stamps_points_not_enough, Toast.LENGTH_SHORT).show();
            // Reopening through redeemPoints runs the zero-balance and anonymous checks again
            // against the latest balance.
            redeemPoints();
            return;
          }

          final Bundle extras = new Bundle();
          extras.putSerializable("place", mPlace);
          extras.putInt("points", points);
          redeemPoints(extras);
          return;
        }
      }
      Toast.makeText(mContext, R.string.stamp_enter_valid_points, Toast.LENGTH_SHORT).show();
      redeemPoints();
    });
    builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

    builder.show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case CAMERA_REQUEST_CODE:
        // If the permission is denied, the extras stay in mPendingExtras until a later blocked
        // request replaces them.
        if (PermissionManager.hasGrantedPermissions(grantResults)) {
          redeemPoints(mPendingExtras);
          mPendingExtras = null;
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REDEEM_SCAN_QR_CODE_REQUEST_CODE:
        if (resultCode == Activity.RESULT_OK) {
          // The scanner result carries the raw link under "value" and returns the extras bundle
          // that was passed in at launch, with the place and the points.
          String result = data.getStringExtra("value");
          Bundle extras = data.getBundleExtra("extras");

          Place place = (Place)extras.getSerializable("place");
          JSONObject json = QrCodeScanManager.linkToJson(result);
          // A null result from linkToJson ends the flow without any message to the user.
          if(json == null) break;

          String placeKey = json.optString("p");
          // Only a scanned place key "p" that belongs to this place's group leads on to redeem.
          // Any other key is ignored silently.
          if (placeKey == null || !place.inGroup(placeKey)) break;

          redeem(extras);
        }
        break;
    }
  }

  private void redeemPoints(Bundle extra) {
    // When the camera permission is reported missing, the extras are parked. The
    // CAMERA_REQUEST_CODE branch in onRequestPermissionsResult calls this method again with them.
    if (!PermissionManager.hasRequiredPermissionsFor(this,
        new String[]{android.Manifest.permission.CAMERA},
        CAMERA_REQUEST_CODE,
        R.string.qr_camera_permission)) {
      mPendingExtras = extra;
      return;
    }
    Intent qrScanIntent = new Intent(mContext, QRScanActivity.class);
    // The extras placed here come back in the result intent that onActivityResult reads.
    qrScanIntent.putExtra("return_result", true);
    qrScanIntent.putExtra("extras", extra);
    startActivityForResult(qrScanIntent, REDEEM_SCAN_QR_CODE_REQUEST_CODE);
  }

  private void registerBeforeRedeem() {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle(R.string.reward_anonymous_register_title)
        .setMessage(R.string.reward_anonymous_register_description)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
          Intent intent = new Intent(mContext, RegisterAnonymousActivity.class);
          startActivity(intent);
        });

    AlertDialog alert = builder.create();
    alert.show();
  }

  public void redeem(Bundle extras) {
    // Passes the place and the chosen amount on. A missing "points" entry arrives as 0.
    Intent redeemIntent = new Intent(mContext, RedeemGroupPointsActivity.class);
    redeemIntent.putExtra("place", extras.getSerializable("place"));
    redeemIntent.putExtra("points", extras.getInt("points"));
    startActivity(redeemIntent);
  }

  private void showRedeemFailed(int messageId) {
    new AlertDialog.Builder(mContext)
        .setTitle(R.string.stamps_points_redeem_failed)
        .setMessage(messageId)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
        .show();
  }

  private void updatePoints() {
    // Example: previous 3, new 7 animates the text from 3 to 7 over one second, while new 2 is set
    // directly. The previous value is stored immediately rather than when the animation ends, so a
    // value arriving mid-animation starts from 7.
    if(mPoints.getPoints() > mPoints.getPreviousPoints()) {
      ValueAnimator va = new ValueAnimator();
      va.setObjectValues(mPoints.getPreviousPoints(), mPoints.getPoints());
      va.setDuration(1000);
      va.addUpdateListener(animation ->
          promotionPoints.setText(((Integer)animation.getAnimatedValue()) + ""));
      va.start();
      mPoints.setPreviousPoints(mPoints.getPoints());
    } else {
      promotionPoints.setText(Integer.toString(mPoints.getPoints()));
      mPoints.setPreviousPoints(mPoints.getPoints());
    }
  }
}
