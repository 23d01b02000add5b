package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import org.draterix.models.FirebaseModel;

/**
 * A stamp or point transaction written to the transactions queue: a positive amount collects, a
 * negative one spends. The key is pushed from "transactions" and is not part of the value.
 */
public class Transaction extends FirebaseModel {
    /** "collect" or "finished". */
    public String action;
    public int amount;
    /** "stamp" or "point". */
    public String type;
    @PropertyName("place_id")
    public String placeId;
    @PropertyName("promotion_id")
    public String promotionId;
    @PropertyName("user_id")
    public String userId;
    @PropertyName("collect_type")
    public String collectType;
    @PropertyName("qr_code_id")
    public String qrCodeId;
    @PropertyName("beacon_id")
    public String beaconId;
    /** Purchase price when stamps are given for a price; 0 otherwise. */
    public double price;
    /** ServerValue.TIMESTAMP before the write, a number once read back. */
    public Object date;

    @Exclude
    public void setAction(String action) {
        this.action = action;
    }

    @Exclude
    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Exclude
    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Exclude
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Exclude
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Exclude
    public void setCollectType(String collectType) {
        this.collectType = collectType;
    }

    @Exclude
    public void setQrCodeId(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    @Exclude
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    @Exclude
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The server fills in the time on write, so the device clock does not matter.
     */
    @Exclude
    public void setDateAsNow() {
        this.date = ServerValue.TIMESTAMP;
    }
}
