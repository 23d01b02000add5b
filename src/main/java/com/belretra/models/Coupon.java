/*
 * Maps one coupons entry from the Realtime Database onto public fields. The snake_case keys are
 * bound through PropertyName. Every getter carries Exclude, so none adds a second camelCase copy
 * of a value on write.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.belretra.interfaces.OnCouponClickListener;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

/**
 * A coupon under coupons/<key>, redeemable at one place. Dates are epoch milliseconds; 0 means no
 * bound on that side.
 */
public class Coupon extends FirebaseModel implements Serializable {
    public String title;
    public String description;
    @PropertyName("place_id")
    public String placeId;
    @PropertyName("country_id")
    public String countryId;
    public boolean archived;
    @PropertyName("start_date")
    public long startDate;
    @PropertyName("end_date")
    public long endDate;

    /**
     * Kept out of Java serialization by transient and out of database writes by Exclude. It is
     * therefore null on any copy that was serialized and read back.
     */
    @Exclude
    private transient OnCouponClickListener listener;

    @Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    public String getDescription() {
        return description;
    }

    @Exclude
    public String getPlaceId() {
        return placeId;
    }

    @Exclude
    public long getEndDate() {
        return endDate;
    }

    @Exclude
    public OnCouponClickListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnCouponClickListener listener) {
        this.listener = listener;
    }
}
