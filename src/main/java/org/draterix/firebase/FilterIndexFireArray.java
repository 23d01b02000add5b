/*
 * Joins two database locations: the query given to the parent lists keys, and for each key a value
 * listener on the child of the data query with that key supplies the real snapshot. Data snapshots
 * that arrive go into a full list and, when the filter accepts them, into the visible list that
 * getItem and getCount expose. Rows appear only once their data arrives, in arrival order rather
 * than index order. cleanup must run to detach the per-key value listeners along with the parent's
 * own.
 */
package org.draterix.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretra.interfaces.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterIndexFireArray extends FireArray {
    private List<DataSnapshot> mDataSnapshots;
    private List<DataSnapshot> mFilteredDataSnapshot;
    /**
     * Each child reference mapped to its listener so it can be detached later; removal looks it up
     * with a freshly built reference for the same path.
     */
    private Map<Query, ValueEventListener> mRefs;
    private Filter<DataSnapshot> mFilter;
    private Query mDataQuery;

    public FilterIndexFireArray(Query index, Query data, Filter<DataSnapshot> filter) {
        super(index);
        mFilter = filter;
        mRefs = new HashMap<>();
        mDataQuery = data;
        mDataSnapshots = new ArrayList<>();
        mFilteredDataSnapshot = new ArrayList<>();
    }

    @Override
    public DataSnapshot getItem(int index) {
        return mFilteredDataSnapshot.get(index);
    }

    @Override
    public int getCount() {
        return mFilteredDataSnapshot.size();
    }

    /**
     * Rebuilds the visible list for the current filter from all data snapshots and signals a full
     * refresh.
     */
    public void refilter() {
        List<DataSnapshot> temp = new ArrayList<>();
        for (DataSnapshot ds : mDataSnapshots) {
            if (mFilter.accept(ds)) {
                temp.add(ds);
            }
        }
        mFilteredDataSnapshot = temp;
        notifyChangedListeners(OnChangedListener.EventType.Invalidate, -1);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Keys are copied first because entries are removed from the map inside the loop.
        Set<Query> keys = new HashSet<Query>(mRefs.keySet());
        for (Query ref : keys) {
            ValueEventListener listener = mRefs.remove(ref);
            ref.removeEventListener(listener);
        }
    }

    private int getIndexForKey(List<DataSnapshot> snapshots, String key) {
        int index = 0;
        for (DataSnapshot snapshot : snapshots) {
            if (snapshot.getKey().equals(key)) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    @Override
    public void onChildAdded(DataSnapshot ds, String s) {
        // No row is added here; DataRefListener adds the row once the child's value arrives and
        // updates it on each later change.
        Query ref = mDataQuery.getRef().child(ds.getKey());
        mRefs.put(ref, ref.addValueEventListener(new DataRefListener()));
    }

    /**
     * Index changes and moves are ignored; only additions and removals of keys matter.
     */
    @Override
    public void onChildChanged(DataSnapshot ds, String s) {}

    @Override
    public void onChildMoved(DataSnapshot ds, String s) {}

    @Override
    public void onChildRemoved(DataSnapshot ds) {
        String key = ds.getKey();
        // Its data listener goes too; else a later change of the data adds the key back.
        Query ref = mDataQuery.getRef().child(key);
        ValueEventListener listener = mRefs.remove(ref);
        if (listener != null) {
            ref.removeEventListener(listener);
        }
        // Both lookups come before any removal; the data may never have arrived, so either index
        // can be -1.
        int dataIndex = getIndexForKey(mDataSnapshots, key);
        int filteredIndex = getIndexForKey(mFilteredDataSnapshot, key);
        if (dataIndex > -1) {
            mDataSnapshots.remove(dataIndex);
        }
        if (filteredIndex > -1) {
            mFilteredDataSnapshot.remove(filteredIndex);
            notifyChangedListeners(OnChangedListener.EventType.Removed, filteredIndex);
        }
    }

    private class DataRefListener implements ValueEventListener {
        @Override
        public void onDataChange(DataSnapshot ds) {
            String key = ds.getKey();
            // A key already in the full list is updated, or dropped when its value is now null; an
            // unknown key is added only when it has a value.
            int index = getIndexForKey(mDataSnapshots, key);
            if (index > -1) {
                int filteredIndex = getIndexForKey(mFilteredDataSnapshot, key);
                if (ds.getValue() != null) {
                    mDataSnapshots.set(index, ds);
                    // Previously rejected data that now passes is appended at the end of the
                    // visible list.
                    if (filteredIndex == -1) {
                        if (mFilter.accept(ds)) {
                            mFilteredDataSnapshot.add(ds);
                            notifyChangedListeners(OnChangedListener.EventType.Added, mFilteredDataSnapshot.size() - 1);
                        }
                    } else {
                        if (mFilter.accept(ds)) {
                            mFilteredDataSnapshot.set(filteredIndex, ds);
                            notifyChangedListeners(OnChangedListener.EventType.Changed, filteredIndex);
                        } else {
                            mFilteredDataSnapshot.remove(filteredIndex);
                            notifyChangedListeners(OnChangedListener.EventType.Removed, filteredIndex);
                        }
                    }
                } else {
                    // A null value means the data node was deleted while its key is still indexed.
                    mDataSnapshots.remove(index);
                    if (filteredIndex > -1) {
                        mFilteredDataSnapshot.remove(filteredIndex);
                        notifyChangedListeners(OnChangedListener.EventType.Removed, filteredIndex);
                    }
                }
            } else {
                if (ds.getValue() != null) {
                    mDataSnapshots.add(ds);
                    if (mFilter.accept(ds)) {
                        mFilteredDataSnapshot.add(ds);
                        notifyChangedListeners(OnChangedListener.EventType.Added, mFilteredDataSnapshot.size() - 1);
                    }
                }
            }
        }

        /**
         * Errors are ignored; the row stays as last received.
         */
        @Override
        public void onCancelled(DatabaseError de) {}
    }
}
