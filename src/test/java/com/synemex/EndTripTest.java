/*
 * Checks the end of a trip or of an alarm once the PIN is typed, the count of wrong PINs, the PIN
 * mail they set off and the forgotten PIN dialog. Each test starts a trip through AlarmTest's
 * helpers and reads the server's record of ann's active trip, her mails and bob's notifications to
 * see what the app sent. typePin sets the PIN field's text and advances the looper a little, which
 * is how the PIN screen reacts without a button press. The failing cases make the end call fail by
 * stopping the server or by pointing the app at a server that answers 410.
 */
package com.synemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.MapViewFragment;
import com.synemex.fragments.pincode.PinCodeFragment;
import com.synemex.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static com.synemex.AlarmTest.startTrip;
import static com.synemex.AlarmTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: ending a trip or an alarm with the PIN, the wrong-PIN count and the forgotten PIN. */
public class EndTripTest extends AppTestBase {

    private HomeActivity home;

    /**
     * Gives the shadowed Geocoder one address for location lookups, used when the end point's
     * address is looked up after the trip.
     */
    @Before
    public void geocoder() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Rue de Rivoli");
        shadowOf(new Geocoder(context)).setFromLocation(Collections.singletonList(address));
    }

    private AppServer.User ann() {
        return server.getUser("ann@example.com");
    }

    /**
     * Signs ann in, with bob as guardian when asked, launches the home screen and starts a trip to
     * the Louvre; returns the server's live record of it.
     */
    private AppServer.Trip onTrip(boolean withGuardian) throws Exception {
        AlarmTest.loggedIn(this, withGuardian);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        startTrip(this, home, "Louvre", 48.86, 2.34, withGuardian);
        return ann().activeTrip();
    }

    private void typePin(String pin) {
        ((EditText) home.findViewById(R.id.edt_pincode)).setText(pin);
        // 100 ms of looper time lets the PIN screen check the text and act on it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * All text of the latest dialog's window, one line per visible text view.
     */
    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void click(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
    }

    @Test
    public void arrivedSafelyEndsTheTripWithThePin() throws Exception {
        AppServer.Trip trip = onTrip(true);
        // "Arrived safely" first asks for the PIN; the trip stays open until it is typed.
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof PinCodeFragment);
        assertTrue(texts(home.findViewById(R.id.fragment_content)).contains("Enter your PIN to end the trip"));

        // Both reports carry the place where the PIN is typed.
        AlarmTest.moveTo(context, 48.9, 2.4);
        // The right PIN ends the trip; waitFor polls until the safe notice is shown.
        typePin(AlarmTest.PIN);
        waitFor(() -> dialogText().contains("Your guardians have been told that you arrived safely."));
        assertNotEquals(0, trip.endedAt);
        assertEquals("48.9", trip.endLat);
        // One event only: the safe report, with the position set just before typing.
        assertEquals("[safe 48.9,2.4]", trip.events.toString());
        AppServer.User bob = server.getUser("bob@example.com");
        assertTrue(server.getNotifications(bob).get(server.getNotifications(bob).size() - 1).message
                .contains("ended the trip safely"));
        // The 30-second notice pref is read with true as default, so false means it was written as
        // false.
        assertFalse(PreferenceUtils.getBoolPref(home, "isPlayingNoti30sec", true));
        // No scheduled jobs remain once the trip has ended.
        assertTrue(JobManager.instance().getAllJobRequests().isEmpty());

        // OK: the end point's address is looked up and the map offers to save the destination.
        click(R.id.btn_dialog_one_button);
        waitFor(() -> top(home) instanceof MapViewFragment);
        assertTrue(dialogText().contains("Do you want to save this destination?"));
    }

    @Test
    public void cancellingTheAlarmWithThePinStopsItAndReturnsHome() throws Exception {
        // Player shadows gathered before the alarm starts, so AlarmTest.playing can check them
        // later.
        List<ShadowMediaPlayer> players = AlarmTest.players();
        AlarmTest.registerSoundService(context);
        CameraManager camera = AlarmTest.camera(context);
        AppServer.Trip trip = onTrip(true);
        // Help raises the alarm; one server event marks it as reported.
        home.findViewById(R.id.btn_home_start_trip_help).performClick();
        waitFor(() -> trip.events.size() == 1);
        assertTrue(AlarmTest.playing(players));
        // Cancelling an alarm also goes through the PIN screen.
        home.findViewById(R.id.btn_home_alarm_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(home) instanceof PinCodeFragment);

        typePin(AlarmTest.PIN);
        waitFor(() -> trip.endedAt != 0);
        // No safe alarm after an alarm: the trip no longer runs.
        assertEquals(1, trip.events.size());
        // The torch stays off, both now and two seconds later.
        assertFalse(shadowOf(camera).getTorchMode("0"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(AlarmTest.playing(players));
        // With an alarm behind, the map offers to call or text the guardians.
        waitFor(() -> top(home) instanceof MapViewFragment);
        assertTrue(dialogText().contains(context.getString(R.string.text_dialog_end_alarm)));
    }

    @Test
    public void wrongPinsAreCountedAndTheFourthMailsThePin() throws Exception {
        // Without guardians, so the wrong PINs only touch the count and the mail.
        AppServer.Trip trip = onTrip(false);
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 1; i <= 4; i++) {
            // The mail is checked before each try, so it proves that none of the first three wrong
            // PINs set it off.
            assertFalse(server.mailDue("forgetpinCode", "ann@example.com"));
            typePin("9999");
            String fail = ((TextView) home.findViewById(R.id.text_pincode_fail)).getText().toString();
            // Singular for 1 ("1 failed attempt"), plural from 2 on ("2 failed attempts").
            assertEquals(i == 1 ? "1 failed attempt" : i + " failed attempts", fail);
        }
        // The fourth wrong PIN sets off the "forgetpinCode" mail.
        waitFor(() -> server.mailDue("forgetpinCode", "ann@example.com"));
        // A fifth wrong PIN; the pause and the settle in waitFor let any call it started finish,
        // and the mail count stays 1.
        typePin("9999");
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, server.getMails().size());
        assertEquals(0, trip.endedAt);
        assertTrue(top(home) instanceof PinCodeFragment);

        // "Forgot PIN": an invalid address is refused, a valid one gets the PIN mailed.
        home.findViewById(R.id.btn_pincode_forgot_pin).performClick();
        // "ann@example" is refused with the invalid address alert, and no mail is due yet.
        forgotPinDialog("ann@example");
        assertEquals(context.getString(R.string.error_alert_invalid_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        home.findViewById(R.id.btn_pincode_forgot_pin).performClick();
        // A valid address sends the "forgetPinCodeNew" mail and ends on the success alert.
        forgotPinDialog("ann@example.com");
        waitFor(() -> server.mailDue("forgetPinCodeNew", "ann@example.com"));
        waitFor(() -> context.getString(R.string.text_pincode_forgot_success).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    private void forgotPinDialog(String email) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failingServerOffersTheEndOfTripSmsToTheGuardians() throws Exception {
        onTrip(true);
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        // With the server stopped, the end call fails after the PIN, and the app offers to text
        // the guardians instead.
        server.stop();
        typePin(AlarmTest.PIN);
        waitFor(() -> dialogText().contains(context.getString(R.string.error_send_sms)));
        // The first button opens the SMS app, addressed to the guardian, with a body that starts
        // with the safe message.
        click(R.id.btn_dialog_two_button1);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("smsto:" + AlarmTest.GUARDIAN_PHONE, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("ann has arrived safely."));
        // The text is offered, yet the app still goes on to the map.
        waitFor(() -> top(home) instanceof MapViewFragment);
    }

    @Test
    public void expiredAccountStillTextsTheGuardiansAndGoesOn() throws Exception {
        onTrip(true);
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        // Every request now answers 410, which the app shows as the account having expired during
        // the trip.
        failingServer(410);
        typePin(AlarmTest.PIN);
        waitFor(() -> dialogText().contains(context.getString(R.string.text_dialog_account_expired_during_trip)));
        // Here the texting choice is the second button; it too leads to the guardian's number and
        // then the map.
        click(R.id.btn_dialog_two_button2);
        assertEquals("smsto:" + AlarmTest.GUARDIAN_PHONE, shadowOf(home).getNextStartedActivity().getDataString());
        waitFor(() -> top(home) instanceof MapViewFragment);
    }

    @Test
    public void endOfTripWithoutGuardiansAdvisesOneEveryFourthTrip() throws Exception {
        // Three trips without guardians are behind; this one is the fourth.
        PreferenceUtils.saveIntPref(context, "pref_number_safe_without_bg", 3);
        onTrip(false);
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        typePin(AlarmTest.PIN);
        waitFor(() -> dialogText().contains(context.getString(R.string.text_dialog_end_alarm_without_bg)));
        // The fourth trip without guardians shows the advice and resets the count from 3 to 0.
        assertEquals(0, PreferenceUtils.getIntPref(home, "pref_number_safe_without_bg", -1));
        click(R.id.btn_dialog_one_button);
        waitFor(() -> top(home) instanceof MapViewFragment);

        // The next trip without guardians ends straight on the map.
        startTrip(this, home, "Louvre", 48.86, 2.34, false);
        home.findViewById(R.id.btn_home_start_trip_arrived_safely).performClick();
        ShadowLooper.idleMainLooper();
        typePin(AlarmTest.PIN);
        waitFor(() -> top(home) instanceof MapViewFragment);
        // The count goes from 0 to 1 with no advice dialog, and the map's save offer is the latest
        // dialog.
        assertEquals(1, PreferenceUtils.getIntPref(home, "pref_number_safe_without_bg", -1));
        assertTrue(dialogText().contains("Do you want to save this destination?"));
    }
}
