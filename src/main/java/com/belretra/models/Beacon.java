/*
 * Holds one beacon record as read from or written to the Firebase Realtime Database. The public
 * fields are the mapped properties, with snake_case keys for placeId and createdAt. The getters
 * and setters carry @Exclude so the database mapper sees only the fields and does not also map
 * each camelCase accessor name as a second property. Because the class is Serializable, instances
 * can also pass through Java serialization.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

public class Beacon extends FirebaseModel implements Serializable {

    public String type;
    @PropertyName("place_id")
    public String placeId;
    public String name;
    @PropertyName("created_at")
    public long createdAt;
    public boolean active;
    public boolean archived;
    public String uuid;
    public int major;
    public int minor;

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public boolean isActive() {
        return active;
    }

    @Exclude
    public void setActive(boolean active) {
        this.active = active;
    }

    @Exclude
    public boolean isArchived() {
        return archived;
    }

    @Exclude
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Exclude
    public long getCreatedAt() {
        return createdAt;
    }

    @Exclude
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public String getPlaceId() {
        return placeId;
    }

    @Exclude
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Exclude
    public String getType() {
        return type;
    }

    @Exclude
    public void setType(String type) {
        this.type = type;
    }

    @Exclude
    public int getMajor() {
        return major;
    }

    @Exclude
    public void setMajor(int major) {
        this.major = major;
    }

    @Exclude
    public int getMinor() {
        return minor;
    }

    @Exclude
    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Exclude
    public String getUuid() {
        return uuid;
    }

    @Exclude
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
