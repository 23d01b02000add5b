/*
 * Records that a user completed a promotion at a place, and whether and when the reward was used.
 * date and usedDate are Object so they can hold ServerValue.TIMESTAMP, a placeholder that the
 * database server replaces with its own time, before they are read back as numbers. The listener
 * is kept in memory only and is excluded from both database mapping and Java serialization.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;
import com.belretra.interfaces.OnRewardClickListener;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

public class CompletedPromotion extends FirebaseModel implements Serializable {
    @PropertyName("has_used")
    public boolean hasUsed;
    @PropertyName("place_id")
    public String placeId;
    @PropertyName("promotion_id")
    public String promotionId;
    @PropertyName("user_id")
    public String userId;
    public Object date;
    @PropertyName("used_date")
    public Object usedDate;

    @Exclude
    private transient OnRewardClickListener listener;

    @Exclude
    public String getPlaceId() {
        return placeId;
    }

    @Exclude
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Exclude
    public String getPromotionId() {
        return promotionId;
    }

    @Exclude
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Exclude
    public String getUserId() {
        return userId;
    }

    @Exclude
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Works only once date holds a number read back from the database. While it still holds the
     * placeholder set by setDate, or is null, the cast fails.
     */
    @Exclude
    public long getDate() {
        return (long) date;
    }

    @Exclude
    public void setDate() {
        this.date = ServerValue.TIMESTAMP;
    }

    @Exclude
    public boolean isUsed() {
        return hasUsed;
    }

    @Exclude
    public void setUsed(boolean isUsed) {
        this.hasUsed = isUsed;
    }

    /**
     * Call hasUsedDate first: when usedDate is null the unboxing cast fails.
     */
    @Exclude
    public long getUsedDate() {
        return (long) usedDate;
    }

    @Exclude
    public boolean hasUsedDate() {
        return usedDate != null;
    }

    @Exclude
    public void setUsedDate() {
        this.usedDate = ServerValue.TIMESTAMP;
    }

    @Exclude
    public OnRewardClickListener getListener() {
        return listener;
    }

    public void setListener(OnRewardClickListener listener) {
        this.listener = listener;
    }
}
