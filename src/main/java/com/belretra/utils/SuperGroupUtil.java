/*
 * Runs one query on "places" for children whose "super" field equals true. It maps the first match
 * to a Place with FirebaseHelper.model and passes it to the OnSuperGroupReceived callback. The
 * listener is for a single value, so it detaches after the first result.
 */
package com.belretra.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.models.Place;

import org.draterix.utils.FirebaseHelper;

import java.util.Iterator;

public class SuperGroupUtil {

    public static void getSuperGroup(OnSuperGroupReceived listener) {
        FirebaseDatabase.getInstance().getReference()
                .child("places")
                .orderByChild("super")
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // With no match the callback is never called, and a cancelled query is not
                        // reported either, so the caller gets nothing in both cases.
                        if (!dataSnapshot.hasChildren()) return;
                        Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
                        // Only the first child in the query's order is used; any other places
                        // marked super are ignored.
                        DataSnapshot data = children.next();
                        Place place = FirebaseHelper.model(data, Place.class);
                        listener.handle(place);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public interface OnSuperGroupReceived {
        void handle(Place place);
    }

}
