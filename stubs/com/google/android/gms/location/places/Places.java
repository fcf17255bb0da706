/*
 * Stand-in for com.google.android.gms.location.places.Places (Google Play services, Places API):
 * the API tokens and GeoDataApi, which searches the small place list shipped in GeoDataApi.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
