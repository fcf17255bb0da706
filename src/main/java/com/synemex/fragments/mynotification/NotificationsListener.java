/*
 * Callbacks the presenter uses to return the results of its three notification requests to the
 * screen: a success and a non-success method for each, and one shared network-failure method.
 */
package com.synemex.fragments.mynotification;

import com.synemex.items.model.NotificationsListItem;

import java.util.ArrayList;

/**
 * Listener of Notifications
 */
public interface NotificationsListener {
    /**
     * haveMore is the server's flag saying further pages can be requested.
     */
    void getNotiResultSuccess(ArrayList<NotificationsListItem> listNotifications, boolean haveMore);

    void getNotiResultNotSuccess(int statusCode, String errors);

    void readOneNotiResultSuccess();

    void readOneNotiResultNotSuccess(int statusCode, String errors);

    void readNotiResultSuccess();

    void readNotiResultNotSuccess(int statusCode, String errors);

    /**
     * Called for a network failure of any request, with no detail about which one.
     */
    void fail();
}
