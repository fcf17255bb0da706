/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services): only the
 * API token the app adds to its GoogleApiClient. The app reads locations from Android's
 * LocationManager itself.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
