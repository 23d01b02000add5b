/*
 * Shows the signed-in user's profile screen. It binds the layout's views, picks a date pattern and
 * sets up the toolbar. Then, only when a Firebase user is signed in, it loads a locally stored QR
 * image and attaches four realtime database listeners. Each listener writes into its own view
 * whenever its data changes: the user record fills the personal fields, while transactions,
 * pending rewards and promotion stamps are reduced to counts. Every listener is stored in
 * mDbListeners together with the reference it watches, and the edit button opens
 * EditProfileActivity.
 */
package com.belretra;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.managers.CountryManager;
import com.belretra.models.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.draterix.utils.GlideApp;

public class ProfileActivity extends BaseActivity {
    /**
     * Each view field is null until ButterKnife.bind runs in onCreate, so nothing may touch these
     * views before that call.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.profile_qr_image)
    ImageView mQrImage;
    @BindView(R.id.profile_image)
    ImageView mProfileImage;
    @BindView(R.id.profile_name)
    TextView mName;
    @BindView(R.id.profile_email)
    TextView mEmail;
    @BindView(R.id.profile_gender)
    TextView mGender;
    @BindView(R.id.profile_license_plate)
    TextView mLicensePlate;
    @BindView(R.id.profile_country)
    TextView mCountry;
    @BindView(R.id.profile_transaction_count)
    TextView mTransactionCount;
    @BindView(R.id.profile_stamp_count)
    TextView mStampCount;
    @BindView(R.id.profile_reward_count)
    TextView mRewardCount;
    @BindView(R.id.profile_birthdate)
    TextView mBirthDate;
    @BindView(R.id.profile_regdate)
    TextView mRegisterDate;
    @BindView(R.id.profile_phone)
    TextView mPhoneNumber;

    /**
     * Set once in onCreate, before any listener is attached, so the user callback can always
     * format birth and registration dates with it.
     */
    private SimpleDateFormat mDateFormat;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding must follow setContentView because the lookups search the inflated layout;
        // setToolbar and every loader below rely on the bound fields.
        ButterKnife.bind(this);

        // Window.setStatusBarColor exists only from Lollipop (API 21), so older devices keep the
        // theme's status bar colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The pattern follows the device's 24-hour setting: when it is on, the day comes before
        // the month name, otherwise the month name comes first with a comma before the year; both
        // use the default locale's month names.
        if (DateFormat.is24HourFormat(this)) {
            mDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
        } else {
            mDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        }

        setToolbar();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is loaded and the views keep their layout text, but the
        // toolbar is already set, so Up still works.
        if (currentUser == null) {
            return;
        }
        String userId = currentUser.getUid();
        // The uid keys every load below: the QR file name, the users child, the transactions
        // filter, and the pendingRewards and userPromotionStampCount children.
        loadQrImage(userId);

        // Load user data
        loadUser(userId);

        // Load transactions
        populateTransactions(userId);

        // Load rewards
        populateRewards(userId);

        // Load stamps
        populateStamps(userId);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This is the Up arrow enabled in setToolbar; finishing returns to the activity below this
        // one in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadUser(final String userId) {
        // The country comes from CountryManager rather than the user record, so it is set once
        // here and is not refreshed by the listener.
        mCountry.setText(CountryManager.getUserCountry(this).getCountryName());

        // addValueEventListener fires once with the current data and again on every change, so the
        // fields refresh while the screen stays open.
        DatabaseReference userRef = db("users").child(userId);
        ValueEventListener userListener = userRef
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    // A missing user node returns early and leaves every field as it was.
                    if (!dataSnapshot.exists()) {
                        return;
                    }
                    User user = dataSnapshot.getValue(User.class);
                    if (user.getPhotoUrl() != null) {
                        GlideApp
                            .with(ProfileActivity.this)
                            .load(user.getPhotoUrl())
                            .centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(mProfileImage);
                    }

                    // Name, email and license plate treat an empty string as unknown, while gender
                    // and phone fall back to unknown only when null.
                    final String unknown = getString(R.string.profile_unknown);
                    mName.setText(user.getName() != null && !user.getName().isEmpty()
                        ? user.getName() : unknown);

                    mEmail.setText(user.getEmail() != null && !user.getEmail().isEmpty()
                        ? user.getEmail() : unknown);

                    mGender.setText(user.getGender() != null
                        ? user.getGender() : unknown);

                    // Birthdate and createdAt are epoch milliseconds: 0 or a negative value shows
                    // unknown, and any positive value is formatted with mDateFormat.
                    mBirthDate.setText(user.getBirthdate() > 0
                        ? mDateFormat.format(new Date(user.getBirthdate())) : unknown);

                    mRegisterDate.setText(user.getCreatedAt() > 0
                        ? mDateFormat.format(new Date(user.getCreatedAt())) : unknown);

                    mPhoneNumber.setText(user.getPhoneNumber() != null
                        ? user.getPhoneNumber() : unknown);

                    mLicensePlate.setText(user.getLicensePlate() != null && !user.getLicensePlate().isEmpty()
                        ? user.getLicensePlate() : unknown);
                }

                @Override
                public void onCancelled(final DatabaseError databaseError) {
                }
            });
        // The listener is stored under the reference it watches, so it can later be looked up by
        // that reference.
        mDbListeners.put(userRef, userListener);
    }

    @OnClick(R.id.profile_edit_button)
    public void editProfile() {
        Intent intent = new Intent(this, EditProfileActivity.class);
        startActivity(intent);
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_title);
    }

    private void populateTransactions(final String userId) {
        // Ordering by the user_id child is what allows equalTo to keep only the transactions whose
        // user_id matches this uid.
        Query myTransactionsQuery = db("transactions")
            .orderByChild("user_id")
            .equalTo(userId);

        // This counts only transactions whose amount is positive; a child with no amount yields a
        // null Integer and is not counted.
        ValueEventListener txListener = myTransactionsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // An empty result returns before setText, so the view keeps whatever count it
                // showed before.
                if (!dataSnapshot.exists() || !dataSnapshot.hasChildren()) {
                    return;
                }

                int transactionCount = 0;
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    // For example, amounts 10, 0 and -5 plus one child without an amount give a
                    // count of 1.
                    Integer amount = child.child("amount").getValue(Integer.class);
                    if (amount != null && amount > 0) {
                        transactionCount++;
                    }
                }

                mTransactionCount.setText(Integer.toString(transactionCount));
            }

            @Override
            public void onCancelled(@NonNull final DatabaseError databaseError) {
            }
        });

        // The key is getRef of the query, which is the whole transactions node and not the
        // filtered query itself.
        mDbListeners.put(myTransactionsQuery.getRef(), txListener);
    }

    private void populateStamps(final String userId) {
        DatabaseReference userStampsRef = db("userPromotionStampCount").child(userId);
        ValueEventListener stampsListener = userStampsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }

                int stamps = 0;
                // Each child holds one promotion's stamp count and the counts are summed; children
                // holding 2 and 5 give "7".
                for (DataSnapshot promotionNode : dataSnapshot.getChildren()) {
                    stamps += promotionNode.getValue(Integer.class);
                }

                mStampCount.setText(Integer.toString(stamps));
            }

            @Override
            public void onCancelled(@NonNull final DatabaseError databaseError) {
            }
        });
        mDbListeners.put(userStampsRef, stampsListener);
    }

    private void populateRewards(final String userId) {
        // Although typed as a Query, this is a plain child reference, so getRef below returns this
        // same user's path.
        Query rewardsQuery = db("pendingRewards")
            .child(userId);

        ValueEventListener rewardsListener = rewardsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    return;
                }
                // Rewards are counted by number of children, not by their values; getChildrenCount
                // returns a long that is narrowed to int, so three pending entries show "3".
                final int rewards = (int) dataSnapshot.getChildrenCount();
                mRewardCount.setText(Integer.toString(rewards));
            }

            @Override
            public void onCancelled(@NonNull final DatabaseError databaseError) {
            }
        });
        mDbListeners.put(rewardsQuery.getRef(), rewardsListener);
    }

    private void loadQrImage(final String userId) {
        // The image is read from the app's internal files directory under the name uid plus
        // ".png"; this method only displays that file and does not create it.
        File qrImage = new File(getFilesDir(), userId + ".png");

        GlideApp
            .with(this)
            .load(qrImage)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(mQrImage);
    }
}
