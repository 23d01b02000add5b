/*
 * Holds one inbox message for a place, with a read flag and a date, and optionally the details of
 * a failed transaction stored as strings. When errorType is "transaction", a title and description
 * can be built from resources and from TransactionFailedManager.getReason, after the string fields
 * are parsed into numbers. The click listener is in memory only: it is excluded from the database
 * and marked transient for Java serialization.
 */
package com.belretra.models;

import android.content.Context;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.belretra.R;
import com.belretra.interfaces.OnMessageClickListener;
import com.belretra.managers.TransactionFailedManager;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

public class Message extends FirebaseModel implements Serializable {

    public String content;
    public String title;
    @PropertyName("place_id")
    public String placeId;
    public boolean read;
    /**
     * All transaction fields are stored as strings. transactionDate, transactionAmount and
     * errorCode must hold decimal numbers for getTransactionErrorDescription to work.
     */
    @PropertyName("transaction_key")
    public String transactionKey;
    @PropertyName("transaction_date")
    public String transactionDate;
    @PropertyName("transaction_type")
    public String transactionType;
    @PropertyName("transaction_promotion_name")
    public String transactionPromotionName;
    @PropertyName("transaction_amount")
    public String transactionAmount;
    @PropertyName("error_type")
    public String errorType;
    @PropertyName("error_code")
    public String errorCode;
    /**
     * A plain long, so it maps straight from a numeric database value without the cast that models
     * holding a server placeholder need.
     */
    public long date;

    @Exclude
    private transient OnMessageClickListener listener;

    @Exclude
    public String getContent() {
        return content;
    }

    @Exclude
    public void setContent(String content) {
        this.content = content;
    }

    @Exclude
    public long getDate() {
        return date;
    }

    @Exclude
    public void setDate(long date) {
        this.date = date;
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
    public String getTitle() {
        return title;
    }

    @Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude
    public boolean isRead() {
        return read;
    }

    @Exclude
    public void setRead(boolean read) {
        this.read = read;
    }

    @Exclude
    public String getErrorType() {
        return errorType;
    }

    @Exclude
    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    @Exclude
    public String getErrorCode() {
        return errorCode;
    }

    @Exclude
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Exclude
    public String getTransactionKey() {
        return transactionKey;
    }

    @Exclude
    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    @Exclude
    public String getTransactionDate() {
        return transactionDate;
    }

    @Exclude
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    @Exclude
    public String getTransactionType() {
        return transactionType;
    }

    @Exclude
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    @Exclude
    public String getTransactionAmount() {
        return transactionAmount;
    }

    @Exclude
    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    @Exclude
    public String getTransactionPromotionName() {
        return transactionPromotionName;
    }

    @Exclude
    public void setTransactionPromotionName(String transactionPromotionName) {
        this.transactionPromotionName = transactionPromotionName;
    }

    /**
     * True only for the exact string "transaction"; a null errorType gives false rather than
     * failing.
     */
    @Exclude
    public boolean isTransactionError() {
        return errorType != null && errorType.equals("transaction");
    }

    /**
     * Ignores the message's own fields and returns the same resource string each time, so every
     * transaction error shares one title.
     */
    @Exclude
    public String getTransactionErrorTitle(Context context) {
        return context.getString(R.string.transaction_error_title);
    }

    /**
     * Parses transactionDate as epoch milliseconds, and transactionAmount and errorCode as ints,
     * then delegates to getReason. If any of the three is null or not numeric, it throws
     * NumberFormatException, and so does an amount outside the int range. Example: errorCode "30",
     * amount "2" and date "1500000000000" yield the reversed sentence for 2 followed by the
     * max-stamps-per-day reason.
     */
    @Exclude
    public String getTransactionErrorDescription(Context context) {
        long date = Long.parseLong(transactionDate);
        int amount = Integer.parseInt(transactionAmount);
        return TransactionFailedManager.getReason(context, Integer.parseInt(errorCode), transactionPromotionName, date, amount);
    }

    @Exclude
    public OnMessageClickListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }
}
