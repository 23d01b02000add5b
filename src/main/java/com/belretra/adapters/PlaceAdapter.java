/*
 * Shows places from a Firebase-backed array in a RecyclerView, optionally preceded by an intro
 * message row. Whether that row is shown is decided once in the constructor, and every positional
 * method shifts by one when it is. getItemCount adds the row and change events are renumbered
 * before notifying. getItem, getItemId and getItemViewType treat position 0 as the intro, and the
 * count given to the item count listener leaves it out.
 */
package com.belretra.adapters;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.firebase.database.DataSnapshot;
import com.belretra.R;
import com.belretra.managers.SettingsManager;
import com.belretra.models.InfoMessage;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FireArray;
import org.draterix.models.FirebaseModel;

public class PlaceAdapter extends EpicFireAdapter {

    /**
     * View type returned for the intro row so it can be told apart from place rows, which all use
     * type 0.
     */
    public static final int INFO_MESSAGE_VIEWTYPE = 39;

    private Context mContext;

    private boolean mShowInfoMessage;

    private InfoMessage mInfoMessage;

    public PlaceAdapter(Context context, FireArray array, FirebaseViewHolderFactory factory) {
        super(context, array, factory);
        // Both the show_places_intro preference (true when unset) and the blue info message
        // setting must be on; the value is fixed for this adapter's lifetime.
        mShowInfoMessage
                = (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("show_places_intro", true)
                        && SettingsManager.showBlueInfoMessages(context));
        mContext = context;
        mInfoMessage = new InfoMessage();
        mInfoMessage.setText(context.getString(R.string.place_intro_message));
        // Bottom padding is read from a dimension resource as whole pixels.
        mInfoMessage.setPaddingBottom(
                mContext.getResources().getDimensionPixelSize(R.dimen.wallet_message_padding));
    }

    @Override
    public int getItemCount() {
        return  mArray.getCount() + (mShowInfoMessage ? 1 : 0);
    }

    @Override
    public void setOnChangedListener() {
        mArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onChanged(EventType type, int index, int oldIndex, DataSnapshot snapshot){
                if (mShowInfoMessage) {
                    // With the intro shown, array index 0 is adapter position 1, so every
                    // notification moves down one row.
                    index++;
                    oldIndex++;
                }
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
                    // The count reported excludes the intro row, and only while it is shown.
                    int itemCount = getItemCount();
                    // For example, 4 places with the intro shown give getItemCount 5 and report 4;
                    // the zero branch is reached only when the intro is hidden and the array is
                    // empty.
                    if (itemCount == 0)
                        mItemCountListener.onItemCountChanged(0);
                    else
                        mItemCountListener.onItemCountChanged(itemCount - (mShowInfoMessage ? 1 : 0));
                }
            }

            @Override
            public void onDataChanged(boolean empty, DataSnapshot snapshot) {
                // Whole-data changes are forwarded to the enclosing adapter's onDataChanged.
                PlaceAdapter.this.onDataChanged(empty, snapshot);
            }
        });
    }

    @Override
    public FirebaseModel getItem(int position) {
        if (position == 0 && mShowInfoMessage)
            return mInfoMessage;
        return mShowInfoMessage ?
                mFactory.getModel(mArray.getItem(position - 1)) :
                mFactory.getModel(mArray.getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The intro row always has id 0; place rows use the hash of their snapshot key.
        if (position == 0 && mShowInfoMessage)
            return 0;
        return mShowInfoMessage ?
                mArray.getItem(position - 1).getKey().hashCode() :
                mArray.getItem(position).getKey().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mShowInfoMessage)
            return INFO_MESSAGE_VIEWTYPE;
        return 0;
    }
}
