// Stand-in for Google's Distance Matrix web service (GET /maps/api/distancematrix/json) as read by
// google-maps-services: great-circle distance between one origin and one destination, and a
// duration from a fixed speed per travel mode, in Google's JSON shape and humanReadable text.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class DistanceMatrix implements HttpHandler {

    public static final String PATH = "/maps/api/distancematrix/json";
    private static final double EARTH_RADIUS_M = 6371000;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = AppServer.parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject o = new JsonObject();
        // Only one "lat,lng" pair is read here, and anything else gives INVALID_REQUEST; Google
        // also accepts addresses, place IDs and several pipe-separated locations, returning one
        // row per origin and one element per destination.
        double[] from = latLng(q.get("origins"));
        double[] to = latLng(q.get("destinations"));
        Double speed = speedKmh(q.containsKey("mode") ? q.get("mode") : "driving");
        // This stub accepts any non-empty key, whereas Google answers REQUEST_DENIED for a key it
        // does not recognize.
        if (q.get("key") == null || q.get("key").isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "You must use an API key to authenticate each request.");
        } else if (from == null || to == null || speed == null) {
            o.addProperty("status", "INVALID_REQUEST");
            o.addProperty("error_message", "Invalid request.");
        } else {
            long meters = Math.round(greatCircle(from, to));
            long seconds = Math.round(meters / (speed / 3.6));
            JsonObject element = new JsonObject();
            element.addProperty("status", "OK");
            element.add("distance", valueText(meters, distanceText(meters)));
            element.add("duration", valueText(seconds, durationText(seconds)));
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            JsonArray rows = new JsonArray();
            rows.add(row);
            // This stub echoes the raw query text, whereas Google returns formatted addresses for
            // the locations.
            o.add("origin_addresses", single(q.get("origins")));
            o.add("destination_addresses", single(q.get("destinations")));
            o.add("rows", rows);
            o.addProperty("status", "OK");
        }
        AppServer.send(ex, 200, o.toString());
    }

    /** Average speeds: walking 5, bicycling 15, transit 25 and driving 40 km/h; null if unknown. */
    private static Double speedKmh(String mode) {
        switch (mode) {
            case "walking": return 5.0;
            case "bicycling": return 15.0;
            case "transit": return 25.0;
            case "driving": return 40.0;
            default: return null;
        }
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres. */
    static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String distanceText(long meters) {
        if (meters < 1000) return meters + " m";
        if (meters < 100000) return String.format(Locale.US, "%.1f km", meters / 1000.0);
        return (meters / 1000) + " km";
    }

    /** "1 min", "25 mins", "1 hour", "1 hour 5 mins", "2 hours 1 min"; never under one minute. */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String mins = minutes % 60 == 1 ? "1 min" : (minutes % 60) + " mins";
        if (minutes < 60) return mins;
        long hours = minutes / 60;
        String text = hours == 1 ? "1 hour" : hours + " hours";
        return minutes % 60 == 0 ? text : text + " " + mins;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static JsonArray single(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }
}
