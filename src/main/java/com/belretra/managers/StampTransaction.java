/*
 * Records a stamp or point collection for a user at a place and promotion. give first reports the
 * user's current total from StampAmountManager. It then writes a new Transaction into the user's
 * queue, together with user-place and place-user links, in one multi-path update.
 */
package com.belretra.managers;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belretra.models.Transaction;

import java.util.HashMap;

public class StampTransaction {

    private String placeId;
    private String promotionId;
    private String userId;
    private String groupId;
    private int giveStamps;
    /**
     * Multi-path update map filled by give; the instance keeps it between calls.
     */
    private HashMap<String, Object> update;
    private String collectType;
    private String qrCodeId;
    private String beaconId;
    /**
     * Chooses the transaction type: "stamp" when true, "point" otherwise.
     */
    private boolean stamps;
    private double price;
    private DatabaseReference ref;

    public StampTransaction(String placeId, String promotionId, String userId, String groupId, int giveStamps, String collectType, String qrCodeId, String beaconId, boolean isStamps, double price) {

        this.placeId = placeId;
        this.promotionId = promotionId;
        this.userId = userId;
        this.giveStamps = giveStamps;
        update = new HashMap<>();
        this.collectType = collectType;

        this.qrCodeId = qrCodeId;
        this.beaconId = beaconId;
        this.groupId = groupId;
        this.stamps = isStamps;

        this.price = price;
        ref = FirebaseDatabase.getInstance().getReference();
    }

    public void give(final StampAmountManager.StampCountListener listener ) {
        StampAmountManager.fetchStampCount(placeId, promotionId, userId, groupId, stampCount -> {
            // The count delivered here is read before the new transaction is written, so it does
            // not include giveStamps.
            listener.onStampCountFetched(stampCount);

            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            String path = "userPlacePromotionTransactionsQueue/" + userId + "/" + placeId + "/" + promotionId;
            Transaction transaction = newTransaction(giveStamps);
            transaction.setAction("collect");
            // The queue entry is stored under the transaction's own key, so a live transaction
            // with the same key is counted only once by StampAmountManager.fetchStampCount.
            update.put(path + "/" + transaction.getKey(), transaction);
            update.put("userPlaces/" + userId + "/" + placeId, true);
            update.put("placeUsers/" + placeId + "/" + userId, true);

            // All paths go in one updateChildren call, so they are applied together.
            mDatabase.updateChildren(update);

        });
    }

    private Transaction newTransaction(int amount) {
        Transaction transaction = new Transaction();
        // push().getKey() generates a unique key on the client without writing anything to
        // transactions.
        String key = ref.child("transactions").push().getKey();
        transaction.setKey(key);
        transaction.setDateAsNow();
        transaction.setPromotionId(promotionId);
        transaction.setUserId(userId);
        transaction.setAmount(amount);
        transaction.setCollectType(collectType);
        transaction.setQrCodeId(qrCodeId);
        transaction.setBeaconId(beaconId);
        transaction.setPlaceId(placeId);
        transaction.setPrice(price);
        transaction.setType(stamps ? "stamp" : "point");
        return transaction;
    }
}
