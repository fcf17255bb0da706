/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Play services,
 * Places API): the app passes none, so it has no members.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
