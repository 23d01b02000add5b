/*
 * Holds a promotion record for a place as stored in the Firebase database, with snake_case keys
 * mapped through @PropertyName and every accessor excluded from mapping. The type string selects
 * between the stamps and points modes through isStampsType and isPointsType.
 * getStampPerDescription turns either a stored description or the numeric stamp price plus
 * currency into display text. The click listener is kept out of both storage and Java
 * serialization.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.belretra.interfaces.OnPromotionClickListener;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.draterix.models.FirebaseModel;

public class Promotion extends FirebaseModel implements Serializable {
    @PropertyName("place_id")
    public String placeId;
    public String title;
    @PropertyName("short_description")
    public String shortDescription;
    @PropertyName("long_description")
    public String longDescription;
    public int stamps;
    public String type;
    @PropertyName("stamp_price")
    public double stampPrice;
    @PropertyName("stamp_price_description")
    public String stampPriceDescription;
    @PropertyName("start_date")
    public long startDate;
    @PropertyName("end_date")
    public long endDate;
    public boolean active;
    @PropertyName("feature_cache")
    public long featureCacheTime;
    public Currency currency;
    public double points;
    public boolean archived;
    @PropertyName("is_surismiles")
    public boolean isSurismiles;
    @PropertyName("stamp_cache")
    public long stampCache;

    @Exclude
    private transient OnPromotionClickListener listener;
    /**
     * "#.##" prints at most two decimals and drops trailing zeros, using the default locale's
     * symbols: 2.5 gives "2.5", 3.0 gives "3", 1.256 gives "1.26".
     */
    private static final DecimalFormat PRICE_DECIMAL_FORMAT = new DecimalFormat("#.##");

    @Exclude
    public String getPlaceId() {
        return placeId;
    }

    @Exclude
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude
    public String getType() {
        return type;
    }

    @Exclude
    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    public String getShortDescription() {
        return shortDescription;
    }

    @Exclude
    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Exclude
    public String getLongDescription() {
        return longDescription;
    }

    @Exclude
    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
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
    public double getStampPrice() {
        return stampPrice;
    }

    @Exclude
    public void setStampPrice(double stampPrice) {
        this.stampPrice = stampPrice;
    }

    @Exclude
    public String getStampPriceDescription() {
        return stampPriceDescription;
    }

    @Exclude
    public void setStampPriceDescription(String stampPriceDescription) {
        this.stampPriceDescription = stampPriceDescription;
    }

    @Exclude
    public long getStartDate() {
        return startDate;
    }

    @Exclude
    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    @Exclude
    public long getEndDate() {
        return endDate;
    }

    @Exclude
    public void setEndDate(long endDate) {
        this.endDate = endDate;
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
    public long getFeatureCacheTime() {
        return featureCacheTime;
    }

    @Exclude
    public void setFeatureCacheTime(long featureCacheTime) {
        this.featureCacheTime = featureCacheTime;
    }

    @Exclude
    public Currency getCurrency() {
        return currency;
    }

    @Exclude
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    @Exclude
    public double getPoints() {
        return points;
    }

    @Exclude
    public void setPoints(double points) {
        this.points = points;
    }

    @Exclude
    public boolean isStampsType() {
        // A null type, "stamps" and the literal "normal" all count as stamps, so records with no
        // type fall into stamps mode. Any other string is neither stamps nor points.
        return (type != null && (type.equals(TYPE_STAMPS) ||
                type.equals("normal"))) || type == null;
    }

    @Exclude
    public boolean isPointsType() {
        // True only for exactly "points"; a null type is stamps, never points.
        return type != null && type.equals(TYPE_POINTS);
    }

    @Exclude
    public boolean isSurismiles() {
        return isSurismiles;
    }

    @Exclude
    public void setSurismiles(boolean surismiles) {
        isSurismiles = surismiles;
    }

    @Exclude
    public long getStampCacheTime() {
        // Reads stampCache, which is stored under stamp_cache; there is no setter beside this
        // getter.
        return stampCache;
    }

    @Exclude
    public String getStampPerDescription() {
        // A non-empty stored description overrides the computed text entirely.
        if (stampPriceDescription != null && !stampPriceDescription.isEmpty()) {
            return stampPriceDescription;
        }
        final String currencySymbol;
        // Without a currency or a currency symbol, the price is shown bare. For example, a price
        // of 2.5 with symbol "€" gives "2.5€", with no space between.
        if (getCurrency() != null && getCurrency().getSymbol() != null) {
            currencySymbol = getCurrency().getSymbol();
        } else currencySymbol = "";
        return PRICE_DECIMAL_FORMAT.format(getStampPrice()) + currencySymbol;
    }

    @Exclude
    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Exclude
    public OnPromotionClickListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnPromotionClickListener listener) {
        this.listener = listener;
    }

    public static final String TYPE_STAMPS = "stamps";
    public static final String TYPE_POINTS = "points";
    public static final int VIEW_TYPE = 3;
}
