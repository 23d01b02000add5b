/*
 * Keeps every child snapshot a query delivers plus a second list of those the filter accepts;
 * getItem and getCount expose only the accepted list. Child events update both lists and report
 * positions in the accepted list to the change listeners, while refilter rebuilds that list from
 * scratch for a new filter state. Source order is not kept, since newly accepted entries go to the
 * end of the accepted list.
 */
package org.draterix.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.belretra.interfaces.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterFireArray extends FireArray {
    private List<DataSnapshot> mSnapshots;
    private List<DataSnapshot> mFilteredSnapshots;
    private Filter<DataSnapshot> mFilter;

    public FilterFireArray(Query query, Filter<DataSnapshot> filter) {
        super(query);
        mFilter = filter;
        mSnapshots = new ArrayList<>();
        mFilteredSnapshots = new ArrayList<>();
    }

    @Override
    public DataSnapshot getItem(int index) {
        return mFilteredSnapshots.get(index);
    }

    /**
     * Call after the filter's criteria change; the -1 index goes with Invalidate, which
     * EpicFireAdapter turns into a full refresh.
     */
    public void refilter() {
        List<DataSnapshot> temp = new ArrayList<>();
        for (DataSnapshot ds : mSnapshots) {
            if (mFilter.accept(ds)) {
                temp.add(ds);
            }
        }
        mFilteredSnapshots = temp;
        notifyChangedListeners(OnChangedListener.EventType.Invalidate, -1);
    }

    /**
     * Linear search by key; -1 when absent.
     */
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
        mSnapshots.add(ds);
        if (mFilter.accept(ds)) {
            mFilteredSnapshots.add(ds);
            notifyChangedListeners(OnChangedListener.EventType.Added, mFilteredSnapshots.size() - 1, ds);
        }
    }

    @Override
    public void onChildChanged(DataSnapshot ds, String s) {
        // The full list keeps the entry's position; only the accepted list can gain or lose it.
        int index = getIndexForKey(mSnapshots, ds.getKey());
        mSnapshots.set(index, ds);
        int filteredIndex = getIndexForKey(mFilteredSnapshots, ds.getKey());
        if (filteredIndex > -1) {
            if (mFilter.accept(ds)) {
                mFilteredSnapshots.set(filteredIndex, ds);
                notifyChangedListeners(OnChangedListener.EventType.Changed, filteredIndex, ds);
            } else {
                mFilteredSnapshots.remove(filteredIndex);
                notifyChangedListeners(OnChangedListener.EventType.Removed, filteredIndex, ds);
            }
        } else if (mFilter.accept(ds)) {
            // An entry that newly passes is appended: with accepted [a, c], a changed b that now
            // passes gives [a, c, b].
            mFilteredSnapshots.add(ds);
            notifyChangedListeners(OnChangedListener.EventType.Added, mFilteredSnapshots.size() - 1, ds);
        }
    }

    /**
     * Moves are ignored, so both lists stay in arrival order.
     */
    @Override
    public void onChildMoved(DataSnapshot ds, String s) {}

    @Override
    public void onChildRemoved(DataSnapshot ds) {
        int index = getIndexForKey(mSnapshots, ds.getKey());
        mSnapshots.remove(index);
        int filteredIndex = getIndexForKey(mFilteredSnapshots, ds.getKey());
        // Only a removal from the visible list is reported.
        if (filteredIndex > -1) {
            mFilteredSnapshots.remove(filteredIndex);
            notifyChangedListeners(OnChangedListener.EventType.Removed, filteredIndex, ds);
        }
    }

    @Override
    public int getCount() {
        return mFilteredSnapshots.size();
    }
}
