package com.belretra.models;

import android.text.SpannableString;

import org.draterix.models.FirebaseModel;

/**
 * The wallet's first row: the super group card, built in memory by WalletAdapter from the super
 * group place, the user's points in it and the user's card.
 */
public class SuperGroup extends FirebaseModel {
    private Place place;
    private int points;
    private boolean showAddCard;
    private String cardNumber;
    /** Text from the server with link spans; null shows the default text. */
    private transient SpannableString text;

    public void setPlace(Place place) {
        this.place = place;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setShowAddCard(boolean showAddCard) {
        this.showAddCard = showAddCard;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public SpannableString getText() {
        return text;
    }

    public void setText(SpannableString text) {
        this.text = text;
    }
}
