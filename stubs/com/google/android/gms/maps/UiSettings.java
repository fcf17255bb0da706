/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API): the gesture
 * settings of a GoogleMap. isScrollGesturesEnabled is for tests.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
