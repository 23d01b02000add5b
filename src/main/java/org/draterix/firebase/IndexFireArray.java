package org.draterix.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Joins an index with its data: each key under the index query names a child of data, which is
 * listened to on its own. Items are the data snapshots that exist, in the order of their keys in
 * the index. FilterIndexFireArray is the same join with a filter.
 */
public class IndexFireArray extends FireArray {
    private final DatabaseReference mData;
    /** Index keys in index order, whether their data has arrived or not. */
    private final List<String> mKeys = new ArrayList<>();
    /** Data snapshots that exist, by key. */
    private final Map<String, DataSnapshot> mValues = new HashMap<>();
    private final Map<String, DataListener> mListeners = new HashMap<>();

    public IndexFireArray(Query index, DatabaseReference data) {
        super(index);
        mData = data;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public DataSnapshot getItem(int index) {
        int position = 0;
        for (String key : mKeys) {
            DataSnapshot ds = mValues.get(key);
            if (ds != null) {
                if (position == index) {
                    return ds;
                }
                position++;
            }
        }
        throw new IndexOutOfBoundsException("Index " + index + ", count " + getCount());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (DataListener listener : mListeners.values()) {
            listener.mRef.removeEventListener(listener);
        }
        mListeners.clear();
    }

    @Override
    public void onChildAdded(DataSnapshot ds, String previousChildKey) {
        String key = ds.getKey();
        if (mKeys.contains(key)) {
            return;
        }
        mKeys.add(indexAfter(previousChildKey), key);
        // The item itself appears once its data arrives.
        DataListener listener = new DataListener(mData.child(key));
        mListeners.put(key, listener);
        listener.mRef.addValueEventListener(listener);
    }

    @Override
    public void onChildChanged(DataSnapshot ds, String previousChildKey) {
        // The index value does not matter, only its key.
    }

    @Override
    public void onChildMoved(DataSnapshot ds, String previousChildKey) {
        String key = ds.getKey();
        if (!mKeys.contains(key)) {
            return;
        }
        int oldIndex = positionOf(key);
        mKeys.remove(key);
        mKeys.add(indexAfter(previousChildKey), key);
        if (oldIndex > -1) {
            notifyChangedListeners(OnChangedListener.EventType.Moved, positionOf(key), oldIndex,
                    mValues.get(key));
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot ds) {
        String key = ds.getKey();
        DataListener listener = mListeners.remove(key);
        if (listener != null) {
            listener.mRef.removeEventListener(listener);
        }
        int index = positionOf(key);
        mKeys.remove(key);
        if (index > -1) {
            DataSnapshot removed = mValues.remove(key);
            notifyChangedListeners(OnChangedListener.EventType.Removed, index, removed);
        }
    }

    private int indexAfter(String previousChildKey) {
        if (previousChildKey == null) {
            return 0;
        }
        int previous = mKeys.indexOf(previousChildKey);
        return previous == -1 ? mKeys.size() : previous + 1;
    }

    /**
     * Item position of key, counting only keys whose data exists; -1 when its data is absent.
     */
    private int positionOf(String key) {
        if (!mValues.containsKey(key)) {
            return -1;
        }
        int position = 0;
        for (String k : mKeys) {
            if (k.equals(key)) {
                return position;
            }
            if (mValues.containsKey(k)) {
                position++;
            }
        }
        return -1;
    }

    private class DataListener implements ValueEventListener {
        // Kept so the listener is removed from the same reference it was added to.
        final DatabaseReference mRef;

        DataListener(DatabaseReference ref) {
            mRef = ref;
        }

        @Override
        public void onDataChange(DataSnapshot ds) {
            String key = ds.getKey();
            // A late event for a key already taken out of the index is ignored.
            if (!mKeys.contains(key)) {
                return;
            }
            int index = positionOf(key);
            if (ds.getValue() != null) {
                mValues.put(key, ds);
                if (index > -1) {
                    notifyChangedListeners(OnChangedListener.EventType.Changed, index, ds);
                } else {
                    notifyChangedListeners(OnChangedListener.EventType.Added, positionOf(key), ds);
                }
            } else if (index > -1) {
                // The data node was deleted while its key stays in the index.
                DataSnapshot removed = mValues.remove(key);
                notifyChangedListeners(OnChangedListener.EventType.Removed, index, removed);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Timber.w("IndexFireArray data listener cancelled: %s", error.getMessage());
        }
    }
}
