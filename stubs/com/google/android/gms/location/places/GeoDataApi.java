/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi (Google Play services, Places
 * API): autocomplete and place details over the small place list PLACES below, instead of
 * Google's place database. A place matches when every word of the query occurs, ignoring case, in
 * its name or address; with bounds, the nearest to their centre come first.
 */
package com.google.android.gms.location.places;

import android.location.Location;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {

    private static final StandInPlace[] PLACES = {
            new StandInPlace("stand-in-eiffel-tower", "Eiffel Tower",
                    "Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France", 48.85837, 2.29448),
            new StandInPlace("stand-in-louvre", "Louvre Museum",
                    "Rue de Rivoli, 75001 Paris, France", 48.86061, 2.33764),
            new StandInPlace("stand-in-british-museum", "British Museum",
                    "Great Russell Street, London WC1B 3DG, United Kingdom", 51.51943, -0.12696),
            new StandInPlace("stand-in-kings-cross", "King's Cross Station",
                    "Euston Road, London N1 9AL, United Kingdom", 51.53202, -0.12339),
            new StandInPlace("stand-in-central-park", "Central Park",
                    "New York, NY 10024, United States", 40.78286, -73.96535),
            new StandInPlace("stand-in-grand-central", "Grand Central Terminal",
                    "89 East 42nd Street, New York, NY 10017, United States", 40.75273, -73.97723),
            new StandInPlace("stand-in-golden-gate-bridge", "Golden Gate Bridge",
                    "Golden Gate Bridge, San Francisco, CA 94129, United States", 37.81993, -122.47826),
            new StandInPlace("stand-in-sydney-opera-house", "Sydney Opera House",
                    "Bennelong Point, Sydney NSW 2000, Australia", -33.85678, 151.21530),
            new StandInPlace("stand-in-brandenburg-gate", "Brandenburg Gate",
                    "Pariser Platz, 10117 Berlin, Germany", 52.51628, 13.37770),
            new StandInPlace("stand-in-ben-thanh-market", "Ben Thanh Market",
                    "Le Loi, Ben Thanh Ward, District 1, Ho Chi Minh City, Vietnam", 10.77253, 106.69803),
            new StandInPlace("stand-in-shibuya-station", "Shibuya Station",
                    "2 Chome Dogenzaka, Shibuya City, Tokyo 150-0043, Japan", 35.65803, 139.70164),
    };

    GeoDataApi() {
    }

    /**
     * This search ignores the client and the filter and runs at once on the calling thread,
     * whereas the Places API sends the query through the connected client to Google's servers and
     * applies the filter to the suggestions.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<StandInPlace> found = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (StandInPlace place : PLACES) {
            String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        if (bounds != null) {
            final LatLng centre = bounds.getCenter();
            Collections.sort(found, new Comparator<StandInPlace>() {
                @Override
                public int compare(StandInPlace a, StandInPlace b) {
                    return Float.compare(a.distanceTo(centre), b.distanceTo(centre));
                }
            });
        }
        // The status here is always success, unlike the Places API, whose result can carry a
        // failure status, for example when the request does not reach the service.
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS,
                new ArrayList<AutocompletePrediction>(found)));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (StandInPlace place : PLACES) {
                if (place.id.equals(id)) {
                    found.add(place);
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(Status.RESULT_SUCCESS, found));
    }

    private static final class StandInPlace implements Place, AutocompletePrediction {
        final String id;
        final String name;
        final String address;
        final LatLng latLng;

        StandInPlace(String id, String name, String address, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = new LatLng(latitude, longitude);
        }

        float distanceTo(LatLng point) {
            float[] results = new float[1];
            Location.distanceBetween(latLng.latitude, latLng.longitude, point.latitude, point.longitude, results);
            return results[0];
        }

        @Override
        public String getPlaceId() {
            return id;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle matchStyle) {
            return name;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle matchStyle) {
            return address;
        }

        @Override
        public CharSequence getAddress() {
            return address;
        }

        @Override
        public LatLng getLatLng() {
            return latLng;
        }
    }
}
