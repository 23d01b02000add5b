/*
 * Holds one feedback message from a user and device, with an archived flag and a send time.
 * setDateAsNow stores the server-timestamp placeholder, which the database replaces with the
 * server's time, and getDate reads it back as a long. Unlike most of these models, it does not
 * implement Serializable.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import org.draterix.models.FirebaseModel;

public class Feedback extends FirebaseModel {

    public String message;
    public boolean archived;
    @PropertyName("user_id")
    public String userId;
    @PropertyName("device_id")
    public String deviceId;
    public Object date;

    @Exclude
    public boolean isArchived() {
        return archived;
    }

    @Exclude
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Exclude
    public String getMessage() {
        return message;
    }

    @Exclude
    public void setMessage(String message) {
        this.message = message;
    }

    @Exclude
    public String getUserId() {
        return userId;
    }

    @Exclude
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Exclude
    public String getDeviceId() {
        return deviceId;
    }

    @Exclude
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Fails if called before the record has been read back, while date still holds the placeholder
     * map or is null.
     */
    @Exclude
    public long getDate() {
        return (long) date;
    }

    @Exclude
    public void setDateAsNow() {
        this.date = ServerValue.TIMESTAMP;
    }
}
