/*
 * Redeems one unit of the coupon passed in the "coupon" extra. It writes a request under a fresh
 * push key in "redeemCouponsQueue" and watches "redeemCouponsResult" at the same key for an answer
 * with a "valid" child. While the loading view shows, the background fades between random colours
 * each second. The answer fades in either the redeemed content or the failure view. The place's
 * name and logo are fetched on their own, and back asks for confirmation only once the redeemed
 * content is showing.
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

import androidx.annotation.NonNull;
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
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.models.Coupon;

import java.util.HashMap;
import java.util.Random;

import org.draterix.utils.GlideApp;

public class RedeemCouponActivity extends BaseActivity {
    /**
     * The error_code value that switches the failure text to the coupon-already-used message.
     */
    private static final int ERROR_CODE_COUPON_USED = 200;

    /**
     * Also stored in mDbListeners and removed from there once a full answer arrives.
     */
    private ValueEventListener mResultListener;

    @BindView(R.id.root_view) View mBackground;
    @BindView(R.id.redeem_coupon_title) TextView mCouponTitle;
    @BindView(R.id.redeem_coupon_place_title) TextView mPlaceTitle;
    @BindView(R.id.redeem_coupon_logo) ImageView mPlaceImage;
    @BindView(R.id.coupon_verifiying_holder) View mLoadingView;

    @BindView(R.id.coupon_redeemed_holder) View mContentView;
    @BindView(R.id.redeem_coupon_amount) TextView mAmount;

    @BindView(R.id.redeem_coupon_fail_description) TextView mFailedDescription;
    @BindView(R.id.redeem_coupon_failed_holder) View mFailedHolder;

    /**
     * Non-null while the close confirmation is open, so repeated back presses don't stack dialogs.
     */
    private Dialog mCloseDialog;

    private Coupon mCoupon;

    private Random mRandom;
    /**
     * Starting colour of the next fade; each step fades from the previous target.
     */
    private int mCurrentColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coupon);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mCurrentColor = 0xFF904232;
        mRandom = new Random();

        // The extra must be present: the title and place lookups below read from mCoupon straight
        // away.
        mCoupon = (Coupon) getIntent().getSerializableExtra("coupon");

        validateCoupon();
        animate();

        mCouponTitle.setText(mCoupon.getTitle());

        QrCodeScanManager.fetchPlace(mCoupon.getPlaceId(), place -> {
            mPlaceTitle.setText(place.getName());
            // For place key "abc" the logo path is "/places/abc/logo.png".
            StorageReference placeLogoRef = ImageStorageManager
                    .getStorageReference("/places/" + place.getKey() + "/logo" + ".png");

            // Load the image using Glide
            GlideApp.with(this)
                    .load(placeLogoRef)
                    .placeholder(R.drawable.promotion_placeholder)
                    .signature(new ObjectKey(place.getLogoCacheTime()))
                    .circleCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(mPlaceImage);
        }, () -> {});

    }

    @Override
    public void onBackPressed() {
        // While loading or on the failure view, back leaves at once; only a redeemed coupon asks
        // first.
        if (mContentView.getVisibility() != View.VISIBLE) {
            finish();
            return;
        }
        if (mCloseDialog != null) {
            return;
        }

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                // Yes closes the screen; Cancel and the cancel listener below both clear
                // mCloseDialog so back can ask again.
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    mCloseDialog = null;
                    break;
            }
        };

        mCloseDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.redeem_confirm_close_title)
            .setMessage(R.string.redeem_confirm_close_description)
            .setPositiveButton(android.R.string.yes, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(dialog -> mCloseDialog = null)
            .show();
    }

    @OnClick(R.id.redeem_coupon_fail_close_button)
    public void failClosePressed() {
        finish();
    }

    @OnClick(R.id.redeem_coupon_close_button)
    public void closePressed() {
        onBackPressed();
    }

    private void validateCoupon() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is queued and the loading view stays up.
        if (user == null) {
            return;
        }

        DatabaseReference queueReference = db("redeemCouponsQueue");
        // The push key is generated on the client and is the link between the queued request and
        // its result node.
        String key = queueReference.push().getKey();

        HashMap<String, Object> fields = new HashMap<>();
        fields.put("user_id", user.getUid());
        // Always asks for one unit, matching the "1X" shown on success.
        fields.put("amount", 1);
        fields.put("coupon_id", mCoupon.getKey());

        DatabaseReference reference = db("redeemCouponsResult").child(key);
        mResultListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Snapshots without a "valid" child are skipped, including the empty one delivered
                // before any answer is written.
                if (!dataSnapshot.exists() || !dataSnapshot.hasChild("valid")) {
                    return;
                }

                if (dataSnapshot.child("valid").getValue(Boolean.class)) {
                    showRedeemScreen();
                } else {
                    int errorCode = dataSnapshot.child("error_code").getValue(Integer.class);
                    redeemFailError(errorCode);
                }

                // After one complete answer the listener is removed, unregistered and the result
                // node deleted, so the answer is handled only once.
                reference.removeEventListener(mResultListener);
                mResultListener = null;
                mDbListeners.remove(reference);
                reference.setValue(null);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // No answer can come any more; -1 keeps the default failure text.
                redeemFailError(-1);
            }
        };
        reference.addValueEventListener(mResultListener);
        mDbListeners.put(reference, mResultListener);

        // A rejected request gets no answer either, so it shows the failure at once.
        queueReference.child(key).setValue(fields, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                redeemFailError(-1);
            }
        });
    }

    private void redeemFailError(int errorCode) {
        // Any other code, including -1, keeps the layout's default failure text.
        if (errorCode == ERROR_CODE_COUPON_USED) {
            mFailedDescription.setText(R.string.coupon_failed_used);
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Starts transparent before becoming visible so it fades in; the loading view is only set
        // GONE after its fade-out ends.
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
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void showRedeemScreen() {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mAmount.setText("1X");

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

        // Makes the coupon title blink: it fades to 0 over 500 ms and back, reversing without end.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mCouponTitle.startAnimation(animation);
    }

    private void animate() {
        // nextInt(361) gives a hue from 0 to 360 inclusive; saturation and lightness stay at 0.32.
        int newColor = ColorUtils.HSLToColor(new float[] {
                mRandom.nextInt(360 + 1),
                0.32f,
                0.32f
        });

        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentColor,
                newColor);
        animator.setDuration(1000);
        animator.addUpdateListener(updatedAnimator ->
                mBackground.setBackgroundColor((int) updatedAnimator.getAnimatedValue()));
        animator.start();

        mCurrentColor = newColor;
        // Posts itself again after 1000 ms, the same length as the fade, so the fades run back to
        // back.
        mBackground.postDelayed(this::animate, 1000);
    }

}
