package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.belretra.interfaces.OnUserActionListener;

import java.io.Serializable;

import org.draterix.interfaces.ViewTypeModel;

/**
 * A member of a promotion group, stored in the group's users map. The profile (user) and whether
 * it is the signed-in user (self) are filled in by the screen, never stored.
 */
public class GroupUser implements ViewTypeModel, Serializable {
    @PropertyName("user_id")
    public String userId;
    public boolean owner;
    /** Epoch milliseconds. */
    @PropertyName("joined_at")
    public long joinedAt;

    @Exclude
    private User user;
    @Exclude
    private boolean self;
    @Exclude
    private transient OnUserActionListener listener;

    @Exclude
    public String getUserId() {
        return userId;
    }

    @Exclude
    public boolean isOwner() {
        return owner;
    }

    @Exclude
    public long getJoinedAt() {
        return joinedAt;
    }

    @Exclude
    public User getUser() {
        return user;
    }

    @Exclude
    public void setUser(User user) {
        this.user = user;
    }

    @Exclude
    public boolean isSelf() {
        return self;
    }

    @Exclude
    public void setSelf(boolean self) {
        this.self = self;
    }

    @Exclude
    public OnUserActionListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    @Exclude
    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 4871;
}
