/*
 * Feeds a RecyclerView from a FireArray of wallet items while reserving position 0 for a
 * SuperGroup header, so array indices are shifted by one in counts, ids, lookups and change
 * notifications. Realtime-database listeners for the user's card record, the place flagged as
 * super and then the user's points for that place each write into the shared header and refresh
 * position 0. When the array reports its data, the header gets a clickable empty-wallet message or
 * has its text cleared. cleanup detaches the listeners.
 */
package com.belretra.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.R;
import com.belretra.interfaces.ITabManager;
import com.belretra.models.Place;
import com.belretra.models.SuperGroup;
import com.belretra.models.UserCard;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;

/**
 * Shows a super group placeholder at position zero, followed by the wallet items.
 */
public class WalletAdapter extends EpicFireAdapter {

    /**
     * ItemOffsetDecoration gives views of this type no offset.
     */
    public static final int INFO_MESSAGE_VIEWTYPE = 39;

    /**
     * Header model at position 0; the array callbacks and every database listener update one of
     * its fields and then call notifyItemChanged(0).
     */
    private SuperGroup mSuperGroup;

    private Context mContext;
    private ITabManager mTabManager;
    /**
     * False until the first onDataChanged callback; it decides whether position 0 is reported as
     * inserted or changed, and lets an empty list show the header.
     */
    private boolean mFetchedData;

    /**
     * Query and listener pairs are kept so cleanup can detach them; the group pair stays null
     * until a super place has been found.
     */
    private ValueEventListener mGroupListener;
    private Query mGroupQuery;
    private ValueEventListener mSuperGroupListener;
    private Query mSuperGroupQuery;
    private ValueEventListener mUserCardListener;
    private Query mUserCardQuery;

    public WalletAdapter(Context context,
                         ITabManager tabManager,
                         FireArray array,
                         FirebaseViewHolderFactory factory) {
        super(context, array, factory);
        mContext = context;
        // Place-holder is at position zero, real content begins at 1
        mSuperGroup = new SuperGroup();
        // Both listeners start at once and call getUid on the current FirebaseAuth user, so a
        // signed-in user is required here.
        fetchUser();
        fetchSuperGroup();
        mTabManager = tabManager;
    }

    @Override
    public int getItemCount() {
        // Example: 3 wallet items give 4 positions, header plus items; with no items the count is
        // 0 before the first fetch and 1 after it.
        if (mArray.getCount() > 0) {
            // Add one for our placeholder
            return mArray.getCount() + 1;
        } else {
            // Without items, show only the placeholder once data has been fetched
            return mFetchedData ? 1 : 0;
        }
    }

    @Override
    public void setOnChangedListener() {
        mArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot) {
                // Array indices map to adapter positions one higher because the header holds 0; an
                // item added at array index 0 is inserted at position 1.
                index++;
                oldIndex++;
                switch (type) {
                    case Added:
                        notifyItemInserted(index);
                        break;
                    case Changed:
                        notifyItemChanged(index);
                        break;
                    case Removed:
                        notifyItemRemoved(index);
                        break;
                    case Moved:
                        notifyItemMoved(oldIndex, index);
                        break;
                    case Invalidate:
                        notifyDataSetChanged();
                        break;
                    default:
                        throw new IllegalStateException("Incomplete case statement");
                }
                if (mItemCountListener != null) {
                    // Don't count placeholder
                    int count = getItemCount();
                    if (count == 0) {
                        mItemCountListener.onItemCountChanged(0);
                    } else {
                        mItemCountListener.onItemCountChanged(count - 1);
                    }
                }
            }

            @Override
            public void onDataChanged(boolean hasItems, DataSnapshot snapshot) {
                WalletAdapter.this.onDataChanged(hasItems, snapshot);
                if (!hasItems) {
                    // Set up placeholder as super group message
                    String text = mContext.getString(R.string.wallet_empty_placeholder);
                    // The string resource must mark the clickable part with one '[' before one
                    // ']'. Removing '[' shifts later characters left by one, hence the -1: for
                    // "ab[cd]e", '[' is 2 and ']' is 5, so in "abcde" the span runs from 2 up to
                    // 4, covering "cd".
                    int startInclusive = text.indexOf('[');
                    int endExclusive = text.indexOf(']') - 1;
                    text = text.replace("[", "").replace("]", "");

                    SpannableString placeholderText = new SpannableString(text);
                    placeholderText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Tab index 2 is the Places tab of MainActivity's bottom bar.
                            mTabManager.switchTab(2);
                        }
                    }, startInclusive, endExclusive, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    mSuperGroup.setText(placeholderText);

                    // Before the first fetch an empty list counted 0 positions, so position 0 is
                    // announced as inserted; afterwards it already exists and is only changed.
                    if (!mFetchedData) {
                        notifyItemInserted(0);
                    } else {
                        notifyItemChanged(0);
                    }
                } else {
                    mSuperGroup.setText(null);
                    if (!mFetchedData) {
                        notifyItemInserted(0);
                    } else {
                        notifyItemChanged(0);
                    }
                }

                mFetchedData = true;
            }
        });
    }

    @Override
    public FirebaseModel getItem(int position) {
        // Position 1 reads array index 0, and so on.
        if (position == 0) {
            return mSuperGroup;
        } else {
            return mFactory.getModel(mArray.getItem(position - 1));
        }
    }

    @Override
    public long getItemId(int position) {
        // The header's id is fixed at 0; other ids come from the item's database key, so an item
        // keeps its id when its position changes.
        if (position == 0) {
            return 0;
        } else {
            return mArray.getItem(position - 1).getKey().hashCode();
        }
    }

    @Override
    public void cleanup() {
        // Always call super First!
        super.cleanup();
        // Each pair is checked because the group query is only created once a super place arrives.
        if (mGroupQuery != null && mGroupListener != null) {
            mGroupQuery.removeEventListener(mGroupListener);
        }
        if (mSuperGroupQuery != null && mSuperGroupListener != null) {
            mSuperGroupQuery.removeEventListener(mSuperGroupListener);
        }
        if (mUserCardQuery != null && mUserCardListener != null) {
            mUserCardQuery.removeEventListener(mUserCardListener);
        }
    }

    private void fetchSuperGroup() {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final FirebaseUser authenticatedUser = FirebaseAuth.getInstance().getCurrentUser();

        mSuperGroupQuery = database.getReference()
                .child("places")
                .orderByChild("super")
                .equalTo(true);

        mSuperGroupListener = mSuperGroupQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If several places are flagged super, only the first child is used.
                if (dataSnapshot.hasChildren()) {
                    // Fetch super group, and fetch user points for super group
                    final Place superGroup = FirebaseHelper.model(
                            dataSnapshot.getChildren().iterator().next(),
                            Place.class
                    );

                    mSuperGroup.setPlace(superGroup);
                    notifyItemChanged(0);

                    // The points listener is attached once, for the first super place seen; later
                    // updates of that place refresh the header but keep this listener on the
                    // original key.
                    if (mGroupQuery == null) {
                        mGroupQuery = database.getReference().child("userGroupPoints")
                                .child(authenticatedUser.getUid())
                                .child(superGroup.getKey());
                        mGroupListener = mGroupQuery.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing points node leaves the header's previous points as
                                // they were.
                                if (dataSnapshot.exists()) {
                                    int points = dataSnapshot.getValue(Integer.class);
                                    mSuperGroup.setPoints(points);
                                    notifyItemChanged(0);
                                }
                            }


                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void fetchUser() {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final FirebaseUser authenticatedUser = FirebaseAuth.getInstance().getCurrentUser();

        mUserCardQuery = database.getReference().child("userCards").child(authenticatedUser.getUid());
        mUserCardListener = mUserCardQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    UserCard userCard = FirebaseHelper.model(snapshot, UserCard.class);
                    // A null card state becomes "" so the comparisons cannot throw; "" or any
                    // other state sets the flag true, while "no_card" or "selected" set it false.
                    String cardState = "";
                    if (userCard.getCardState() != null) {
                        cardState = userCard.getCardState();
                    }
                    boolean showAddCard = !cardState.equals("no_card")
                            && !cardState.equals("selected");

                    mSuperGroup.setShowAddCard(showAddCard);
                    mSuperGroup.setCardNumber(userCard.getCardNumber());
                    notifyItemChanged(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // ItemOffsetDecoration matches 3333333 to give the header no spacing; all wallet items
        // share type 0.
        if (position == 0) {
            // Super group placeholder
            return 3333333;
        } else {
            return 0;
        }
    }
}
