package com.belretra.models;

import com.google.firebase.database.Exclude;

import org.draterix.models.FirebaseModel;

/**
 * An app version under appVersions/android, found by its version code; an inactive one forces
 * the update screen.
 */
public class AppVersion extends FirebaseModel {
    public long code;
    public boolean active;

    @Exclude
    public boolean isActive() {
        return active;
    }
}
