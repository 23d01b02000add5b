/*
 * Keeps a live count, per place, of the current user's pending rewards. A FireArray built from the
 * user's pendingRewards node and the completedPromotions node reports added and removed entries.
 * Each entry is mapped to a CompletedPromotion, its place id is counted in a map, and the caller's
 * listener is told after each change. getPlaceCount reads that map, and cleanup delegates to the
 * array.
 */
package com.belretra.managers;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belretra.models.CompletedPromotion;

import java.util.HashMap;

import org.draterix.firebase.FireArray;
import org.draterix.firebase.IndexFireArray;
import org.draterix.utils.FirebaseHelper;

public class RewardManager {

    private FireArray fireArray;
    /**
     * Maps a place id to its reward count and changes only from the array's change callback;
     * places never seen are absent rather than zero.
     */
    private HashMap<String, Integer> placeRewardCount;

    public RewardManager(@NonNull final RewardChangeListener mListener) {
        // A user must be signed in, since its uid selects the pendingRewards child.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference pendingRewardsRef = database.getReference("pendingRewards").child(user.getUid());
        DatabaseReference completedPromotionsRef = database.getReference("completedPromotions");
        fireArray = new IndexFireArray(pendingRewardsRef, completedPromotionsRef);
        placeRewardCount = new HashMap<>();

        fireArray.setOnChangedListener(new FireArray.OnChangedListener() {
            @Override
            public void onDataChanged(boolean isEmpty, DataSnapshot rootSnapshot) {

            }

            // Only Added and Removed events change counts; other event types are ignored, and so
            // is any snapshot that maps to null.
            @Override
            public void onChanged(EventType eventType, int index, int oldIndex, DataSnapshot dataSnapshot) {
                if (dataSnapshot == null) return;
                CompletedPromotion completedPromotion = FirebaseHelper.model(dataSnapshot, CompletedPromotion.class);

                int count;
                if (eventType == EventType.Added) {
                    if (completedPromotion == null) return;
                    // Example: two Added entries for place P make its count 1 and then 2; a later
                    // Removed brings it back to 1.
                    count = placeRewardCount.containsKey(completedPromotion.getPlaceId()) ? placeRewardCount.get(completedPromotion.getPlaceId()) : 0;
                    count++;
                    placeRewardCount.put(completedPromotion.getPlaceId(), count);
                    mListener.onRewardCountChanged();
                }

                if (eventType == EventType.Removed) {
                    if (completedPromotion == null) return;
                    if (placeRewardCount.containsKey(completedPromotion.getPlaceId())) {
                        count = placeRewardCount.get(completedPromotion.getPlaceId());
                        // The decrement stops at 0. A Removed for a place not in the map leaves
                        // the map unchanged but still notifies the listener.
                        if (count > 0) count--;
                        placeRewardCount.put(completedPromotion.getPlaceId(), count);
                    }
                    mListener.onRewardCountChanged();
                }
            }
        });
    }

    /**
     * Returns 0 for places with no entry.
     */
    public int getPlaceCount(String placeId) {
        return placeRewardCount.containsKey(placeId) ? placeRewardCount.get(placeId) : 0;
    }

    /**
     * Delegates to FireArray.cleanup; no further counting happens through this manager's own code.
     */
    public void cleanup() {
        fireArray.cleanup();
    }

    public interface RewardChangeListener {
        void onRewardCountChanged();
    }
}
