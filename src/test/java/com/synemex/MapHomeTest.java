/*
 * Drives the map home of HomeActivity and the MapsActivity it starts for a destination, both under
 * Robolectric against the base class's test server. logIn signs Ann up with a chosen number of
 * subscription days, grants the fine location permission and puts the device at LAT, LNG.
 * savePlaces fills Realm with saved destinations and recent searches before launch. openMaps
 * starts MapsActivity from the home's button and keeps the request intent in lastRequest, and
 * returnFrom hands that activity's result back to the home, so the two must be called in that
 * order. The home's text views and stored preferences then show the chosen place, each travel
 * mode's time and failure dialogs.
 */
package com.synemex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.maps.MapsActivity;
import com.synemex.fragments.MapViewFragment;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.realmmodel.PlaceRealm;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the map home, picking a destination in MapsActivity and the trip time per mode. */
public class MapHomeTest extends AppTestBase {

    /**
     * The device position logIn simulates; the map camera is expected to centre there.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    private HomeActivity home;

    @Test
    public void searchedPlaceComesBackToTheMapWithItsTimes() throws Exception {
        logIn(30);
        // Home is a saved destination; Louvre Museum has a space and so becomes a recent search.
        savePlaces("Home", "Louvre Museum");
        home = launch(HomeActivity.class);
        GoogleMap map = map();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-6);
        // Zoom must be exactly 16, with no tolerance.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        MapsActivity maps = openMaps();
        RecyclerView list = maps.findViewById(R.id.recycler_view);
        // A saved destination shows its name over name + " Street", and a recent search its name
        // over Paris, as savePlaces stores them.
        assertEquals("Home\nHome Street\nLouvre Museum\nParis\n", texts(list));
        ((EditText) maps.findViewById(R.id.edt_address)).setText("eiffel");
        waitFor(() -> texts(list).startsWith("Eiffel Tower\n"));
        list.getChildAt(0).performClick();
        waitFor(() -> maps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());

        returnFrom(maps);
        assertEquals("Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France", text(R.id.btn_where_going));
        assertEquals("6 mins", text(R.id.tv_map_driving_time));
        // The preference holds the time of the mode shown, as hours:minutes:seconds.
        assertEquals("00:06:00", PreferenceUtils.getStringPref(context, "pref_destination_time", ""));
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());

        // Switching to walking replaces the stored time with the walking one and hides the driving
        // time's row.
        view(R.id.btn_map_walk).performClick();
        assertEquals("51 mins", text(R.id.tv_map_walking_time));
        assertEquals(View.INVISIBLE, ((View) view(R.id.tv_map_driving_time).getParent()).getVisibility());
        assertEquals("00:51:00", PreferenceUtils.getStringPref(context, "pref_destination_time", ""));
    }

    @Test
    public void justAWalkAndSavedDestinationsComeBackThroughTheRequestCode() throws Exception {
        logIn(30);
        savePlaces("Home");
        home = launch(HomeActivity.class);
        MapsActivity maps = openMaps();
        maps.findViewById(R.id.v_walking).performClick();
        returnFrom(maps);
        assertEquals("Just for a walk", text(R.id.btn_where_going));
        assertEquals(View.VISIBLE, view(R.id.btn_map_without_bg).getVisibility());
        // A walk sets the skip flag; picking a saved place clears it again, which the default of
        // true below proves.
        assertTrue(PreferenceUtils.getBoolPref(context, "pref_skip_destination", false));

        maps = openMaps();
        ((RecyclerView) maps.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        returnFrom(maps);
        assertEquals("Home Street", text(R.id.btn_where_going));
        assertEquals("Home", PreferenceUtils.getStringPref(context, "pref_destination_name", ""));
        assertFalse(PreferenceUtils.getBoolPref(context, "pref_skip_destination", true));
    }

    @Test
    public void tripTimesReadHoursAndMinutesAndReportFailures() throws Exception {
        logIn(30);
        home = launch(HomeActivity.class);
        MapViewFragment mapView = (MapViewFragment) top();
        // Driving at the stand-in's 40 km/h: 80 km is "2 hours", 43.3 km "1 hour 5 mins".
        mapView.haveSelectedDestination("Far", "Far away", LAT + 80 / 111.195, LNG);
        assertEquals("2h0", text(R.id.tv_map_driving_time));
        assertEquals("02:00:00", PreferenceUtils.getStringPref(context, "pref_destination_time", ""));
        mapView.haveSelectedDestination("Near", "Not so far", LAT + 43.33 / 111.195, LNG);
        assertEquals("1h05", text(R.id.tv_map_driving_time));
        assertEquals("01:05:00", PreferenceUtils.getStringPref(context, "pref_destination_time", ""));

        // With the server stopped the cycling request fails: the text and the stored time are
        // empty, and the default of x shows the empty value was written.
        server.stop();
        view(R.id.btn_map_cycling).performClick();
        assertEquals("", text(R.id.tv_map_cycling_time));
        assertEquals("", PreferenceUtils.getStringPref(context, "pref_destination_time", "x"));
        assertEquals("Could not estimate the travel time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void beforeAnyLocationFixSearchWorksAndNoTimeIsGiven() throws Exception {
        // No permission grant or simulated location here, so the home has no fix at all.
        storeLoginWithoutPassword(signUp("ann@example.com", "Ann", "+33612345678"));
        home = launch(HomeActivity.class);
        MapsActivity maps = openMaps();
        ((EditText) maps.findViewById(R.id.edt_address)).setText("eiffel");
        RecyclerView list = maps.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).startsWith("Eiffel Tower\n"));

        ((MapViewFragment) top()).haveSelectedDestination("Far", "Far away", LAT, LNG);
        assertEquals("", text(R.id.tv_map_driving_time));
        assertEquals("Could not estimate the travel time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void leavingBeforeAPlaceIsFoundShowsNoLateError() throws Exception {
        logIn(30);
        savePlaces("Louvre Museum");
        home = launch(HomeActivity.class);
        view(R.id.btn_where_going).performClick();
        // The activity is built through a controller from the home's intent so that its lifecycle
        // can be ended by hand below.
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup();
        // A recent search that the place service no longer knows: its lookup never ends the wait.
        ((RecyclerView) maps.get().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        maps.pause().stop().destroy();
        // Sixteen seconds of looper time let any pending lookup or timeout run after the activity
        // is gone.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertNotEquals(context.getString(R.string.error_get_location),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void expiredUserKeepsTwoSavedAndOneRecentPlaceUsable() throws Exception {
        // The subscription ended a day ago.
        logIn(-1);
        savePlaces("Home", "Work", "Gym", "Louvre Museum", "Eiffel Tower");
        home = launch(HomeActivity.class);
        MapsActivity maps = openMaps();
        RecyclerView list = maps.findViewById(R.id.recycler_view);
        // Saved destinations have a star, recent searches a clock; the locked ones are grey.
        String rows = "";
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            Drawable icon = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
            rows += shadowOf(icon).getCreatedFromResId() == R.drawable.ic_star_map ? "star" : "clock";
            rows += ((ColorDrawable) row.getBackground()).getColor() == Color.GRAY ? " grey, " : ", ";
        }
        // Only the first two saved destinations and the first recent search stay usable.
        assertEquals("star, star, star grey, clock, clock grey, ", rows);
        list.getChildAt(2).performClick();
        list.getChildAt(4).performClick();
        // Clicking the grey rows leaves the activity open.
        assertFalse(maps.isFinishing());
        list.getChildAt(1).performClick();
        assertTrue(maps.isFinishing());
        assertEquals("Work", PreferenceUtils.getStringPref(context, "name_map", ""));

        // Search results have no icon and are all usable.
        MapsActivity search = openMaps();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.edt_address)).setText("eiffel");
        waitFor(() -> texts(results).startsWith("Eiffel Tower\n"));
        assertEquals(View.GONE, results.getChildAt(0).findViewById(R.id.icon).getVisibility());
        results.getChildAt(0).performClick();
        waitFor(() -> search.isFinishing());
        assertEquals("Eiffel Tower", PreferenceUtils.getStringPref(context, "name_map", ""));
    }

    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private GoogleMap map() {
        // A one-element array, because the lambda can only write through an effectively final
        // variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) top().getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // Runs the async callback; without it the method would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** "Where are you going?" starts MapsActivity for the result code HomeActivity waits for. */
    private MapsActivity openMaps() {
        view(R.id.btn_where_going).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code HomeActivity is expected to wait for.
        assertEquals(6348, started.requestCode);
        assertEquals(MapsActivity.class.getName(), started.intent.getComponent().getClassName());
        lastRequest = started.intent;
        MapsActivity maps = launch(MapsActivity.class, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    /**
     * Written by openMaps and read by returnFrom.
     */
    private Intent lastRequest;

    private void returnFrom(MapsActivity maps) {
        // Passes the same request intent with the result code and data MapsActivity set, then
        // idles so the home handles them.
        shadowOf(home).receiveResult(lastRequest, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saved destinations as the name dialog stores them; names with a space are recent searches. */
    private void savePlaces(String... names) {
        // Realm must be initialised before getDefaultInstance.
        Realm.init(context);
        Realm realm = Realm.getDefaultInstance();
        // One transaction for all names, so they are committed together.
        realm.beginTransaction();
        for (String name : names) {
            if (name.contains(" ")) {
                // The id is "recent " + name, for example "recent Louvre Museum".
                realm.insert(PlaceRealm.create("recent " + name, name, "Paris"));
            } else {
                DestinationRealm destination = realm.createObject(DestinationRealm.class);
                destination.setName(name);
                // All saved destinations share these coordinates; only their names and addresses
                // differ.
                destination.setLatitude(48.87);
                destination.setLongitude(2.33);
                destination.setAddress(name + " Street");
            }
        }
        realm.commitTransaction();
    }

    /**
     * A user signed up, verified and with a PIN whose subscription ends in that many days, stored
     * as a login stores it; the device is in Paris.
     */
    private void logIn(int daysLeft) throws Exception {
        String token = signUp("ann@example.com", "Ann", "+33612345678");
        // 86400000 is the milliseconds in a day; the long constant keeps the product in long
        // arithmetic, and a daysLeft of -1 puts the end a day in the past.
        server.getUser("ann@example.com").expiresAt = System.currentTimeMillis() + daysLeft * 86400000L;
        storeLoginWithoutPassword(token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        // The simulated fix is what the map later centres on and the travel times start from.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }
}
