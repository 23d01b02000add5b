/*
 * Links a promotion and a place to a map of GroupUser entries keyed by string, together with a
 * creation time. setCreatedAt stores the server-timestamp placeholder, and getCreatedAt casts the
 * stored value back to long, so it only works on data read from the database.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;

import org.draterix.models.FirebaseModel;

public class Group extends FirebaseModel implements Serializable {

    @PropertyName("promotion_id")
    public String promotionId;
    @PropertyName("place_id")
    public String placeId;
    @PropertyName("created_at")
    public Object createdAt;
    /**
     * Null until it is set or read. The setter stores the caller's map itself, not a copy.
     */
    public HashMap<String, GroupUser> users;

    @Exclude
    public String getPromotionId() {
        return promotionId;
    }

    @Exclude
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Exclude
    public String getPlaceId() {
        return placeId;
    }

    @Exclude
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Exclude
    public long getCreatedAt() {
        return (long) createdAt;
    }

    @Exclude
    public void setCreatedAt() {
        this.createdAt = ServerValue.TIMESTAMP;
    }

    @Exclude
    public HashMap<String, GroupUser> getUsers() {
        return users;
    }

    @Exclude
    public void setUsers(HashMap<String, GroupUser> users) {
        this.users = users;
    }
}
