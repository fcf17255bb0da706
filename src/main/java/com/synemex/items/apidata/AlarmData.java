package com.synemex.items.apidata;

import com.google.gson.annotations.SerializedName;

/**
 * Body of alarmNew. safe true tells the server the user is safe (the alarm is over); false raises
 * the alarm at the given place.
 */
public class AlarmData {
    @SerializedName("lat") private String latitude;
    @SerializedName("long") private String longitude;
    @SerializedName("safe") private boolean safe;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }
}
