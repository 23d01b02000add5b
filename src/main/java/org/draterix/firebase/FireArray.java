package org.draterix.firebase;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The children of a query as an ordered list of snapshots, kept live. Each change is reported to
 * one OnChangedListener with the position it touched; every value event of the query is reported
 * as a whole. Subclasses override the child callbacks to keep their own lists.
 *
 * Listening starts in the constructor, so the database must deliver events after it returns (as
 * Firebase does): subclasses set up their fields after calling super.
 */
public class FireArray {
    private final Query mQuery;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private OnChangedListener mListener;

    private final ChildEventListener mChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot ds, String previousChildKey) {
            FireArray.this.onChildAdded(ds, previousChildKey);
        }

        @Override
        public void onChildChanged(DataSnapshot ds, String previousChildKey) {
            FireArray.this.onChildChanged(ds, previousChildKey);
        }

        @Override
        public void onChildRemoved(DataSnapshot ds) {
            FireArray.this.onChildRemoved(ds);
        }

        @Override
        public void onChildMoved(DataSnapshot ds, String previousChildKey) {
            FireArray.this.onChildMoved(ds, previousChildKey);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Timber.w("FireArray child listener cancelled: %s", error.getMessage());
        }
    };

    private final ValueEventListener mValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot ds) {
            // Sent after the child events of the same change, so the list is complete here.
            if (mListener != null) {
                mListener.onDataChanged(ds.exists(), ds);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Timber.w("FireArray value listener cancelled: %s", error.getMessage());
        }
    };

    public FireArray(Query query) {
        mQuery = query;
        mQuery.addChildEventListener(mChildListener);
        mQuery.addValueEventListener(mValueListener);
    }

    /**
     * Stops listening to the query; the items already held stay.
     */
    public void cleanup() {
        mQuery.removeEventListener(mChildListener);
        mQuery.removeEventListener(mValueListener);
    }

    public int getCount() {
        return mSnapshots.size();
    }

    public DataSnapshot getItem(int index) {
        return mSnapshots.get(index);
    }

    /**
     * Only one listener is kept: a later one replaces the earlier, and null stops the reports.
     */
    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    protected void notifyChangedListeners(OnChangedListener.EventType type, int index) {
        notifyChangedListeners(type, index, -1, null);
    }

    protected void notifyChangedListeners(OnChangedListener.EventType type, int index, DataSnapshot ds) {
        notifyChangedListeners(type, index, -1, ds);
    }

    protected void notifyChangedListeners(OnChangedListener.EventType type, int index, int oldIndex,
                                          DataSnapshot ds) {
        if (mListener != null) {
            mListener.onChanged(type, index, oldIndex, ds);
        }
    }

    public void onChildAdded(DataSnapshot ds, String previousChildKey) {
        int index = indexAfter(previousChildKey);
        mSnapshots.add(index, ds);
        notifyChangedListeners(OnChangedListener.EventType.Added, index, ds);
    }

    public void onChildChanged(DataSnapshot ds, String previousChildKey) {
        int index = getIndexForKey(ds.getKey());
        if (index == -1) {
            return;
        }
        mSnapshots.set(index, ds);
        notifyChangedListeners(OnChangedListener.EventType.Changed, index, ds);
    }

    public void onChildRemoved(DataSnapshot ds) {
        int index = getIndexForKey(ds.getKey());
        if (index == -1) {
            return;
        }
        // Removed after the item is gone, with its snapshot, so the listener can still tell which
        // one it was.
        DataSnapshot removed = mSnapshots.remove(index);
        notifyChangedListeners(OnChangedListener.EventType.Removed, index, removed);
    }

    public void onChildMoved(DataSnapshot ds, String previousChildKey) {
        int oldIndex = getIndexForKey(ds.getKey());
        if (oldIndex == -1) {
            return;
        }
        mSnapshots.remove(oldIndex);
        int index = indexAfter(previousChildKey);
        mSnapshots.add(index, ds);
        notifyChangedListeners(OnChangedListener.EventType.Moved, index, oldIndex, ds);
    }

    /**
     * Position right after the child named previousChildKey; a null key means the first position.
     */
    private int indexAfter(String previousChildKey) {
        if (previousChildKey == null) {
            return 0;
        }
        int previous = getIndexForKey(previousChildKey);
        return previous == -1 ? mSnapshots.size() : previous + 1;
    }

    private int getIndexForKey(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public interface OnChangedListener {
        enum EventType {Added, Changed, Removed, Moved, Invalidate}

        /**
         * index is the position after the change (for Removed, where the item was); oldIndex is
         * set only for Moved, -1 otherwise.
         */
        void onChanged(EventType type, int index, int oldIndex, DataSnapshot ds);

        /**
         * Every value event of the query: whether it has any child, and the whole snapshot.
         */
        void onDataChanged(boolean hasData, DataSnapshot ds);
    }
}
