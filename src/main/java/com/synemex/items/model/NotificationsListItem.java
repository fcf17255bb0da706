package com.synemex.items.model;

import com.google.gson.annotations.SerializedName;

/**
 * One notification of a getNotification page.
 */
public class NotificationsListItem {
    @SerializedName("id")
    private int id;
    @SerializedName("message")
    private String message;
    /**
     * A map address to open; empty when the message itself holds the coordinates after "search/".
     */
    @SerializedName("link_map")
    private String linkMap;
    /**
     * 1 means read, 0 unread.
     */
    @SerializedName("is_read")
    private int isRead;
    @SerializedName("created_at")
    private String createdAt;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Never null: an absent key reads as no link.
     */
    public String getLinkMap() {
        return linkMap == null ? "" : linkMap;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
