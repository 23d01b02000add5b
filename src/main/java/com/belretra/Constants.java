/*
 * Holds app-wide constants: the splash delay, a broadcast action name, format strings whose %s is
 * replaced by an id, and scan URL prefixes.
 */
package com.belretra;

/**
 * Class that holds any general application constants
 */
public class Constants {
    public static final int SPLASH_SCREEN_DURATION = 400;

    public static final String FB_PHOTO_URL = "https://graph.facebook.com/%s/picture?width=400&height=400";

    public static final String EVENT_TOKEN_RECEIVED = "events.TOKEN_RECEIVED";

    public static final String STORE_LEGACY_API_URL = "https://api.loyalty-app.example/api/legacy/store-qr/?store_id=%s";

    public static final String SCAN_URL = "https://manager.loyalty-app.example/s/";
    public static final String SCAN_URL_DEV = "https://dev.loyalty-app.example/s/";
}
