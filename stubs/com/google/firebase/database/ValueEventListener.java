// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
