/*
 * Holds a public GoogleApiClient; its private constructor blocks outside instantiation.
 */
package com.synemex.utils;

import com.google.android.gms.common.api.GoogleApiClient;

public class PlaceManager {
    public GoogleApiClient googleApiClient;

    private PlaceManager() {

    }
}
