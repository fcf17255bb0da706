/*
 * Builds a check-in payload from a message and the latitude and longitude of SFManager's current
 * location. The coordinates are serialized as message, lat and long.
 */
package com.synemex.items.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.synemex.utils.SFManager;

public class CheckInItem {
    @SerializedName("message")
    private String message;
    @SerializedName("lat")
    private double lat;
    @SerializedName("long")
    private double lng;

    /**
     * The coordinates are taken once here, so a later location change does not update an item
     * already built.
     */
    public CheckInItem(String msg) {
        message = msg;
        Location loc = SFManager.getInstance().getCurrentLocation();
        lat = loc.getLatitude();
        lng = loc.getLongitude();
    }
}
