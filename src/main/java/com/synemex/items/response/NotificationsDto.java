/*
 * Holds one page of notifications plus a flag that tells whether later pages exist, and is
 * returned by the paged notification call.
 */
package com.synemex.items.response;

import com.synemex.items.model.NotificationsListItem;

import java.util.ArrayList;

public class NotificationsDto {

    private ArrayList<NotificationsListItem> data;
    /**
     * False unless it is set from the response.
     */
    private boolean haveMore;

    public NotificationsDto() {
        super();
        data = new ArrayList<>();

    }

    public ArrayList<NotificationsListItem> getNotification() {
        return data;
    }

    public boolean getHaveMore() {
        return haveMore;
    }

}
