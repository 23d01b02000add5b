package com.belretra.models;

/**
 * Body of the REST API's licence plate check (BelretraAPI.licensePlateAvailable), read by Gson.
 */
public class LicensePlateAvailable {
    private boolean available;

    public boolean isAvailable() {
        return available;
    }
}
