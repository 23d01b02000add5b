/*
 * Maps a users record between the Realtime Database and Java. Public fields carry the stored
 * values, PropertyName binds the snake_case keys, and Exclude keeps the getters and setters out of
 * the mapping. Both timestamps are taken from the server rather than from the device clock.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

/**
 * A user's profile under users/<uid>; the key is the auth uid.
 */
public class User extends FirebaseModel implements Serializable {
    public String name;
    public String email;
    public String gender;
    /** Epoch milliseconds; 0 when not given. */
    public long birthdate;
    @PropertyName("country_id")
    public String countryId;
    @PropertyName("phone_number")
    public String phoneNumber;
    @PropertyName("photo_url")
    public String photoUrl;
    @PropertyName("license_plate")
    public String licensePlate;
    /**
     * No getter exists for this field or for facebook, so readers use the fields directly.
     */
    public boolean anonymous;
    public boolean facebook;
    /**
     * Typed Object because they hold ServerValue.TIMESTAMP before a write and a number once read
     * back.
     */
    @PropertyName("created_at")
    public Object createdAt;
    @PropertyName("updated_at")
    public Object updatedAt;

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public String getEmail() {
        return email;
    }

    @Exclude
    public void setEmail(String email) {
        this.email = email;
    }

    @Exclude
    public String getGender() {
        return gender;
    }

    @Exclude
    public void setGender(String gender) {
        this.gender = gender;
    }

    @Exclude
    public long getBirthdate() {
        return birthdate;
    }

    @Exclude
    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    @Exclude
    public String getCountryId() {
        return countryId;
    }

    @Exclude
    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    @Exclude
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Exclude
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Exclude
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Exclude
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    @Exclude
    public String getLicensePlate() {
        return licensePlate;
    }

    @Exclude
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Exclude
    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    /**
     * 0 while the time is unknown (never written, or the server placeholder not yet resolved), so
     * callers can test it with "> 0".
     */
    @Exclude
    public long getCreatedAt() {
        // A stored time comes back from the database as a Long, so a value of 1700000000000 passes
        // the instanceof test unchanged. The placeholder is a Map and gives 0, as does null.
        return createdAt instanceof Number ? ((Number) createdAt).longValue() : 0;
    }

    @Exclude
    public void setCreatedTimestamp() {
        // Overwrites any time already read back. Saving a loaded user after this call would
        // replace the creation time with the time of the save.
        this.createdAt = ServerValue.TIMESTAMP;
    }

    @Exclude
    public void setUpdatedTimestamp() {
        // Each save that should record its time must call this again. A value read back is a
        // number and is written unchanged.
        this.updatedAt = ServerValue.TIMESTAMP;
    }
}
