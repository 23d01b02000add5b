package com.belretra.managers;

import java.util.HashMap;

public class QRCodeMapManager {

    /**
     * Builds a fresh map on every call.
     */
    public static HashMap<String, String> getMap() {
        HashMap<String, String> map = new HashMap<>();

        map.put("QVCB4dbCaOna56MABGSkCw==", "https://admin.rewards.example/promotions/-Kr7VGCMS-zlMoZwLbBh/qr-codes/-KuYb9Kbu3sfRlGEM3C-");

        return map;
    }

    // Replaces a known scanned code with its mapped value; unknown codes are returned unchanged.
    public static String pipeline(String code) {
        HashMap<String, String> map = getMap();

        // Only exact string matches are replaced.
        if (map.containsKey(code)) {
            return map.get(code);
        }

        return code;
    }

}
