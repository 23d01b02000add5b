package org.draterix.models;

import com.google.firebase.database.Exclude;

import org.draterix.interfaces.ViewTypeModel;

import java.io.Serializable;

/**
 * Base of every database model. The key is the node's name, taken from the snapshot, and is never
 * part of the stored value.
 */
public class FirebaseModel implements ViewTypeModel, Serializable {

    /**
     * Excluded rather than transient: the mapper must not write it, but a model sent in an Intent
     * must still carry it.
     */
    @Exclude
    private String key;

    @Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 0 is the type EpicFireAdapter gives every row; models shown beside other kinds override it.
     */
    @Exclude
    @Override
    public int getViewType() {
        return 0;
    }
}
