package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

/**
 * The user's loyalty card under userCards/<uid>. card_state "no_card" and "selected" hide the
 * add-card option.
 */
public class UserCard extends FirebaseModel implements Serializable {
    @PropertyName("card_number")
    public String cardNumber;
    @PropertyName("card_state")
    public String cardState;

    @Exclude
    public String getCardNumber() {
        return cardNumber;
    }

    @Exclude
    public String getCardState() {
        return cardState;
    }
}
