// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Placeholder that a write replaces with the current time in milliseconds. */
    public static final Map<String, String> TIMESTAMP =
            Collections.unmodifiableMap(Collections.singletonMap(".sv", "timestamp"));

    private ServerValue() {
    }
}
