/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps Android API): where
 * the map camera points and its zoom. The app never reads it; tests read it through
 * GoogleMap.getCameraPosition().
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
