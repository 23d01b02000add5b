/*
 * Describes one installed app instance of a user for storage in the database: its messaging key,
 * identifiers, platform details and activity state. init fills the record in a single call, taking
 * the key and ids from the caller and the rest from android.os.Build and fixed values. A bare
 * constructor leaves every field but os at its default. createdAt and lastActive are Object fields
 * so they can carry ServerValue.TIMESTAMP until the server stores its own time.
 */
package com.belretra.models;

import android.os.Build;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;

import org.draterix.models.FirebaseModel;

public class Device extends FirebaseModel implements Serializable {

    @PropertyName("fcm_key")
    public String fcmKey;
    /**
     * Set to "android" at construction, so this field has a value even if init is never called.
     */
    public String os = "android";
    @PropertyName("os_version_name")
    public String osVersionName;
    public String brand;
    @PropertyName("os_version")
    public int osVersion;
    public String manufacturer;
    @PropertyName("device_id")
    public String deviceId;
    @PropertyName("user_id")
    public String userId;
    @PropertyName("created_at")
    public Object createdAt;
    public String model;
    @PropertyName("product_name")
    public String productName;
    @PropertyName("app_version_name")
    public String appVersionName;
    @PropertyName("app_version")
    public int appVersion;
    @PropertyName("last_active")
    public Object lastActive;
    public boolean active;

    /**
     * Overwrites every field except os, taking fcmKey, userId and deviceId from the arguments. OS
     * and hardware values come from Build at call time, and the app version pair is set from the
     * literals "2.4.0" and 90. Both timestamps become the server placeholder and active becomes
     * true, so calling init again on an existing record also resets createdAt.
     */
    public void init(String fcmKey, String userId, String deviceId) {
        this.fcmKey = fcmKey;
        this.userId = userId;
        this.deviceId = deviceId;

        osVersionName = Build.VERSION.RELEASE;
        osVersion = Build.VERSION.SDK_INT;
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        productName = Build.PRODUCT;
        createdAt = ServerValue.TIMESTAMP;
        brand = Build.BRAND;
        appVersionName = "2.4.0";
        appVersion = 90;
        lastActive = ServerValue.TIMESTAMP;
        active = true;
    }

    @Exclude
    public String getOs() {
        return os;
    }

    @Exclude
    public void setOs(String os) {
        this.os = os;
    }

    @Exclude
    public String getOsVersionName() {
        return osVersionName;
    }

    @Exclude
    public void setOsVersionName(String osVersionName) {
        this.osVersionName = osVersionName;
    }

    @Exclude
    public int getOsVersion() {
        return osVersion;
    }

    @Exclude
    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    @Exclude
    public String getManufacturer() {
        return manufacturer;
    }

    @Exclude
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Exclude
    public String getDeviceId() {
        return deviceId;
    }

    @Exclude
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Exclude
    public String getFcmKey() {
        return fcmKey;
    }

    @Exclude
    public void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }

    /**
     * Works only after createdAt holds a stored number. Right after init it still holds the
     * placeholder map, and the cast fails.
     */
    @Exclude
    public long getCreatedAt() {
        return (long) createdAt;
    }

    @Exclude
    public String getModel() {
        return model;
    }

    @Exclude
    public void setModel(String model) {
        this.model = model;
    }

    @Exclude
    public String getProductName() {
        return productName;
    }

    @Exclude
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Takes Object so it can accept either ServerValue.TIMESTAMP or a concrete number.
     */
    @Exclude
    public void setCreatedAt(Object createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public String getBrand() {
        return brand;
    }

    @Exclude
    public void setBrand(String brand) {
        this.brand = brand;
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
    public String getAppVersionName() {
        return appVersionName;
    }

    @Exclude
    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    @Exclude
    public int getAppVersion() {
        return appVersion;
    }

    @Exclude
    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    @Exclude
    public boolean isActive() {
        return active;
    }

    @Exclude
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returned as Object rather than long, so callers may get either the placeholder or the stored
     * number and must handle both.
     */
    @Exclude
    public Object getLastActive() {
        return lastActive;
    }

    @Exclude
    public void setLastActive(Object lastActive) {
        this.lastActive = lastActive;
    }
}
