package com.belretra.models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

/**
 * A promotion's currency, stored inside the promotion; only its symbol is shown.
 */
public class Currency implements Serializable {
    public String symbol;

    @Exclude
    public String getSymbol() {
        return symbol;
    }
}
