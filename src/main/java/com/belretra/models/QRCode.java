/*
 * Holds one QR code record as stored in the Firebase database. Public fields carry the data, and
 * placeId and promotionId are stored under the snake_case keys place_id and promotion_id through
 * @PropertyName. All other fields use their own names as keys. Every getter and setter is marked
 * @Exclude, so the mapper reads and writes only the fields and never adds the accessors as extra
 * properties. The class holds the record's values and has no logic beyond plain reads and writes.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import org.draterix.models.FirebaseModel;

public class QRCode extends FirebaseModel {
    public String action;
    public boolean active;
    public boolean archived;
    public String name;
    public String value;
    @PropertyName("place_id")
    public String placeId;
    @PropertyName("promotion_id")
    public String promotionId;
    /**
     * Whole-number count stored under the key stamps; nothing in this class reads or changes it
     * except the two accessors.
     */
    public int stamps;

    @Exclude
    public String getAction() {
        return action;
    }

    @Exclude
    public void setAction(String action) {
        this.action = action;
    }

    @Exclude
    public boolean isActive() {
        return active;
    }

    @Exclude
    public void setActive(boolean active) {
        this.active = active;
    }

    @Exclude
    public boolean isArchived() {
        return archived;
    }

    @Exclude
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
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
    public String getPromotionId() {
        return promotionId;
    }

    @Exclude
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Exclude
    public int getStamps() {
        return stamps;
    }

    @Exclude
    public void setStamps(int stamps) {
        this.stamps = stamps;
    }

    @Exclude
    public String getValue() {
        return value;
    }

    @Exclude
    public void setValue(String value) {
        this.value = value;
    }
}
