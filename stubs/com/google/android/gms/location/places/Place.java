/*
 * Stand-in for com.google.android.gms.location.places.Place (Google Play services, Places API):
 * the details of one place.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
