package com.synemex.items.apidata;

import com.google.gson.annotations.SerializedName;

/**
 * Where the trip ended. Coordinates are Strings, as in StartTripData.
 */
public class EndTripData {
    @SerializedName("lat") private String latitude;
    @SerializedName("long") private String longitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
