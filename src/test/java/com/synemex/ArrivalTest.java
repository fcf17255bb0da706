/*
 * Drives HomeActivity through a trip to a destination at 48.86, 2.34 and checks what follows once
 * the reported position comes within reach of it: the arrival countdown, the trip's end at the
 * server, bob's messages and the closing notice. Each test signs in through AlarmTest.loggedIn,
 * starts the trip with AlarmTest.startTrip and keeps the server's live record of that trip, so its
 * fields show the app's calls as they land. Time passes only as the tests advance the main looper.
 */
package com.synemex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.synemex.activities.HomeActivity;
import com.synemex.fragments.MapViewFragment;
import com.synemex.fragments.homestarttrip.ArrivedDestinationFragment;
import com.synemex.fragments.homestarttrip.HomeStartTripFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static com.synemex.AlarmTest.moveTo;
import static com.synemex.AlarmTest.startTrip;
import static com.synemex.AlarmTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: reaching the destination during a trip ends it after a 10-second countdown. */
public class ArrivalTest extends AppTestBase {

    /**
     * Kept beside the activity so that a test can pause and stop it and let the countdown run with
     * the app in the background.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Signs ann in, with bob as guardian when asked, launches the home screen and starts the trip;
     * the returned record's endedAt stays 0 until the app ends the trip.
     */
    private AppServer.Trip onTripToTheLouvre(boolean withGuardian) throws Exception {
        AlarmTest.loggedIn(this, withGuardian);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        startTrip(this, home, "Louvre", 48.86, 2.34, withGuardian);
        return server.getUser("ann@example.com").activeTrip();
    }

    /**
     * The countdown digit as shown, without the newline that texts appends.
     */
    private String countdown() {
        return texts(home.findViewById(R.id.text_arrived_des_number)).trim();
    }

    private List<String> bobsMessages() {
        List<String> messages = new ArrayList<>();
        for (AppServer.Notification n : server.getNotifications(server.getUser("bob@example.com"))) {
            // Keeps the text before the first "###" of each message, so contains("ann is safe.")
            // compares whole messages.
            messages.add(n.message.split("###")[0]);
        }
        return messages;
    }

    @Test
    public void reachingTheDestinationEndsTheTripAfterTheCountdown() throws Exception {
        AppServer.Trip trip = onTripToTheLouvre(true);
        // About 22 m north and 15 m east of the destination (0.0002 degrees each way), close
        // enough to open the arrival fragment.
        moveTo(context, 48.8602, 2.3402);
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof ArrivedDestinationFragment);
        assertEquals("10", countdown());

        // One second a step (each a little late, as the looper runs in frames).
        ShadowLooper.idleMainLooper(9500, TimeUnit.MILLISECONDS);
        assertEquals("1", countdown());
        // Waiting out every call under way shows that the trip is still open at 1, not merely
        // unreported.
        settle();
        assertEquals(0, trip.endedAt);

        // The last second runs the countdown out; waitFor then polls until the server has both the
        // end and bob's notification.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> trip.endedAt != 0 && bobsMessages().contains("ann is safe."));
        assertEquals("48.86", trip.endLat);
        assertTrue(bobsMessages().contains("ann ended the trip safely."));
        // The notice left after the end; with a guardian it says protection is off and that the
        // guardian was notified.
        String notice = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(notice.contains("Protection is off"));
        assertTrue(notice.contains(context.getString(R.string.text_dialog_guardian_has_been_notified)));

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_one_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof MapViewFragment);
    }

    @Test
    public void dontStopReturnsToTheTrip() throws Exception {
        AppServer.Trip trip = onTripToTheLouvre(false);
        // Half a kilometre away is not there yet.
        moveTo(context, 48.8645, 2.34);
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof HomeStartTripFragment);

        // Back within reach, about 13 m from the destination (0.0001 degrees each way), so the
        // countdown starts.
        moveTo(context, 48.8601, 2.3401);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        home.findViewById(R.id.btn_arrived_des_dont_stop).performClick();
        // Ten more seconds would have run the countdown out; after "don't stop" the trip fragment
        // is back and the server's trip stays open.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        settle();
        assertTrue(top(home) instanceof HomeStartTripFragment);
        assertEquals(0, trip.endedAt);

        // The trip goes on without a destination: being there again opens nothing.
        moveTo(context, 48.86, 2.34);
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof HomeStartTripFragment);
    }

    @Test
    public void backLeavesTheCountdownAndTheTripGoesOn() throws Exception {
        AppServer.Trip trip = onTripToTheLouvre(false);
        moveTo(context, 48.8601, 2.3401);
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof ArrivedDestinationFragment);
        // Eleven seconds, more than the whole countdown, pass after back, and the trip is still
        // open.
        home.onBackPressed();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        settle();
        assertEquals(0, trip.endedAt);
    }

    @Test
    public void countdownEndings() throws Exception {
        // "No" ends the trip at once; without guardians the notice says so.
        AppServer.Trip trip = onTripToTheLouvre(false);
        moveTo(context, 48.8601, 2.3401);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btn_arrived_des_no).performClick();
        waitFor(() -> trip.endedAt != 0);
        // An early end leaves the display at 0.
        assertEquals("0", countdown());
        String notice = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(notice.contains(context.getString(R.string.text_dialog_trip_end_auto_not_bg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_one_button).performClick();
        ShadowLooper.idleMainLooper();

        // Counting down in the background, the notice also comes as a notification.
        moveTo(context, 48.85, 2.35);
        // Starting about 1.1 km south and 0.7 km east of the destination, so the second trip
        // begins out of reach.
        startTrip(this, home, "Louvre", 48.86, 2.34, false);
        AppServer.Trip second = server.getUser("ann@example.com").activeTrip();
        moveTo(context, 48.8601, 2.3401);
        ShadowLooper.idleMainLooper();
        // Pausing and stopping the activity puts the app in the background before the countdown's
        // 10 seconds run out.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        waitFor(() -> second.endedAt != 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted carries the same no-guardian notice that the dialog
        // showed.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.text_dialog_trip_end_auto_not_bg),
                notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
