/*
 * Shows a promotion being redeemed and asks the backend to validate the redemption through a
 * request node and a result node in the Realtime Database. onCreate reads the place, the promotion
 * and either a points amount or a list of completed promotions from the intent, loads the logo,
 * starts a background colour loop, and then picks the points path or the stamps path by promotion
 * type. Each path pushes a request under a queue node and listens on a result node that shares its
 * push key. A valid verdict leads to a database write marking the reward used and then to
 * showRedeemScreen, while a refusal or database error leads to promotionFailError. The back button
 * asks for confirmation only once the success view is visible.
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
import android.view.Window;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.CompletedPromotion;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.Transaction;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.draterix.utils.GlideApp;

import timber.log.Timber;

public class RedeemPromotionActivity extends BaseActivity
{
    /**
     * Root view whose background colour animate() fades to a new random hue every second.
     */
    @BindView(R.id.root_view)
    View mBackground;
    @BindView(R.id.redeem_promotion_title)
    TextView mPromotionTitle;
    @BindView(R.id.redeem_place_title)
    TextView mPlaceTitle;
    @BindView(R.id.redeem_promotion_logo)
    ImageView mPromotionImage;

    /**
     * Verifying holder shown while waiting for a verdict; both the success and failure paths fade
     * it out and then set it GONE.
     */
    @BindView(R.id.promotion_verifying_holder)
    View mLoadingView;
    /**
     * Success holder; onBackPressed checks its visibility to decide whether closing needs
     * confirmation.
     */
    @BindView(R.id.promotion_redeemed_holder)
    View mContentView;
    @BindView(R.id.redeem_promotion_amount)
    TextView mAmount;

    @BindView(R.id.redeem_promotion_fail_description)
    TextView mFailedDescription;
    @BindView(R.id.redeem_promotion_failed_holder)
    View mFailedHolder;

    @BindView(R.id.redeem_verify_description)
    TextView mVerifyDescription;
    @BindView(R.id.redeem_verify_internet)
    TextView mVerifyInternet;
    @BindView(R.id.redeem_description)
    TextView mRedeemInformation;

    private Place mPlace;
    private Promotion mPromotion;
    /**
     * Set only on the stamps path and stays null on the points path, so only stamps code may touch
     * it.
     */
    private List<CompletedPromotion> mCompletedPromotions;
    private Random mRandom;
    /**
     * Colour the next background fade starts from; animate() replaces it with each new target
     * colour.
     */
    private int mCurrentColor;
    /**
     * Points amount from the intent, defaulting to 0; it is sent in the points request and negated
     * in the recorded transaction.
     */
    private int mPoints;

    /**
     * Listener on the current result node, held so it can remove itself once a verdict arrives.
     */
    private ValueEventListener mResultListener;

    /**
     * Non-null while the close confirmation dialog is showing, which keeps repeated back presses
     * from stacking dialogs.
     */
    private Dialog mCloseDialog;

    /**
     * Values matched against the "error_code" child of a result node; promotionFailError is also
     * called locally with -1 for database errors.
     */
    public static final int ERROR_CODE_COMPLETED_PROMOTIONS_NOT_EXIST = 90;
    public static final int ERROR_CODE_COMPLETED_PROMOTION_NOT_FOUND = 91;
    public static final int ERROR_CODE_COMPLETED_PROMOTION_USED = 92;

    public static final int ERROR_CODE_NOT_ENOUGH_POINTS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_promotion);
        ButterKnife.bind(this);

        // The translucent status bar flag is only applied on API 21 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mCurrentColor = 0xff904232;
        mRandom = new Random();

        // Both extras must be present, since the lines below dereference them with no null check.
        mPlace = (Place) getIntent().getSerializableExtra("place");
        mPromotion = (Promotion) getIntent().getSerializableExtra("promotion");

        mPromotionTitle.setText(mPromotion.getTitle());
        mPlaceTitle.setText(mPlace.getName());

        // The storage path is built from the promotion's place id and key; the ObjectKey signature
        // from the feature cache time makes Glide reuse its cached image until that value changes.
        StorageReference logoRef = ImageStorageManager.getStorageReference("/places/" + mPromotion.getPlaceId() + "/promotions/" + mPromotion.getKey() + "/feature.png");
        GlideApp.with(this).load(logoRef)
                .placeholder(R.drawable.promotion_placeholder)
                .signature(new ObjectKey(mPromotion.getFeatureCacheTime()))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mPromotionImage);

        // Starts the self-rescheduling background colour loop, which runs for both the points and
        // stamps flows.
        animate();

        // Only the type "points" takes the points flow; every other type takes the
        // completed-promotions flow.
        if (mPromotion.getType().equals("points"))
        {
            mVerifyDescription.setText(R.string.redeem_verifying_promotion_points_description);
            mVerifyInternet.setText(R.string.redeem_verify_points_internet);
            mRedeemInformation.setText(R.string.redeem_redeemed_points_description);

            mPoints = getIntent().getIntExtra("points", 0);

            validatePointsRedeem();
        }
        else
        {
            // Unchecked cast; the list must be non-null because validateStampsRedeem and
            // markPromotionUsed iterate it.
            mCompletedPromotions = (List<CompletedPromotion>) getIntent().getSerializableExtra("completed_promotions");

            validateStampsRedeem();
        }
    }

    /**
     * The failure view's close button finishes at once, with no confirmation.
     */
    @OnClick(R.id.redeem_promotion_fail_close_button)
    public void failClosePressed()
    {
        finish();
    }

    @OnClick(R.id.redeem_promotion_close_button)
    public void closePressed()
    {
        // Goes through onBackPressed so the close button and the system back button share the
        // confirmation rule.
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Before success (still verifying or already failed) there is nothing to lose, so the
        // screen closes directly.
        if (mContentView.getVisibility() != View.VISIBLE)
        {
            finish();
            return;
        }

        // A dialog is already showing, so further presses are ignored.
        if (mCloseDialog != null)
        {
            return;
        }

        // Yes finishes the activity; Cancel clears the field so a later press can open a new
        // dialog.
        final DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    mCloseDialog = null;
                    break;
            }
        };

        mCloseDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.redeem_confirm_close_title)
                .setMessage(R.string.redeem_confirm_close_description)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
        // Clears the field on any dismissal, including ones that bypass the buttons, so the guard
        // above never stays stuck.
        mCloseDialog.setOnDismissListener(dialog -> mCloseDialog = null);
    }

    /**
     * Sends the stamps request {user_id, completed_promotion_keys} to redeemQueue/<key> and waits
     * on redeemQueueResult/<key>. The signed-in user is required, as getCurrentUser is used
     * without a null check.
     */
    private void validateStampsRedeem()
    {
        Timber.e("validate stamps redeem");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference queueRef = db("redeemQueue");
        // push().getKey() creates a unique key locally without writing anything; the same key ties
        // the request to its result node.
        String key = queueRef.push().getKey();

        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", user.getUid());

        HashMap<String, Object> completedPromotionKeys = new HashMap<>();
        // Keys become map entries set to true, so a duplicate completed promotion collapses into
        // one entry.
        for (CompletedPromotion cp : mCompletedPromotions)
        {
            completedPromotionKeys.put(cp.getKey(), true);
        }

        data.put("completed_promotion_keys", completedPromotionKeys);

        // The result listener is attached before the request is written, so a verdict written
        // quickly is still seen.
        final DatabaseReference resultRef = db("redeemQueueResult").child(key);
        ValueEventListener resultListener = mResultListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // The first callback for an absent node carries no "valid" child, so it is skipped
                // and the listener keeps waiting.
                if (dataSnapshot.exists() && dataSnapshot.hasChild("valid"))
                {
                    if (dataSnapshot.child("valid").getValue(Boolean.class))
                    {
                        markPromotionUsed();
                    }
                    else
                    {
                        // Unboxed straight to int, so a refusal is expected to carry an
                        // error_code.
                        int errorCode = dataSnapshot.child("error_code").getValue(Integer.class);
                        promotionFailError(errorCode);
                    }

                    // After one verdict the listener is removed and dropped from mDbListeners
                    // before the result node is deleted, so the deletion does not fire this
                    // listener again.
                    resultRef.removeEventListener(mResultListener);
                    mResultListener = null;
                    mDbListeners.remove(resultRef);

                    resultRef.setValue(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                // A cancelled listener, such as one refused read access, shows the generic error.
                promotionFailError(-1);
            }
        };

        resultRef.addValueEventListener(resultListener);
        mDbListeners.put(resultRef, resultListener);

        queueRef.child(key)
                .setValue(data, (databaseError, databaseReference) -> {
                    if (databaseError != null)
                    {
                        Timber.e("database error");
                        // No verdict will come for a request that was not written.
                        promotionFailError(-1);
                    }
                    else
                    {
                        Timber.e("no error");
                    }
                });

        Timber.e("set value");
    }

    /**
     * Same request and result pattern as the stamps path, using redeemPointsQueue and
     * redeemPointsResult and sending the points amount and promotion key instead of
     * completed-promotion keys.
     */
    private void validatePointsRedeem()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference queueRef = db("redeemPointsQueue");
        String key = queueRef.push().getKey();

        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", user.getUid());
        data.put("points", mPoints);
        data.put("promotion_id", mPromotion.getKey());

        final DatabaseReference resultRef = db("redeemPointsResult").child(key);
        ValueEventListener resultListener = mResultListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists() && dataSnapshot.hasChild("valid"))
                {
                    if (dataSnapshot.child("valid").getValue(Boolean.class))
                    {
                        markPointsUsed();
                    }
                    else
                    {
                        int errorCode = dataSnapshot.child("error_code").getValue(Integer.class);
                        promotionFailError(errorCode);
                    }

                    resultRef.removeEventListener(mResultListener);
                    mResultListener = null;
                    mDbListeners.remove(resultRef);

                    resultRef.setValue(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                promotionFailError(-1);
            }
        };

        resultRef.addValueEventListener(resultListener);
        mDbListeners.put(resultRef, resultListener);

        // Only a failed write needs handling here; success is reported through the result
        // listener.
        queueRef.child(key).setValue(data, (databaseError, databaseReference) -> {
            if (databaseError != null)
            {
                promotionFailError(-1);
            }
        });
    }

    /**
     * Builds one multi-path update that marks every completed promotion used under three trees:
     * userCompletedPromotions/<uid>/<cpKey>, userPlaceCompletedPromotions/<uid>/<placeId>/<cpKey>
     * and completedPromotions/<cpKey>. All paths go in a single updateChildren call, so they
     * succeed or fail together.
     */
    private void markPromotionUsed()
    {
        // has_used
        // used_date
        // filter/user_used .. userId|true
        // filter/user_place_used .. userId|placeId|true
        // filter/user_promotion_used .. userId|promotionId|true

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

        HashMap<String, Object> data = new HashMap<>();
        for (CompletedPromotion cp : mCompletedPromotions)
        {
            String path = "userCompletedPromotions/" + user.getUid() + "/" + cp.getKey() + "/";
            data.put(path + "has_used", true);
            // ServerValue.TIMESTAMP is replaced with the server's time when the write is applied.
            data.put(path + "used_date", ServerValue.TIMESTAMP);
            // Filter strings join ids with "|"; for example, user u1 at place p1 gives
            // "u1|p1|true", which supports equality queries on a single child.
            data.put(path + "filter/user_place_used", cp.getUserId() + "|" + cp.getPlaceId() + "|true");
            data.put(path + "filter/user_used", cp.getUserId() + "|true");
            data.put(path + "filter/user_promotion_used", cp.getUserId() + "|" + cp.getPromotionId() + "|true");

            path = "userPlaceCompletedPromotions/" + user.getUid() + "/" + mPromotion.getPlaceId() + "/" + cp.getKey() + "/";
            data.put(path + "has_used", true);
            data.put(path + "used_date", ServerValue.TIMESTAMP);
            data.put(path + "filter/user_place_used", cp.getUserId() + "|" + cp.getPlaceId() + "|true");
            data.put(path + "filter/user_used", cp.getUserId() + "|true");
            data.put(path + "filter/user_promotion_used", cp.getUserId() + "|" + cp.getPromotionId() + "|true");

            path = "completedPromotions/" + cp.getKey() + "/";
            data.put(path + "has_used", true);
            data.put(path + "used_date", ServerValue.TIMESTAMP);
            data.put(path + "filter/user_place_used", cp.getUserId() + "|" + cp.getPlaceId() + "|true");
            data.put(path + "filter/user_used", cp.getUserId() + "|true");
            data.put(path + "filter/user_promotion_used", cp.getUserId() + "|" + cp.getPromotionId() + "|true");
        }

        // Only a fully applied update shows the success screen; any error shows the generic
        // failure.
        rootRef.updateChildren(data, (databaseError, databaseReference) -> {
            if (databaseError == null)
            {
                showRedeemScreen();
            }
            else
            {
                promotionFailError(-1);
            }
        });
    }

    /**
     * Records a spend as a transaction with a negative amount (50 points gives -50), written under
     * userPlacePromotionTransactionsQueue/<uid>/<placeKey>/<promotionKey>/<txKey>. The key comes
     * from a push on transactions, but the record is written only under the queue path.
     */
    private void markPointsUsed()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        Transaction t = new Transaction();
        t.setKey(db("transactions").push().getKey());
        t.setDateAsNow();
        t.setPromotionId(mPromotion.getKey());
        t.setUserId(user.getUid());
        t.setAmount(-mPoints);
        t.setPlaceId(mPlace.getKey());
        t.setType("point");
        t.setAction("finished");

        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

        HashMap<String, Object> data = new HashMap<>();
        String path = "userPlacePromotionTransactionsQueue/" + user.getUid() + "/" + mPlace.getKey() + "/" + mPromotion.getKey();
        data.put(path + "/" + t.getKey(), t);

        rootRef.updateChildren(data, (databaseError, databaseReference) -> {
            if (databaseError == null)
            {
                showRedeemScreen();
            }
            else
            {
                promotionFailError(-1);
            }
        });
    }

    private void showRedeemScreen()
    {
        // Retrieve and cache the system's default "short" animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (mPromotion.getType().equals("points"))
        {
            mAmount.setText(getString(R.string.redeem_redeemed_points, mPoints));
        }
        else
        {
            // The stamps flow shows how many completed promotions were used; three gives "3x".
            mAmount.setText(String.format(Locale.getDefault(), "%dx", mCompletedPromotions.size()));
        }

        // Alpha is set to 0 before the view becomes visible so the fade starts from transparent
        // rather than flashing in.
        mContentView.setAlpha(0);
        mContentView.setVisibility(View.VISIBLE);
        mContentView.animate()
                .alpha(1)
                .setDuration(shortAnimTime)
                .setListener(null);

        // The loading view is set GONE only after its fade ends, so it fades out instead of
        // vanishing.
        mLoadingView.animate()
                .alpha(0)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });

        // The title blinks from opaque to transparent in 500 ms and back, repeating forever, for
        // one full cycle each second.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        mPromotionTitle.startAnimation(anim);
    }

    /**
     * Maps a backend error code to a message; -1 and every code not listed fall to the default
     * text. It then cross-fades from the loading view to the failure view, just as
     * showRedeemScreen does for success.
     */
    private void promotionFailError(int error_code)
    {
        switch (error_code)
        {
            case ERROR_CODE_COMPLETED_PROMOTIONS_NOT_EXIST:
                mFailedDescription.setText(R.string.redeem_fail_rewards_promotion_notfound);
                break;

            case ERROR_CODE_COMPLETED_PROMOTION_NOT_FOUND:
                mFailedDescription.setText(R.string.redeem_fail_rewards_not_found);
                break;

            case ERROR_CODE_COMPLETED_PROMOTION_USED:
                mFailedDescription.setText(R.string.redeem_fail_rewards_promotions_used);
                break;

            case ERROR_CODE_NOT_ENOUGH_POINTS:
                mFailedDescription.setText(R.string.redeem_fail_not_enough_points);
                break;

            default:
                mFailedDescription.setText("Unknown error...");
                break;
        }

        // Retrieve and cache the system's default "short" animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFailedHolder.setAlpha(0);
        mFailedHolder.setVisibility(View.VISIBLE);
        mFailedHolder.animate()
                .alpha(1)
                .setDuration(shortAnimTime)
                .setListener(null);

        mLoadingView.animate()
                .alpha(0)
                .setDuration(shortAnimTime)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void animate()
    {
        // The hue is a random whole degree from 0 to 360 inclusive, with saturation and lightness
        // fixed at 0.32, so every colour shares one muted tone.
        int color = ColorUtils.HSLToColor(new float[]{mRandom.nextInt(361), 0.32f, 0.32f});

        // Fades from the previous colour to the new one over 1000 ms, which matches the reschedule
        // delay, so each fade starts where the last one ended.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mCurrentColor, color);
        colorAnimation.setDuration(1000);
        colorAnimation.addUpdateListener(animator -> mBackground.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnimation.start();

        mCurrentColor = color;
        // Reposts itself on the background view, so the loop keeps going for as long as the view's
        // handler runs posted work.
        mBackground.postDelayed(this::animate, 1000);
    }
}
