// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A location plus an optional orderByChild/equalTo filter. Queries are values: equal path and
 * filter mean equal queries, so they work as map keys as the app uses them.
 */
public class Query {
    final List<String> mPath;
    /** Child path to order by, split into segments; null orders by key. */
    final List<String> mOrderBy;
    final boolean mHasEqual;
    final Object mEqual;

    Query(List<String> path, List<String> orderBy, boolean hasEqual, Object equal) {
        mPath = path;
        mOrderBy = orderBy;
        mHasEqual = hasEqual;
        mEqual = equal;
    }

    public Query orderByChild(String path) {
        return new Query(mPath, Repo.parse(path, false), false, null);
    }

    public Query equalTo(String value) {
        return new Query(mPath, mOrderBy, true, value);
    }

    public Query equalTo(double value) {
        return new Query(mPath, mOrderBy, true, value);
    }

    public Query equalTo(boolean value) {
        return new Query(mPath, mOrderBy, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(mPath);
    }

    /** Everything is already local. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.removeListener(this, listener);
    }

    boolean isPlainLocation() {
        return mOrderBy == null && !mHasEqual;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Query q = (Query) o;
        return mPath.equals(q.mPath) && Objects.equals(mOrderBy, q.mOrderBy)
                && mHasEqual == q.mHasEqual && Objects.equals(mEqual, q.mEqual);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{mPath, mOrderBy, mHasEqual, mEqual});
    }
}
