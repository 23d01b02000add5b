/*
 * Tracks whether the signed-in Firebase user belongs to a group for one promotion. The constructor
 * seeds the state from a JSON object stored under "key_groups" in the default SharedPreferences,
 * which maps promotion keys to group keys. listenGroup then subscribes to
 * userGroups/<uid>/<promotionId> in the Realtime Database. Each change there overwrites inGroup
 * and groupKey and reports them to the GroupListener. cleanup removes that subscription, so it
 * must come after listenGroup.
 */
package com.belretra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belretra.interfaces.GroupListener;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GroupManager {

    private String promotionId;
    private GroupListener groupListener;
    private SharedPreferences preferences;
    private DatabaseReference groupRef;
    private ValueEventListener listener;
    /**
     * Stays false when the preferences hold no groups string, when the JSON fails to parse, or
     * when this promotion has no entry.
     */
    private boolean inGroup;
    private String groupKey;

    public GroupManager(Context context, String promotionKey, GroupListener listener) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String groupsString = preferences.getString("key_groups", null);
        if (groupsString != null) {
            try {
                JSONObject groupsJson = new JSONObject(groupsString);
                // The null fallback makes an absent promotion key yield null, which sets inGroup
                // to false.
                groupKey = groupsJson.optString(promotionKey, null);
                inGroup = groupKey != null;
            } catch (JSONException e) {
                Timber.e(e, "error while parsing json.");
            }
        }
        this.promotionId = promotionKey;
        this.groupListener = listener;
    }

    public void listenGroup() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getCurrentUser returns null when no one is signed in, so this needs a signed-in user.
        groupRef = FirebaseDatabase.getInstance().getReference()
                .child("userGroups")
                .child(user.getUid())
                .child(promotionId);
        // addValueEventListener returns the listener it was given; keeping it lets cleanup detach
        // the exact instance. The callback fires once with the current value and then on every
        // change.
        listener = groupRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A node that was removed or never written arrives as a non-existent snapshot,
                // which clears both the stored key and the flag.
                if (!dataSnapshot.exists()) {
                    groupKey = null;
                    inGroup = false;
                    groupListener.inGroup(false, null);
                } else {
                    groupKey = dataSnapshot.getValue(String.class);
                    inGroup = true;
                    groupListener.inGroup(true, groupKey);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public boolean inGroup() {
        return inGroup;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void cleanup() {
        // Relies on listenGroup having run first, since groupRef and listener are only set there.
        groupRef.removeEventListener(listener);
    }

}
