/*
 * Realm record for a named destination with an address and coordinates. Latitude and longitude are
 * boxed Double rather than double. A getter therefore returns null for a coordinate that was never
 * set, and unboxing that value to double would throw.
 */
package com.synemex.items.realmmodel;

import io.realm.RealmObject;

public class DestinationRealm extends RealmObject {
    private String name;
    private Double latitude;
    private Double longitude;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
