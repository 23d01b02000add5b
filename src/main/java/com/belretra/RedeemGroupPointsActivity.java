/*
 * Runs the screen that redeems a place's group points, taking the place and the point count from
 * the launching intent. While a looping background animation plays, it waits for the database to
 * report a live connection and then sends one redeem request. It then shows either the success
 * panel or the failure panel, depending on the result the server writes back. Database listeners
 * are recorded in mDbListeners while they are active and removed from it once they have done their
 * job. Leaving after a successful redeem needs a confirmation, while any other state closes the
 * screen at once.
 */
package com.belretra;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Place;

import java.util.HashMap;
import java.util.Random;

import org.draterix.utils.GlideApp;

public class RedeemGroupPointsActivity extends BaseActivity {
    /**
     * Error code in a negative result that picks the "not enough points" message; every other code
     * keeps the layout's default failure text.
     */
    private static final int ERROR_CODE_GROUP_NOT_ENOUGH_POINTS = 300;

    @BindView(R.id.root_view)
    View mBackground;
    @BindView(R.id.redeem_group_title)
    TextView mPlaceTitle;
    @BindView(R.id.redeem_group_logo)
    ImageView mPlaceImage;

    @BindView(R.id.group_verifiying_holder)
    View mLoadingView;
    @BindView(R.id.group_redeemed_holder)
    View mContentView;
    @BindView(R.id.redeem_group_amount)
    TextView mAmount;

    @BindView(R.id.redeem_group_fail_description)
    TextView mFailedDescription;
    @BindView(R.id.redeem_group_failed_holder)
    View mFailedHolder;

    private Place mPlace;
    private int mPoints;

    private Random mRandom;

    private ValueEventListener mConnectionListener;
    private ValueEventListener mResultListener;

    /**
     * Colour the next background fade starts from, updated by each animate() call.
     */
    private int mCurrentColor;

    /**
     * Non-null exactly while the leave confirmation is open.
     */
    private Dialog mCloseDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_group_points);

        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mCurrentColor = 0xff904232;
        mRandom = new Random();

        mPlace = (Place) getIntent().getSerializableExtra("place");
        // Falls back to 0 when the intent carries no point count, and that value is then sent and
        // shown as is.
        mPoints = getIntent().getIntExtra("points", 0);

        mPlaceTitle.setText(mPlace.getName());

        // The logo lives at a fixed storage path per place key. The cache signature from
        // getLogoCacheTime makes Glide reload it when that value changes instead of serving a
        // stale copy.
        StorageReference imageRef = ImageStorageManager.getStorageReference("/places/" + mPlace.getKey() + "/logo.png");
        GlideApp.with(this)
                .load(imageRef)
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(mPlace.getLogoCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mPlaceImage);

        //Make sure the phone is online
        DatabaseReference refConnected = FirebaseDatabase.getInstance().getReference(".info/connected");
        // The connected flag can fire many times, starting false. The listener acts only on the
        // first true, removes itself and clears the field, so validatePoints runs just once per
        // screen.
        mConnectionListener = refConnected.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue(Boolean.class)) {
                    validatePoints();

                    refConnected.removeEventListener(mConnectionListener);
                    mConnectionListener = null;

                    mDbListeners.remove(refConnected);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        // Recorded together with its reference so the pair can be found and removed again.
        mDbListeners.put(refConnected, mConnectionListener);

        animate();
    }

    /**
     * Sends the request and its answer through two sibling nodes that share one push key. The
     * request goes into the queue under the new key, and the result is expected under the same key
     * in the result node.
     */
    private void validatePoints() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference refConsumeQueue = db("redeemGroupPointsQueue");
        String redeemKey = refConsumeQueue.push().getKey();

        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", user.getUid());
        map.put("group_id", mPlace.getKey());
        map.put("points", mPoints);

        final DatabaseReference refResult = db("redeemGroupPointsResult").child(redeemKey);
        mResultListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A value listener also fires for the current state, which is empty until the
                // server has written its verdict. Snapshots without "valid" are therefore ignored
                // and the listener keeps waiting.
                if (!dataSnapshot.exists() || !dataSnapshot.hasChild("valid"))
                    return;

                boolean valid = dataSnapshot.child("valid").getValue(Boolean.class);
                if (valid)
                    showRedeemScreen();
                else {
                    // A negative verdict is expected to carry an error code, for example 300 for
                    // too few points.
                    int errorCode = dataSnapshot.child("error_code").getValue(Integer.class);
                    redeemFailError(errorCode);
                }

                // After one verdict the listener is detached, unrecorded, and the result node
                // deleted, so the answer is consumed once.
                refResult.removeEventListener(mResultListener);
                mResultListener = null;

                mDbListeners.remove(refResult);

                refResult.setValue(null);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read passes -1, which matches no known code, so the generic failure
                // text shows.
                redeemFailError(-1);
            }
        };
        refResult.addValueEventListener(mResultListener);
        mDbListeners.put(refResult, mResultListener);

        // A rejected request gets no answer, so it shows the failure at once.
        refConsumeQueue.child(redeemKey).setValue(map, (databaseError, databaseReference) -> {
            if (databaseError != null)
                redeemFailError(-1);
        });
    }

    @OnClick(R.id.redeem_group_fail_close_button)
    public void failClosePressed() {
        finish();
    }

    @OnClick(R.id.redeem_group_close_button)
    public void closePressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The content panel is visible only after a successful redeem; before that, back simply
        // closes.
        if (mContentView.getVisibility() != View.VISIBLE)
            finish();
        else {
            // Only one confirmation dialog at a time. mCloseDialog stays set while the dialog is
            // open, so repeated back presses do nothing meanwhile.
            if (mCloseDialog != null)
                return;

            // Shared by both buttons. Yes leaves, and Cancel clears mCloseDialog so the next back
            // press can ask again.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        mCloseDialog = null;
                        break;
                }
            };

            mCloseDialog = new AlertDialog.Builder(RedeemGroupPointsActivity.this)
                    .setTitle(R.string.redeem_confirm_close_title)
                    .setMessage(R.string.redeem_confirm_close_description)
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .show();
            // Back or a touch outside dismisses it too, and the next press must ask again.
            mCloseDialog.setOnDismissListener(dialog -> mCloseDialog = null);
        }
    }

    private void animate() {
        // Picks a random hue from 0 to 360 inclusive with saturation and lightness fixed at 0.32,
        // so every colour has the same muted tone.
        int newColor = ColorUtils.HSLToColor(new float[]{mRandom.nextInt(361), 0.32f, 0.32f});

        // Fades from the previous colour to the new one over one second, for example from the
        // starting 0xff904232 to the first random colour.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentColor, newColor);
        colorAnimation.setDuration(1000);
        colorAnimation.addUpdateListener(animator -> mBackground.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnimation.start();

        mCurrentColor = newColor;

        // Reschedules itself after exactly the fade length, so each new fade starts where the last
        // one ended and the loop never stops on its own.
        mBackground.postDelayed(this::animate, 1000);
    }

    private void redeemFailError(int errorCode) {
        if (errorCode == ERROR_CODE_GROUP_NOT_ENOUGH_POINTS)
            mFailedDescription.setText(R.string.redeem_fail_not_enough_points);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Starts fully transparent before becoming visible so it fades in rather than popping in.
        mFailedHolder.setAlpha(0f);
        mFailedHolder.setVisibility(View.VISIBLE);

        mFailedHolder.animate()
                .alpha(1f)
                .setDuration(shortAnimTime)
                .setListener(null);

        mLoadingView.animate()
                .alpha(0f)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE only after the fade-out ends, so the loading view stops taking up
                        // space without cutting the animation short.
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void showRedeemScreen() {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Shows the same point count that was sent in the request.
        mAmount.setText(getString(R.string.redeem_redeemed_points, mPoints));

        // Same cross-fade as the failure path, this time with the success panel.
        mContentView.setAlpha(0f);
        mContentView.setVisibility(View.VISIBLE);

        mContentView.animate()
                .alpha(1f)
                .setDuration(shortAnimTime)
                .setListener(null);

        mLoadingView.animate()
                .alpha(0f)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });

        // Blinks the place title by fading it out over 500 ms and back in, forever, for a
        // one-second cycle.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mPlaceTitle.startAnimation(anim);
    }
}
