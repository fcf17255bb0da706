package com.synemex.items.apidata;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates and duration are all Strings, so callers format numbers before setting them.
 */
public class StartTripData {
    @SerializedName("lat") private String latitude;
    @SerializedName("long") private String longitude;
    @SerializedName("destination_name") private String destinationName;
    @SerializedName("destination_lat") private String destinationLat;
    @SerializedName("destination_long") private String destinationLong;
    @SerializedName("duration_time") private String durationTime;

    /**
     * The parameter names mention an incident, but these set the trip's starting point.
     */
    public void setLatitude(String incidentLatitude) {
        latitude = incidentLatitude;
    }

    public void setLongitude(String incidentLongitude) {
        longitude = incidentLongitude;
    }

    public void setDestinationName(String destination) {
        destinationName = destination;
    }

    public void setDestinationLat(String destinationLati) {
        destinationLat = destinationLati;
    }

    public void setDestinationLong(String destinationLongi) {
        destinationLong = destinationLongi;
    }

    /**
     * The value is stored under duration_time whatever the parameter is called.
     */
    public void setDurationTime(String endTime) {
        durationTime = endTime;
    }
}
