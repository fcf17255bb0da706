/*
 * Drives HomeActivity under Robolectric against AppServer. The tests cover starting a trip with or
 * without guardians, the first-trip explanation dialog, the SMS offer when the server is down,
 * check-in, guardian preselection in the picker, and TimeManager's reminder jobs. Each trip test
 * calls loggedIn first, then home(). loggedIn registers Ann and Eve, stores Eve's guardians and
 * login, and simulates a location fix. home() builds the activity and keeps the controller for
 * later lifecycle steps. pickDestination writes the preferences the map screen would leave, then
 * replays its result; an empty name means no destination. Assertions read both the server's User
 * and Trip records and the app's preferences.
 */
package com.synemex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.homestarttrip.HomeStartTripFragment;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.items.apidata.PhoneNew;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.TimeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: starting a trip with guardians or without, its reminder, and check-in. */
public class TripStartTest extends AppTestBase {

    /**
     * Eve's email. ANN and BOB are guardian phones, and ANN also belongs to a registered user, so
     * she can receive server notifications.
     */
    private static final String EMAIL = "eve@example.com";
    private static final String ANN = "+33611111111";
    private static final String BOB = "+33622222222";

    /**
     * Eve's access token, set by loggedIn and reused for direct API calls.
     */
    private String token;
    /**
     * Kept from home() so a test can move the activity through its lifecycle, as the reminder
     * check does to put the app in the background.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Picks the Louvre, chooses Ann and starts. The first trip shows a one-button explanation, and
     * dismissing it starts a server trip from the fix (48.85, 2.35) with Ann alone, notifying her
     * once.
     */
    @Test
    public void startsWithChosenGuardianAndRemindsInTheBackground() throws Exception {
        loggedIn(ANN, BOB);
        HomeActivity home = home();
        pickDestination(home, "Louvre", 48.8606, 2.3376);
        home.findViewById(R.id.btn_map_add_guardians).performClick();
        // Waits until the picker is on top and its list has loaded; Bob is the second guardian
        // stored by loggedIn.
        waitFor(() -> top(home) instanceof BodyguardsFragment && texts(top(home).getView()).contains("Bob"));

        // Ann chosen; the first trip explains itself once, naming her and the destination.
        RecyclerView list = (RecyclerView) top(home).getView().findViewById(R.id.lv_bodyguard);
        // Position 0 holds Ann, as the trip's guardian list asserted below confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        home.findViewById(R.id.btn_bodyguard_start).performClick();
        // The address is the one pickDestination builds: "1 " + name + " Street".
        String text = texts(shownDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("You are going to 1 Louvre Street.") && text.contains("Ann will be alerted"));
        shownDialog().findViewById(R.id.btn_dialog_one_button).performClick();

        AppServer.User eve = server.getUser(EMAIL);
        // Both the server trip and the local pref_start_trip flag must be set before the trip is
        // read.
        waitFor(() -> eve.activeTrip() != null && PreferenceUtils.getBoolPref(home, "pref_start_trip", false));
        AppServer.Trip trip = eve.activeTrip();
        // The start point comes from the location simulated in loggedIn, and the destination from
        // pickDestination.
        assertEquals("48.85 2.35 Louvre 48.8606 2.3376", trip.lat + " " + trip.lng + " " + trip.destinationName
                + " " + trip.destinationLat + " " + trip.destinationLng);
        assertEquals(Collections.singletonList(ANN), trip.guardianPhones);
        // Ann is a registered user, so starting the trip leaves exactly one notification for her.
        assertEquals(1, server.getNotifications(server.getUser("ann@example.com")).size());
        // pref_had_trip records that a trip has been taken; loneGuardianIsSelectedForTheTrip
        // presets it.
        assertTrue(PreferenceUtils.getBoolPref(home, "pref_had_trip", false));
        assertEquals("Ann", PreferenceUtils.getInstance(home).getBodyguardForTrip().get(0).getName());
        assertTrue(texts(top(home).getView()).contains("Your guardians: Ann\n"));

        // The 10-minute reminder, run by the app's job creator, re-arms itself and notifies only
        // while the app is in the background.
        int jobId = PreferenceUtils.getIntPref(home, "jobid30sec", 0);
        // The reminder is scheduled 600000 ms after the start, that is 10 minutes, and its id is
        // stored under jobid30sec.
        assertEquals(600000, JobManager.instance().getJobRequest(jobId).getStartMs());
        // Runs the job as its alarm would. A run stores a new job id, which is how the wait below
        // sees the job re-armed.
        runJob(jobId);
        waitFor(() -> PreferenceUtils.getIntPref(home, "jobid30sec", 0) != jobId);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the activity still in the foreground, the run posted no notification.
        assertEquals(0, shadowOf(notifications).size());
        // Pausing and stopping the activity puts the app in the background, so the next run of the
        // re-armed job must notify.
        controller.pause().stop();
        runJob(PreferenceUtils.getIntPref(home, "jobid30sec", 0));
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals(context.getString(R.string.label_notification_message_30_minutes),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
    }

    /**
     * With neither destination nor guardian, the no-guardian button explains both gaps. Once the
     * explanation is dismissed, the trip starts with no destination and no guardian phones, and
     * the next walk skips the dialog.
     */
    @Test
    public void mapStartsWithoutGuardiansOrDestinationExplainingOnce() throws Exception {
        loggedIn(ANN);
        HomeActivity home = home();
        // An empty name with (0, 0) stands for a walk without a destination.
        pickDestination(home, "", 0, 0);
        home.findViewById(R.id.btn_map_without_bg).performClick();
        String text = texts(shownDialog().getWindow().getDecorView());
        assertTrue(text, text.contains("You have not chosen a destination.") && text.contains("You have no guardian"));
        shownDialog().findViewById(R.id.btn_dialog_one_button).performClick();

        AppServer.User eve = server.getUser(EMAIL);
        // The trip screen replaces the map once the server holds an active trip.
        waitFor(() -> top(home) instanceof HomeStartTripFragment && eve.activeTrip() != null);
        assertNull(eve.activeTrip().destinationName);
        assertTrue(eve.activeTrip().guardianPhones.isEmpty());
        // With no guardian, the guardians line stays hidden.
        assertFalse(home.findViewById(R.id.text_home_start_trip_your_guardian).isShown());

        // The next walk starts at once.
        home.startHomeFragment(null, null);
        // No dialog is clicked this time, so a trip count of two shows that the second walk
        // started at once.
        pickDestination(home, "", 0, 0);
        home.findViewById(R.id.btn_map_without_bg).performClick();
        waitFor(() -> eve.trips.size() == 2);
    }

    /**
     * With the server stopped, opening the trip screen with Ann saved offers to text her. The
     * first button opens an SMS to Ann's number whose body names Eve.
     */
    @Test
    public void serverFailureOffersSmsToGuardians() throws Exception {
        loggedIn(ANN);
        HomeActivity home = home();
        // Saves Ann as the trip's guardian directly, without going through the picker.
        PreferenceUtils.getInstance(home).saveBodyguardForTrip(Collections.singletonList(new BodyguardsListItem("Ann", ANN)));
        // Stopping the server makes the trip start request fail, which brings up the SMS offer.
        server.stop();
        home.startHomeStartTripFragment();
        waitFor(() -> texts(shownDialog().getWindow().getDecorView()).contains(home.getString(R.string.error_send_sms)));
        shownDialog().findViewById(R.id.btn_dialog_two_button1).performClick();
        // Accepting the offer starts an activity whose data is the smsto: URI.
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("smsto:" + ANN, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Eve Walker"));
    }

    /**
     * A check-in with a note is recorded on the active trip and notifies Ann. After the trip's
     * guardians are cleared, the button only shows an explanation.
     */
    @Test
    public void checkInReachesGuardiansOrExplainsWithoutThem() throws Exception {
        loggedIn(ANN);
        HomeActivity home = home();
        // Selects Ann on the server too, as the picker would, before the trip starts.
        api().selectBodyguardNew(token, new PhoneNew(Collections.singletonList(ANN))).execute();
        PreferenceUtils.getInstance(home).saveBodyguardForTrip(Collections.singletonList(new BodyguardsListItem("Ann", ANN)));
        home.startHomeStartTripFragment();
        AppServer.User eve = server.getUser(EMAIL);
        waitFor(() -> eve.activeTrip() != null);

        home.findViewById(R.id.checkin_btn).performClick();
        ((EditText) shownDialog().findViewById(R.id.edit)).setText("On the bus");
        // Sends the typed note, which the server stores as the event "checkin On the bus".
        shownDialog().findViewById(R.id.btn_dialog_two_button1).performClick();
        waitFor(() -> texts(shownDialog().getWindow().getDecorView()).contains(home.getString(R.string.checkin_noti_sent)));
        assertEquals(Collections.singletonList("checkin On the bus"), eve.activeTrip().events);
        AppServer.User ann = server.getUser("ann@example.com");
        // Index 1, because notification 0 is the one sent when the trip started.
        assertTrue(server.getNotifications(ann).get(1).message.startsWith("Eve Walker checked in: On the bus"));

        // Without guardians only the explanation shows, and nothing is sent.
        PreferenceUtils.getInstance(home).clearBodyguardForTrip();
        home.findViewById(R.id.checkin_btn).performClick();
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains(home.getString(R.string.checkin_message_no_bg)));
        // Still one event: the second press sent nothing.
        assertEquals(1, eve.activeTrip().events.size());
    }

    /** In the trip picker a lone guardian is chosen already; with two, Start waits for a choice. */
    @Test
    public void loneGuardianIsSelectedForTheTrip() throws Exception {
        loggedIn(ANN, BOB);
        // Presets the first-trip flag, as for a user who has already had a trip.
        PreferenceUtils.saveBoolPref(context, "pref_had_trip", true);
        HomeActivity home = home();
        home.startBGFragment();
        waitFor(() -> top(home) instanceof BodyguardsFragment && texts(top(home).getView()).contains("Bob"));
        BodyguardsFragment picker = (BodyguardsFragment) top(home);
        // With two guardians, nothing is preselected.
        assertTrue(picker.getAdapterBodyguard().getIndexs().isEmpty());
        home.findViewById(R.id.btn_bodyguard_start).performClick();
        // A condition that holds at once; it only lets queued work run before the test checks that
        // the click did nothing.
        waitFor(() -> true);
        // Start with no choice keeps the same picker on top and selects no phones on the server.
        assertTrue(top(home) == picker && server.getUser(EMAIL).selectedPhones.isEmpty());

        BodyguardsDto one = new BodyguardsDto();
        one.setBodyguard(new BodyguardsListItem("Ann", ANN));
        // Sets Eve's guardians on the server to a list holding only Ann.
        api().updateBodyguards(token, one).execute();
        // Leaves the picker so that a fresh one loads the new list; the wait below checks that it
        // is a new fragment.
        home.onBackPressed();
        home.startBGFragment();
        waitFor(() -> top(home) != picker && texts(top(home).getView()).contains("Ann"));
        // The lone guardian is preselected without any click.
        assertEquals(ANN, ((BodyguardsFragment) top(home)).getAdapterBodyguard().getIndexs().get(0).getPhone());
        home.findViewById(R.id.btn_bodyguard_start).performClick();
        waitFor(() -> top(home) instanceof HomeStartTripFragment);
        // Start then selects that phone on the server and opens the trip screen.
        assertEquals(Collections.singletonList(ANN), server.getUser(EMAIL).selectedPhones);
    }

    /** Up to 10 s and longer delays each keep one job, armed once until cancelled. */
    @Test
    public void timeManagerKeepsOneReminderPerSlot() {
        // A 10 s delay goes to the jobid10sec slot and 600 s to jobid30sec; each start delay is
        // the seconds times 1000.
        TimeManager.setAlarm(context, 10);
        TimeManager.setAlarm(context, 600);
        int short10 = PreferenceUtils.getIntPref(context, "jobid10sec", -1);
        int long600 = PreferenceUtils.getIntPref(context, "jobid30sec", -1);
        assertEquals(10000, JobManager.instance().getJobRequest(short10).getStartMs());
        assertEquals(600000, JobManager.instance().getJobRequest(long600).getStartMs());
        // Arming a slot that is already armed leaves its stored id unchanged.
        TimeManager.setAlarm(context, 600);
        assertEquals(long600, PreferenceUtils.getIntPref(context, "jobid30sec", -1));

        // Cancelling the short slot drops its job and writes isPlayingNoti10sec as false. Reading
        // it with a default of true means a missing write would fail the check.
        TimeManager.cancelAlarm(context, 10);
        assertNull(JobManager.instance().getJobRequest(short10));
        assertFalse(PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", true));
        assertNotNull(JobManager.instance().getJobRequest(long600));
        TimeManager.cancelAlarm(context, 600);
        assertNull(JobManager.instance().getJobRequest(long600));
        // After a cancel, arming the slot again yields a new job id.
        TimeManager.setAlarm(context, 600);
        assertNotEquals(long600, PreferenceUtils.getIntPref(context, "jobid30sec", -1));
    }

    // ------------------------------------------------------------------ helpers

    /** What the alarm android-job set would start when the job is due. */
    private void runJob(int jobId) {
        // startCommand delivers the intent that createIntent builds for this job id to a freshly
        // created service.
        Robolectric.buildService(PlatformAlarmServiceExact.class,
                PlatformAlarmServiceExact.createIntent(context, jobId, null)).create().startCommand(0, 1);
    }

    private HomeActivity home() {
        // setup() carries the activity through create, start and resume.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** What MapsActivity hands back: a place, or a walk when the name is empty. */
    private void pickDestination(HomeActivity home, String name, double lat, double lng) {
        // location_map is written as "[lat,lng]", e.g. "[48.8606,2.3376]" for the Louvre or
        // "[0.0,0.0]" for a walk.
        PreferenceUtils.saveStringPref(home, "name_map", name);
        PreferenceUtils.saveStringPref(home, "location_map", "[" + lat + "," + lng + "]");
        PreferenceUtils.saveStringPref(home, "address_map", "1 " + name + " Street");
        // The button may not exist until the home fragment is shown.
        waitFor(() -> home.findViewById(R.id.btn_where_going) != null);
        home.findViewById(R.id.btn_where_going).performClick();
        // Replays the result of the activity the button started, with an empty intent, so the
        // screen reads the stored preferences.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    private static Dialog shownDialog() {
        // The most recent dialog Robolectric saw shown.
        return ShadowDialog.getLatestDialog();
    }

    private static Fragment top(HomeActivity home) {
        // The fragment currently in the activity's content container.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Eve, logged in as a login leaves her, with guardians (the first one, Ann, a user too), at (48.85, 2.35). */
    private void loggedIn(String... guardians) throws Exception {
        // Ann is signed up first, with the ANN phone, so she exists as a user who can receive
        // notifications.
        signUp("ann@example.com", "Ann Lee", ANN);
        token = signUp(EMAIL, "Eve Walker", "+33600000009");
        BodyguardsDto dto = new BodyguardsDto();
        for (String phone : guardians) {
            // Any phone other than ANN is named Bob.
            dto.setBodyguard(new BodyguardsListItem(phone.equals(ANN) ? "Ann" : "Bob", phone));
        }
        api().updateBodyguards(token, dto).execute();
        // Stores Eve's token as a login would, before any activity is built.
        storeLogin(token);
        // Location permission and a simulated GPS fix give the trip its start point, (48.85,
        // 2.35).
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }
}
