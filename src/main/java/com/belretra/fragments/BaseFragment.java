/*
 * Gives fragments a root Firebase Realtime Database reference and two maps, one for value
 * listeners and one for child listeners, each keyed by the reference its listener is attached to.
 * onCreate sets these up, so they are null before it runs. onDestroy walks both maps, detaches
 * every listener and empties them.
 */
package com.belretra.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;

public class BaseFragment extends Fragment {
    protected DatabaseReference mDatabase;
    /**
     * There is one entry per reference. Putting a second listener for the same reference replaces
     * the first in the map, and only the stored listener is detached here.
     */
    protected HashMap<DatabaseReference, ValueEventListener> mDbListeners;
    protected HashMap<DatabaseReference, ChildEventListener> mDbChildListeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDbListeners = new HashMap<>();
        mDbChildListeners = new HashMap<>();
    }

    public <T extends FirebaseModel> T model(DataSnapshot dataSnapshot, Class<T> clazz) {
        return FirebaseHelper.model(dataSnapshot, clazz);
    }

    /**
     * getRef on the root reference returns a reference to that same root, so db() and mDatabase
     * point at one location.
     */
    public DatabaseReference db() {
        return mDatabase.getRef();
    }

    /**
     * Paths are relative to the root; for example, db("users") refers to /users, and a
     * slash-separated string reaches nested children.
     */
    public DatabaseReference db(String child) {
        return db().child(child);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeValueEventListeners();
        removeChildListeners();
    }

    protected void removeValueEventListeners() {
        for (Map.Entry<DatabaseReference, ValueEventListener> e : mDbListeners.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        // Clearing the map after the loop keeps a later call from detaching the same listeners
        // again.
        mDbListeners.clear();
    }

    protected void removeChildListeners() {
        for (Map.Entry<DatabaseReference, ChildEventListener> e : mDbChildListeners.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        mDbChildListeners.clear();
    }
}
