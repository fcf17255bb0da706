/*
 * Holds a trip's start point, destination and duration, all as strings. Gson serializes them under
 * the lat, long, destination_name, destination_lat, destination_long and duration_time keys. Each
 * field is filled only through its own setter. A field left unset stays null, and Gson leaves null
 * fields out of the JSON by default.
 */
package com.synemex.items.apidata;

import com.google.gson.annotations.SerializedName;

public class StartTripData {
    @SerializedName("lat") private String latitude;
    @SerializedName("long") private String longitude;
    @SerializedName("destination_name") private String destinationName;
    @SerializedName("destination_lat") private String destinationLat;
    @SerializedName("destination_long") private String destinationLong;
    @SerializedName("duration_time") private String durationTime;

    public void setLatitude(String startLatitude) {
        latitude = startLatitude;
    }

    public void setLongitude(String startLongitude) {
        longitude = startLongitude;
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

    public void setDurationTime(String duration) {
        durationTime = duration;
    }
}
