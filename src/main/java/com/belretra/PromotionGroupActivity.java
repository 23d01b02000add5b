/*
 * Shows one promotion of a place and the group the signed-in user shares it with, and lets the
 * user add, remove or leave members through request queues in the realtime database. Listeners
 * chain: a pointer at userGroups/<uid>/<promotion key> names a group id, a GroupListener on
 * groups/<id> rebuilds the member list, and one UserListener per member fills in that member's
 * row. Add, remove and leave each write a request under a fresh push key, then wait on a result
 * node with the same key while a progress dialog shows. mGroup and mIsOwner, set by the group
 * listener, gate leaving and member removal.
 */
package com.belretra;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.interfaces.OnUserActionListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.managers.PermissionManager;
import com.belretra.models.Group;
import com.belretra.models.GroupUser;
import com.belretra.models.Place;
import com.belretra.models.Promotion;
import com.belretra.models.User;
import com.belretra.viewholders.GroupUserViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.draterix.adapters.BasicAdapter;
import org.draterix.factories.ViewHolderFactory;
import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

import timber.log.Timber;

public class PromotionGroupActivity extends BaseActivity implements OnUserActionListener {
    /**
     * Request codes that route the QR scanner result and the camera permission answer back into
     * the add-user flow; they must differ from any other request code this activity uses.
     */
    private static final int SCAN_QR_CODE_REQUEST_CODE = 143;
    private static final int CAMERA_REQUEST_CODE = 92;

    /**
     * Values read from the error child of an addToGroupResult or removeFromGroupResult node; a
     * code not matched where it is read is shown as an unknown error.
     */
    private static final int TARGET_ALREADY_IN_GROUP = 20;
    private static final int FROM_TARGET_SAME = 22;
    private static final int TARGET_NOT_IN_GROUP = 110;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.group_promotion_description)
    TextView mPromotionDescription;
    @BindView(R.id.group_promotion_image)
    ImageView mPromotionImage;
    @BindView(R.id.group_promotion_stamp_count)
    TextView mStampCount;
    @BindView(R.id.group_promotion_price)
    TextView mPrice;

    @BindView(R.id.group_promotion_stamps_holder)
    View mGroupPromotionStampsHolder;

    @BindView(R.id.group_users)
    RecyclerView mUsersRecyclerView;

    /**
     * Holds GroupUser rows only, since getIndexForUserId casts every item to GroupUser.
     */
    private BasicAdapter<ViewTypeModel> mAdapter;
    private ProgressDialog mProgressDialog;
    private MenuItem mLeaveItem;

    private Place mPlace;
    private Promotion mPromotion;
    private Group mGroup;
    // the group the user's pointer names now; its listener is the one entry for it in mDbListeners
    private DatabaseReference mGroupRef;
    /**
     * Becomes true when a group snapshot lists the signed-in user as owner; it hides the leave
     * item and allows removing members by long press.
     */
    private boolean mIsOwner;

    // listeners on the group's users, kept apart from mDbListeners and reset whenever the group changes
    private Map<DatabaseReference, ValueEventListener> mUserListeners;

    /**
     * Reads the place and promotion from the intent extras, so both must be present. It fills the
     * static promotion views and then starts the group listener chain. mUserListeners is created
     * before getGroup because group snapshots add entries to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_group);
        ButterKnife.bind(this);

        mUserListeners = new HashMap<>();
        mPlace = (Place) getIntent().getSerializableExtra("place");
        mPromotion = (Promotion) getIntent().getSerializableExtra("promotion");

        setToolbar();
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BasicAdapter<>(this, new ViewHolderFactory<ViewTypeModel>() {
            @Override
            public BasicViewHolder<ViewTypeModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                return new GroupUserViewHolder(inflater, parent);
            }
        });
        mUsersRecyclerView.setAdapter(mAdapter);

        // set bold portion of description
        String text = getString(R.string.stamp_reward, mPromotion.getShortDescription());
        // The string is expected to hold one bracketed part. For "a [bc] d", start is 2 and ']' is
        // at 5, so end is 4. Once both brackets are removed the text is "a bc d", and the span
        // from 2 to 4 covers "bc". The minus one accounts for the '[' that sits before ']' and is
        // dropped.
        int start = text.indexOf('[');
        int end = text.indexOf(']') - 1;

        text = text.replace("[", "");
        text = text.replace("]", "");
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new StyleSpan(Typeface.BOLD), start, end, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        mPromotionDescription.setText(styledText);

        mStampCount.setText(getString(R.string.stamp_amount, mPromotion.getStamps()));
        mPrice.setText(mPromotion.getStampPerDescription());

        // Hiding the holder alone would keep its space, so its width and height are also set to
        // zero to collapse it.
        if (mPromotion.isPointsType()) { // hide the stamps holder completely for points
            mGroupPromotionStampsHolder.setVisibility(View.INVISIBLE);

            mGroupPromotionStampsHolder.getLayoutParams().width = 0;
            mGroupPromotionStampsHolder.getLayoutParams().height = 0;
        } else {
            mGroupPromotionStampsHolder.setVisibility(View.VISIBLE);
            mStampCount.setText(getString(R.string.stamp_amount, mPromotion.getStamps()));
        }

        // The feature cache time is the Glide signature, so a changed value makes Glide fetch the
        // image again instead of reusing its cached copy.
        StorageReference ref = ImageStorageManager.getStorageReference(
                "/places/" + mPromotion.getPlaceId() + "/promotions/" + mPromotion.getKey() + "/feature.png");

        GlideApp.with(this)
                .load(ref)
                .signature(new ObjectKey(mPromotion.getFeatureCacheTime()))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mPromotionImage);

        // load group for promotion
        getGroup();
    }

    /**
     * The scanner is started with return_result set and sends the scanned text back in the value
     * extra. Cancelled scans and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
                String value = data.getStringExtra("value");
                handleQrCodeScan(value);
            }
        }
    }

    /**
     * Once the camera permission is granted, the add flow starts again from its permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE && PermissionManager.hasGrantedPermissions(grantResults)) {
            addUserScanQr();
        }
    }

    /**
     * The menu can be created before the group snapshot arrives, so the leave item starts hidden
     * while mGroup is null, and GroupListener updates it later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_menu, menu);
        mLeaveItem = menu.findItem(R.id.group_leave);

        if (mGroup == null || mIsOwner) {
            mLeaveItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button returns true here. Add and leave do their work and then fall through to
        // the superclass call.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.group_add) {
            addUserScanQr();
        }

        // Leaving runs only after the user confirms with the positive button.
        if (item.getItemId() == R.id.group_leave) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        leaveGroup();
                        break;
                    // .. else do nothing
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.group_leave_group)
                    .setMessage(R.string.group_leave_question)
                    .setPositiveButton(android.R.string.yes, dialogClickListener)
                    .setNegativeButton(android.R.string.no, dialogClickListener).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Detaches the per-member listeners kept in mUserListeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        removeListeners();
    }

    /**
     * Bound to the add-user button and also called from the menu and after the camera permission
     * is granted. When the permission check returns false this method stops; a grant comes back
     * through onRequestPermissionsResult with CAMERA_REQUEST_CODE. An info dialog explains
     * scanning before the scanner opens.
     */
    @OnClick(R.id.group_add_user)
    public void addUserScanQr() {
        // check camera permissions
        if (!PermissionManager.hasRequiredPermissionsFor(this, new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE, R.string.qr_camera_permission)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.group_scan_info_title)
                .setMessage(R.string.group_scan_info_description)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    Intent intent = new Intent(this, QRScanActivity.class);
                    intent.putExtra("return_result", true);
                    startActivityForResult(intent, SCAN_QR_CODE_REQUEST_CODE);
                });
        builder.create().show();
    }

    private void setToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.group_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Without a signed-in user nothing is loaded and the list stays empty. Otherwise it listens on
     * the pointer node for this promotion, whose value is a group id, and on each change attaches
     * a GroupListener to that group. The pointer listener itself is stored in mDbListeners under
     * its reference.
     */
    private void getGroup() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }

        DatabaseReference ref = db("userGroups").child(firebaseUser.getUid()).child(mPromotion.getKey());
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot promotionAndGroupSnapshot) {
                // A changed or deleted pointer detaches the previous group's listener, so only the
                // group named now updates the screen.
                if (mGroupRef != null) {
                    mGroupRef.removeEventListener(mDbListeners.remove(mGroupRef));
                    mGroupRef = null;
                }
                // With no pointer, the user is in no group for this promotion, so after the old
                // group listener is detached nothing new is attached.
                if (!promotionAndGroupSnapshot.exists()) {
                    return;
                }

                String groupId = promotionAndGroupSnapshot.getValue(String.class);

                // Keeping the group reference in mGroupRef lets the next pointer change find and
                // remove exactly this listener.
                DatabaseReference ref = db("groups").child(groupId);
                ValueEventListener groupListener = ref.addValueEventListener(new GroupListener());
                mDbListeners.put(ref, groupListener);
                mGroupRef = ref;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
        mDbListeners.put(ref, listener);
    }

    /**
     * Only codes of the form user:<id> are accepted; for "user:abc" the id passed on is "abc". Any
     * other text shows the scan error dialog.
     */
    private void handleQrCodeScan(String value) {
        if (!value.startsWith("user:")) {
            dialog(R.string.group_scan_error_title, R.string.group_scan_error_description);
            return;
        }

        String userId = value.replace("user:", "");
        addUser(userId);
    }


    /**
     * Any dialog already showing is dismissed first, so mProgressDialog holds at most one. It is
     * indeterminate and not cancelable, so it stays until clearProgressDialog runs.
     */
    private void showProgressDialog(int message) {
        clearProgressDialog();
        mProgressDialog = ProgressDialog.show(this, getString(R.string.group_add_user_title), getString(message), true, false);
    }

    private void clearProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Sends an add request instead of writing to the group directly; the outcome arrives later at
     * addToGroupResult under the same key. A DatabaseException thrown while the request is built
     * or sent closes the progress dialog and is logged.
     */
    private void addUser(String userId) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }

        showProgressDialog(R.string.group_add_user_description);

        try {
            // push().getKey() creates a unique key on the device, which names both the request and
            // the result to wait for.
            String newQueueEntryId = db().child("addToGroupQueue").push().getKey();

            HashMap<String, Object> updates = new HashMap<>();
            String addToGroupQueuePath = "addToGroupQueue/" + newQueueEntryId + "/";

            updates.put(addToGroupQueuePath + "by_user_id", firebaseUser.getUid());
            updates.put(addToGroupQueuePath + "target_user_id", userId);
            updates.put(addToGroupQueuePath + "place_id", mPlace.getKey());
            updates.put(addToGroupQueuePath + "promotion_id", mPromotion.getKey());

            // One updateChildren call writes all four request fields together.
            db().updateChildren(updates);

            DatabaseReference addToGroupResultRef = db("addToGroupResult").child(newQueueEntryId);
            ValueEventListener groupResultListener = addToGroupResultRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot addToGroupResult) {
                    // Calls made before the result node exists are ignored, so the progress dialog
                    // stays up until the request has been processed.
                    if (!addToGroupResult.exists()) {
                        return;
                    }

                    // The result is needed only once, so the listener detaches itself and drops
                    // its entry from mDbListeners.
                    addToGroupResultRef.removeEventListener(this);
                    mDbListeners.remove(addToGroupResultRef);

                    // The error code is read only when success is false.
                    boolean success = addToGroupResult.child("success").getValue(boolean.class);
                    clearProgressDialog();

                    if (success) {
                        dialog(R.string.group_user_added, R.string.group_user_added_description);
                    } else {
                        try {
                            int errorCode = addToGroupResult.child("error").getValue(int.class);

                            // For example, error 22 shows the not-self message and error 20 the
                            // already-in-another-group message. A missing or non-numeric error
                            // ends in the catch and shows the unknown-error message.
                            switch (errorCode) {
                                case TARGET_ALREADY_IN_GROUP: dialog(R.string.group_add_user_fail, R.string.group_add_user_fail_other_group); break;
                                case FROM_TARGET_SAME: dialog(R.string.group_add_user_fail, R.string.group_add_user_fail_not_self); break;
                                default: dialog(R.string.group_add_user_fail, R.string.group_add_user_fail_unknown_error);
                            }
                        } catch (Throwable e) {
                            dialog(R.string.group_add_user_fail, R.string.group_add_user_fail_unknown_error);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) { }
            });
            mDbListeners.put(addToGroupResultRef, groupResultListener);
        } catch (DatabaseException e) {
            clearProgressDialog();
            Timber.e(e, "error when handling value from QR");
        }
    }

    /**
     * Linear search by user id that returns -1 when the id is absent or the adapter has no items.
     * UserListener uses it to decide between redrawing a row and adding one.
     */
    private int getIndexForUserId(String userId) {
        List<ViewTypeModel> users = mAdapter.getItems();

        for (int i = 0; users != null && i < users.size(); i++) {
            GroupUser user = (GroupUser) users.get(i);
            if (user.getUserId().equals(userId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Detaches each per-member listener, so members of an older group snapshot stop updating the
     * list.
     */
    private void removeListeners() {
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : mUserListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
    }

    /**
     * Handles each snapshot of the current group. It replaces mGroup, empties the list and
     * detaches the old member listeners, then attaches one UserListener per member. Rows appear
     * only as those member snapshots arrive.
     */
    private class GroupListener implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (!snapshot.exists()) {
                return;
            }

            mGroup = model(snapshot, Group.class);
            // The list is emptied on every group change, so no row is left from a previous
            // snapshot; each member's UserListener adds that member back.
            mAdapter.clearItems();

            removeListeners();

            // A group with no users leaves the list empty and the leave item unchanged.
            if (mGroup.getUsers() == null) {
                return;
            }

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // Each member is marked as self by comparing its id with the signed-in user's, which
            // onLongUserClickListener relies on.
            for (GroupUser groupUser : mGroup.getUsers().values()) {
                groupUser.setSelf(user.getUid().equals(groupUser.getUserId()));
                if (groupUser.isSelf() && groupUser.isOwner()) {
                    mIsOwner = true;
                }
                // Long presses on any member row are handed to this activity.
                groupUser.setListener(PromotionGroupActivity.this);

                DatabaseReference userRef = db("users").child(groupUser.getUserId());
                ValueEventListener userListener = userRef.addValueEventListener(new UserListener(groupUser));
                mUserListeners.put(userRef, userListener);
            }

            // mLeaveItem is null until the options menu exists. After that, the leave item shows
            // only for a member who is not the owner.
            if (mLeaveItem != null) {
                mLeaveItem.setVisible(!mIsOwner);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) { }
    }

    /**
     * Keeps one GroupUser and fills in its profile each time that user's node changes.
     */
    private class UserListener implements ValueEventListener {
        private GroupUser groupUser;

        UserListener(GroupUser groupUser) {
            this.groupUser = groupUser;
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (!snapshot.exists()) {
                return;
            }

            User user = model(snapshot, User.class);
            // The row is looked up by the key of the loaded user before the profile is attached.
            int index = getIndexForUserId(user.getKey());

            groupUser.setUser(user);

            // An existing row is redrawn in place. A new row goes at the end, except the owner's,
            // which goes at the top; other rows keep the order in which their snapshots arrived.
            if (index >= 0) {
                mAdapter.notifyItemChanged(index);
            } else {
                if (groupUser.isOwner()) { // insert owner first
                    mAdapter.addItem(0, groupUser);
                } else {
                    mAdapter.addItem(groupUser);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) { }
    }

    /**
     * Only an owner can remove members, and never themself; in any other case a long press does
     * nothing. The message uses the member's loaded name, which UserListener sets before the row
     * is added.
     */
    @Override
    public void onLongUserClickListener(GroupUser groupUser) {
        if (groupUser.isSelf() || !mIsOwner) {
            return;
        }

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    removeUser(groupUser.getUserId());
                    break;
                // .. else do nothing
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.group_remove_user)
                .setMessage(getString(R.string.group_remove_user_description, groupUser.getUser().getName()))
                .setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener).show();
    }

    /**
     * Works like addUser, but uses the remove queue and also sends the group id, so mGroup must
     * already be loaded. The progress dialog stays up until the result node appears.
     */
    private void removeUser(String userId) {
        showProgressDialog(R.string.group_removing_user);

        String newQueueEntryId = db().child("removeFromGroupQueue").push().getKey();

        HashMap<String, Object> updates = new HashMap<>();
        String removeFromGroupQueuePath = "removeFromGroupQueue/" + newQueueEntryId + "/";

        updates.put(removeFromGroupQueuePath + "target_user_id", userId);
        updates.put(removeFromGroupQueuePath + "place_id", mPlace.getKey());
        updates.put(removeFromGroupQueuePath + "promotion_id", mPromotion.getKey());
        updates.put(removeFromGroupQueuePath + "group_id", mGroup.getKey());

        db().updateChildren(updates);

        DatabaseReference removeFromGroupResultRef = db("removeFromGroupResult").child(newQueueEntryId);
        ValueEventListener groupResultListener = removeFromGroupResultRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot removeFromGroupResult) {
                if (!removeFromGroupResult.exists()) {
                    return;
                }

                removeFromGroupResultRef.removeEventListener(this);
                mDbListeners.remove(removeFromGroupResultRef);

                boolean success = removeFromGroupResult.child("success").getValue(boolean.class);
                clearProgressDialog();

                if (success) {
                    dialog(R.string.group_user_removed, R.string.group_user_removed_description);
                } else {
                    try {
                        int errorCode = removeFromGroupResult.child("error").getValue(int.class);

                        // Any other error code gets the unknown-error message.
                        if (errorCode == TARGET_NOT_IN_GROUP) {
                            dialog(R.string.group_remove_user_fail, R.string.group_remove_user_fail_not_in_group);
                        } else {
                            dialog(R.string.group_remove_user_fail, R.string.group_remove_user_fail_unknown_error);
                        }
                    } catch (Throwable e) {
                        Timber.e(e, "error while removing user");
                        dialog(R.string.group_remove_user_fail, R.string.group_remove_user_fail_unknown_error);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
        mDbListeners.put(removeFromGroupResultRef, groupResultListener);
    }

    /**
     * Shows a cancelable message dialog whose OK button only closes it.
     */
    private void dialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                });
        builder.create().show();
    }

    /**
     * Sends the same removal request as removeUser, with the signed-in user as target. Does
     * nothing before a group is loaded or when no user is signed in.
     */
    private void leaveGroup() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (mGroup == null || user == null) {
            return;
        }

        showProgressDialog(R.string.group_leaving);

        String newQueueEntryId = db().child("removeFromGroupQueue").push().getKey();

        HashMap<String, Object> updates = new HashMap<>();
        String removeFromGroupQueuePath = "removeFromGroupQueue/" + newQueueEntryId + "/";

        updates.put(removeFromGroupQueuePath + "target_user_id", user.getUid());
        updates.put(removeFromGroupQueuePath + "place_id", mPlace.getKey());
        updates.put(removeFromGroupQueuePath + "promotion_id", mPromotion.getKey());
        updates.put(removeFromGroupQueuePath + "group_id", mGroup.getKey());

        db().updateChildren(updates);

        DatabaseReference removeFromGroupResultRef = db("removeFromGroupResult").child(newQueueEntryId);
        ValueEventListener groupResultListener = removeFromGroupResultRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot removeFromGroupResult) {
                if (!removeFromGroupResult.exists()) {
                    return;
                }

                removeFromGroupResultRef.removeEventListener(this);
                mDbListeners.remove(removeFromGroupResultRef);

                boolean success = removeFromGroupResult.child("success").getValue(boolean.class);
                clearProgressDialog();

                // On success the activity closes, since the user no longer has this group to show.
                if (success) {
                    Toast.makeText(PromotionGroupActivity.this, R.string.group_left_successfully, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    try {
                        int errorCode = removeFromGroupResult.child("error").getValue(int.class);

                        if (errorCode == TARGET_NOT_IN_GROUP) {
                            dialog(R.string.group_leave_failed, R.string.group_leave_failed_not_in_group);
                        } else {
                            dialog(R.string.group_leave_failed, R.string.group_leave_failed_unknown_error);
                        }
                    } catch (Throwable e) {
                        Timber.e(e, "error while leaving group");
                        dialog(R.string.group_leave_failed, R.string.group_leave_failed_unknown_error);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
        mDbListeners.put(removeFromGroupResultRef, groupResultListener);
    }

}
