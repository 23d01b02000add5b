/*
 * Computes a user's stamp total for a promotion by combining two reads. One covers transactions
 * already in the shared transactions node, selected by group id or by promotion and user. The
 * other covers entries still waiting in the user's queue for that place. The reads run one after
 * the other, each producing a map from transaction key to amount, and fetchStampCount sums them
 * while counting a key found in both only once. Read errors yield empty maps, so a failed source
 * contributes nothing.
 */
package com.belretra.managers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class StampAmountManager {

    /**
     * Fetch current stamp count of given promotion. Counts unconfirmed stamps too.
     * @param promotionId id of the promotion
     * @param userId id of the user
     * @param listener listener that receives the stamp count
     */
    public static void fetchStampCount(final String placeId, final String promotionId,
                                       final String userId, final String groupId,
                                       final StampCountListener listener) {
        // The queue read starts only after the live result arrives, so the final callback fires
        // with both maps available.
        fetchCurrentStampCountLive(promotionId, userId, groupId, transactionsLive ->
                fetchCurrentStampCountQueue(placeId, promotionId, userId, transactionsQueue -> {
                    // Keys are compared because a queued transaction can also appear among live
                    // transactions under the same key. Example: live {t1:2, t2:1} and queue {t2:1,
                    // t3:3} give 2 + 1 + 3 = 6, with t2 counted once.
                    HashSet<String> transactionIdsPresentInBoth = new HashSet<>();
                    int amount = 0;

                    // Count up transactions from the live set
                    for (Map.Entry<String, Integer> transaction : transactionsLive.entrySet()) {
                        amount += transaction.getValue();
                        transactionIdsPresentInBoth.add(transaction.getKey());
                    }

                    // Count up transactions from queue only
                    for (Map.Entry<String, Integer> transaction : transactionsQueue.entrySet()) {
                        if (!transactionIdsPresentInBoth.contains(transaction.getKey())) {
                            amount += transaction.getValue();
                        }
                    }

                    listener.onStampCountFetched(amount);
                })
        );
    }


    /**
     * With a group id, the live count comes from all transactions of that group, ignoring
     * promotion and user; without one, it uses the promotion and user pair.
     */
    private static void fetchCurrentStampCountLive(String promotionId, String userId, String groupId, TransactionsListener listener) {
        if (groupId != null) {
            fetchCurrentStampCountLive(groupId, listener);
        } else {
            fetchCurrentStampCountLive(promotionId, userId, listener);
        }
    }

    /**
     * Reads userPlacePromotionTransactionsQueue/<user>/<place>/<promotion>, whose children are
     * keyed by transaction key and carry an "amount" field. The group id plays no part here.
     */
    private static void fetchCurrentStampCountQueue(final String placeId, final String promotionId,
                                                    final String userId, final TransactionsListener listener) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("userPlacePromotionTransactionsQueue")
                .child(userId)
                .child(placeId)
                .child(promotionId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap<String, Integer> transactionMap = new HashMap<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot shot : dataSnapshot.getChildren()) {
                                transactionMap.put(shot.getKey(), shot.child("amount").getValue(Integer.class));
                            }
                        }
                        listener.onTransactionsFetched(transactionMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read reports an empty map, so the total falls back to the
                        // live transactions alone.
                        listener.onTransactionsFetched(new HashMap<String, Integer>());
                    }
                });
    }

    /**
     * Queries transactions whose filter/promotion_user equals "<promotionId>|<userId>", e.g.
     * "p1|u9", a single value that lets one indexed equality match on both ids.
     */
    private static void fetchCurrentStampCountLive(String promotionId, String userId, final TransactionsListener listener) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("transactions")
                .orderByChild("filter/promotion_user")
                .equalTo(promotionId + "|" + userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Integer> transactionMap = new HashMap<>();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot shot : dataSnapshot.getChildren()) {
                        transactionMap.put(shot.getKey(), shot.child("amount").getValue(Integer.class));
                    }
                }
                listener.onTransactionsFetched(transactionMap);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onTransactionsFetched(new HashMap<String, Integer>());
            }
        });
    }

    /**
     * Queries transactions whose group_id equals the given id.
     */
    private static void fetchCurrentStampCountLive(String groupId, final TransactionsListener listener) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("transactions")
                .orderByChild("group_id")
                .equalTo(groupId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        HashMap<String, Integer> transactionMap = new HashMap<>();
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot shot : dataSnapshot.getChildren()) {
                                transactionMap.put(shot.getKey(), shot.child("amount").getValue(Integer.class));
                            }
                        }
                        listener.onTransactionsFetched(transactionMap);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onTransactionsFetched(new HashMap<String, Integer>());
                    }
                });
    }

    /**
     * Package-private callback that carries key-to-amount maps between the fetch steps.
     */
    interface TransactionsListener {
        void onTransactionsFetched(HashMap<String, Integer> transactions);
    }

    public interface StampCountListener {
        void onStampCountFetched(int count);
    }


    

}
