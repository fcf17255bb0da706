/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services): the token of one
 * service (LocationServices.API, Places.GEO_DATA_API, ...) added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
