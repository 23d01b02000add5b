/*
 * Watches the signed-in user's place keys under userPlaces. For each place added, it attaches a
 * value listener to the promotions whose place_id matches that key, and it detaches that listener
 * when the place is removed. Both maps record every registered listener by its reference or query,
 * so that cleanup can detach all of them. Until cleanup runs, all of these listeners stay
 * attached.
 */
package com.belretra.managers;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class PromotionManager {

    /**
     * Holds the one userPlaces listener keyed by its reference.
     */
    private HashMap<DatabaseReference, ChildEventListener> childEventListeners;
    /**
     * Holds one promotions listener per place, keyed by the query it was attached to.
     */
    private HashMap<Query, ValueEventListener> valueEventListeners;
    private FirebaseDatabase database;

    public PromotionManager() {
        childEventListeners = new HashMap<>();
        valueEventListeners = new HashMap<>();
        database = FirebaseDatabase.getInstance();

        // Requires a signed-in user, because a null current user makes getUid throw.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DatabaseReference userPlacesReference = database.getReference("userPlaces").child(user.getUid());
        ChildEventListener placesEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The place's key from userPlaces is matched against each promotion's place_id
                // child.
                Query promotionQuery = database.getReference("promotions").orderByChild("place_id").equalTo(dataSnapshot.getKey());
                ValueEventListener eventListener = promotionQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot promotionsSnapshot) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // A second add with an equal query would overwrite the entry, leaving the earlier
                // listener attached but no longer in the map.
                valueEventListeners.put(promotionQuery, eventListener);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Builds a fresh query from the removed key to find the stored listener, so it
                // must be built exactly as in onChildAdded.
                Query promotionQuery = database.getReference("promotions").orderByChild("place_id").equalTo(dataSnapshot.getKey());
                if (valueEventListeners.containsKey(promotionQuery)) {
                    promotionQuery.removeEventListener(valueEventListeners.get(promotionQuery));
                    valueEventListeners.remove(promotionQuery);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        ChildEventListener childEventListener = userPlacesReference.addChildEventListener(placesEventListener);
        childEventListeners.put(userPlacesReference, childEventListener);
    }

    /**
     * Detaches the promotions listeners first, then the userPlaces listener. Clearing both maps
     * makes a second call do nothing.
     */
    public void cleanup() {
        for (Map.Entry<Query, ValueEventListener> entry : valueEventListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        for (Map.Entry<DatabaseReference, ChildEventListener> entry : childEventListeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        valueEventListeners.clear();
        childEventListeners.clear();
    }
}
