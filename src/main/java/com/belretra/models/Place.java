/*
 * Holds one place record as read from and written to the Firebase Realtime Database. Public fields
 * carry the stored data, with @PropertyName mapping camelCase fields to snake_case keys. Every
 * accessor is marked @Exclude, so the mapper sees only the fields. The has* helpers treat null and
 * empty alike, and the settings-based checks fall back to fixed defaults when settings is absent.
 * filter decides whether the place shows for a search query. The listener and the reward-count
 * fields are kept out of storage and exist only in memory.
 */
package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.belretra.interfaces.OnPlaceClickListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.draterix.models.FirebaseModel;

public class Place extends FirebaseModel implements Serializable {
    public String name;
    @PropertyName("phone_number")
    public String phoneNumber;
    public String email;
    @PropertyName("created_at")
    public long createdAt;
    @PropertyName("updated_at")
    public long updatedAt;
    @PropertyName("allow_contact")
    public boolean allowContact;
    @PropertyName("allow_facebook")
    public boolean allowFacebook;
    public boolean active, archived;
    public String introduction;
    public String reward;
    @PropertyName("stamp_cache")
    public long stampCacheTime;
    @PropertyName("feature_cache")
    public long featureCacheTime;
    @PropertyName("logo_cache")
    public long logoCacheTime;
    @Exclude
    private int rewardCount;
    @Exclude
    private boolean showRewardCount;
    @PropertyName("super")
    public boolean superGroup;
    /**
     * Comma-separated tag list; filter splits it on commas and trims and lower-cases each tag
     * before comparing.
     */
    public String tags;
    @PropertyName("category_id")
    public String categoryId;
    @PropertyName("country_id")
    public String countryId;
    @PropertyName("is_group")
    public boolean isGroup;
    public String terms;
    /**
     * Only the keys are consulted, by inGroup and hasPlaces; the values are never read in this
     * class.
     */
    public HashMap<String, Object> places;
    public List<PlaceData> links;
    @PropertyName("email_addresses")
    public List<PlaceData> emails;
    @PropertyName("phone_numbers")
    public List<PlaceData> phoneNumbers;
    public List<PlaceData> websites;
    public List<PlaceData> socials;
    public List<PlaceData> webshops;
    public PlaceSettings settings;

    @PropertyName("collect_type")
    public String collectType;

    /**
     * Excluded from the database and transient for Java serialization, so it is null after either
     * kind of load until setListener is called.
     */
    @Exclude
    private transient OnPlaceClickListener listener;

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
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
    public String getEmail() {
        return email;
    }

    @Exclude
    public void setEmail(String email) {
        this.email = email;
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
    public long getUpdatedAt() {
        return updatedAt;
    }

    @Exclude
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Exclude
    public boolean isAllowContact() {
        return allowContact;
    }

    @Exclude
    public void setAllowContact(boolean allowContact) {
        this.allowContact = allowContact;
    }

    @Exclude
    public boolean isAllowFacebook() {
        return allowFacebook;
    }

    @Exclude
    public void setAllowFacebook(boolean allowFacebook) {
        this.allowFacebook = allowFacebook;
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
    public boolean isActive() {
        return active;
    }

    @Exclude
    public void setActive(boolean active) {
        this.active = active;
    }

    @Exclude
    public String getIntroduction() {
        return introduction;
    }

    @Exclude
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    @Exclude
    public long getStampCacheTime() {
        return stampCacheTime;
    }

    @Exclude
    public void setStampCacheTime(long stampCacheTime) {
        this.stampCacheTime = stampCacheTime;
    }

    @Exclude
    public long getFeatureCacheTime() {
        return featureCacheTime;
    }

    @Exclude
    public void setFeatureCacheTime(long featureCacheTime) {
        this.featureCacheTime = featureCacheTime;
    }

    @Exclude
    public long getLogoCacheTime() {
        return logoCacheTime;
    }

    @Exclude
    public void setLogoCacheTime(long logoCacheTime) {
        this.logoCacheTime = logoCacheTime;
    }

    @Exclude
    public int getRewardCount() {
        return rewardCount;
    }

    @Exclude
    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    @Exclude
    public boolean isShowRewardCount() {
        return showRewardCount;
    }

    @Exclude
    public void setShowRewardCount(boolean showRewardCount) {
        this.showRewardCount = showRewardCount;
    }

    /**
     * Like the other has* checks, this is false for a null list as well as an empty one.
     */
    @Exclude
    public boolean hasSocials() {
        return socials != null && !socials.isEmpty();
    }

    @Exclude
    public boolean hasWebshop() {
        return webshops != null && !webshops.isEmpty();
    }

    @Exclude
    public String getCollectType() {
        return collectType;
    }

    @Exclude
    public PlaceSettings getSettings() {
        return settings;
    }

    @Exclude
    public void setSettings(PlaceSettings settings) {
        this.settings = settings;
    }

    /**
     * A missing settings object counts as not secured.
     */
    @Exclude
    public boolean isSuperBeaconSecured() {
        return settings != null && settings.isBeaconSecure();
    }

    /**
     * A missing settings object counts as showing the email, the same default that
     * PlaceSettings.showEmail starts with.
     */
    @Exclude
    public boolean isShowEmail() {
        return settings == null || settings.isShowEmail();
    }

    @Exclude
    public void setCollectType(String collectType) {
        this.collectType = collectType;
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
    public String getCategoryId() {
        return categoryId;
    }

    @Exclude
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Exclude
    public boolean isGroup() {
        return isGroup;
    }

    @Exclude
    public void setGroup(boolean group) {
        isGroup = group;
    }

    /**
     * Tests membership by key alone, so any value stored under the id counts, and a null map gives
     * false.
     */
    @Exclude
    public boolean inGroup(String id) {
        return places != null && places.containsKey(id);
    }

    @Exclude
    public boolean hasLinks() {
        return links != null && !links.isEmpty();
    }

    @Exclude
    public List<PlaceData> getLinks() {
        return links;
    }

    @Exclude
    public void setLinks(List<PlaceData> links) {
        this.links = links;
    }

    @Exclude
    public String getTerms() {
        return terms;
    }

    @Exclude
    public void setTerms(String terms) {
        this.terms = terms;
    }

    @Exclude
    public boolean hasTerms() {
        return terms != null && !terms.isEmpty();
    }

    @Exclude
    public HashMap<String, Object> getPlaces() {
        return places;
    }

    @Exclude
    public void setPlaces(HashMap<String, Object> places) {
        this.places = places;
    }

    @Exclude
    public boolean hasPlaces() {
        return places != null && !places.isEmpty();
    }

    @Exclude
    public boolean hasIntroduction() {
        return introduction != null && !introduction.isEmpty();
    }

    @Exclude
    public List<PlaceData> getEmails() {
        return emails;
    }

    @Exclude
    public void setEmails(List<PlaceData> emails) {
        this.emails = emails;
    }

    @Exclude
    public List<PlaceData> getPhoneNumbers() {
        return phoneNumbers;
    }

    @Exclude
    public void setPhoneNumbers(List<PlaceData> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Exclude
    public boolean hasEmails() {
        return emails != null && !emails.isEmpty();
    }

    @Exclude
    public boolean hasPhoneNumbers() {
        return phoneNumbers != null && !phoneNumbers.isEmpty();
    }

    @Exclude
    public boolean hasWebsites() {
        return websites != null && !websites.isEmpty();
    }

    @Exclude
    public List<PlaceData> getWebsites() {
        return websites;
    }

    @Exclude
    public void setWebsites(List<PlaceData> websites) {
        this.websites = websites;
    }

    @Exclude
    public List<PlaceData> getWebshops() {
        return webshops;
    }

    @Exclude
    public void setWebshops(List<PlaceData> webshops) {
        this.webshops = webshops;
    }

    @Exclude
    public List<PlaceData> getSocials() {
        return socials;
    }

    @Exclude
    public void setSocials(List<PlaceData> socials) {
        this.socials = socials;
    }

    @Exclude
    public String getReward() {
        return reward;
    }

    @Exclude
    public boolean isSuperGroup() {
        return superGroup;
    }

    @Exclude
    public void setSuperGroup(boolean superGroup) {
        this.superGroup = superGroup;
    }

    @Override
    @Exclude
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Exclude
    public boolean filter(final String query) {
        // Super groups never match, not even for an empty query, so they drop out of every
        // filtered list.
        if (superGroup) {
            return false;
        }
        if (query != null && !query.isEmpty()) {
            final String filterQuery = query.toLowerCase();
            // A name match is a substring test, but the tag test further down needs a whole word
            // of the query to equal a whole tag, trimmed and lower-cased like the query, so
            // "Food, cafe" matches "food" and "cafe" but not "caf". A null name throws here.
            if (name.toLowerCase().contains(filterQuery)) {
                return true;
            }
            if (tags == null) {
                return false;
            }
            // split(",") drops trailing empty pieces, so "food,cafe," yields two tags.
            final String[] tagArray = tags.split(",");
            // The query is split on single spaces, so "food cafe" is checked word by word and
            // either word matching a tag is enough.
            final String[] queryArray = filterQuery.split(" ");
            for (String q : queryArray) {
                for (String tag : tagArray) {
                    if (q.equals(tag.trim().toLowerCase())) {
                        return true;
                    }
                }
            }
            return false;
        }
        // A null or empty query matches every place that is not a super group.
        return true;
    }

    @Exclude
    public OnPlaceClickListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnPlaceClickListener listener) {
        this.listener = listener;
    }

    public static final int VIEW_TYPE = 1;
    /**
     * String constants paired by name with collectType; nothing in this class compares collectType
     * against them.
     */
    public static final String COLLECT_TYPE_QR = "qr";
    public static final String COLLECT_TYPE_BEACON = "beacon";
    public static final String COLLECT_TYPE_BOTH = "both";
}
