/*
 * Groups five optional link strings for a place, stored under keys equal to the field names. Each
 * has* method is true only for a non-null, non-empty value, and hasSocials is true when any of the
 * five is set. The accessors are marked @Exclude, so storage maps only the public fields.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class PlaceSocial implements Serializable {
    public String facebook, google, twitter, website, webshop;

    @Exclude
    public String getFacebook() {
        return facebook;
    }

    @Exclude
    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    @Exclude
    public String getGoogle() {
        return google;
    }

    @Exclude
    public void setGoogle(String google) {
        this.google = google;
    }

    @Exclude
    public String getTwitter() {
        return twitter;
    }

    @Exclude
    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    @Exclude
    public String getWebsite() {
        return website;
    }

    @Exclude
    public void setWebsite(String website) {
        this.website = website;
    }

    @Exclude
    public String getWebshop() {
        return webshop;
    }

    @Exclude
    public void setWebshop(String webshop) {
        this.webshop = webshop;
    }

    @Exclude
    public boolean hasFacebook() {
        return facebook != null && !facebook.isEmpty();
    }

    @Exclude
    public boolean hasTwitter() {
        return twitter != null && !twitter.isEmpty();
    }

    /**
     * Checks the google field; there is no separate field matching this method's name.
     */
    @Exclude
    public boolean hasGooglePlus() {
        return google != null && !google.isEmpty();
    }

    @Exclude
    public boolean hasWebsite() {
        return website != null && !website.isEmpty();
    }

    @Exclude
    public boolean hasWebshop() {
        return webshop != null && !webshop.isEmpty();
    }

    @Exclude
    public boolean hasSocials() {
        // Short-circuits on the first non-empty field, so a place with only a webshop still
        // reports true.
        return hasFacebook() || hasTwitter() || hasGooglePlus() || hasWebsite() || hasWebshop();
    }
}
