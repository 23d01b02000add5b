// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An immutable copy of the data at a location (or of a query's matching children, in query order).
 * Data is a tree of LinkedHashMaps (children in order) and String/Long/Double/Boolean leaves.
 */
public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mData;

    DataSnapshot(DatabaseReference ref, Object data) {
        mRef = ref;
        mData = data;
    }

    public boolean exists() {
        return mData != null;
    }

    public DataSnapshot child(String path) {
        Object node = mData;
        for (String key : Repo.parse(path, false)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(mRef.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return mData instanceof Map && !((Map<?, ?>) mData).isEmpty();
    }

    public long getChildrenCount() {
        return mData instanceof Map ? ((Map<?, ?>) mData).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mData instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mData).entrySet()) {
                children.add(new DataSnapshot(mRef.childKey((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /** A fresh copy: Map, List (for 0..n keyed children), String, Long, Double, Boolean or null. */
    public Object getValue() {
        return Mapper.toRaw(mData);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(mData, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + mData + " }";
    }
}
