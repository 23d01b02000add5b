package com.belretra.models;

/**
 * Body of the REST API's card validation (BelretraAPI.setCardNumber), read by Gson.
 */
public class AddCardResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
