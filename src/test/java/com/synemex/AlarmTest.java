package com.synemex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;

import com.synemex.activities.HomeActivity;
import com.synemex.alarmservice.SoundService;
import com.synemex.enums.MapTypeButton;
import com.synemex.fragments.homealarm.HomeAlarmFragment;
import com.synemex.fragments.homestarttrip.HomeStartTripFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.TimeManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the alarm. Also holds the set-up the end-of-trip and arrival tests share: a verified
 * user with a PIN (and a guardian who has an account), stored as the login stores it, who starts
 * a trip from the home map.
 */
public class AlarmTest extends AppTestBase {

    static final String PIN = DEFAULT_PIN;
    static final String GUARDIAN_PHONE = "+33611223344";

    private List<ShadowMediaPlayer> players;

    @Before
    public void recordPlayers() {
        players = players();
    }

    /** The media players made from now on; any sound plays. */
    static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static boolean playing(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer player : players) {
            if (player.isReallyPlaying()) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ set-up shared with the other trip tests

    /**
     * The user Ann (ann@example.com), signed up with PIN {@link #PIN} and logged in as
     * LoginEmailActivity leaves her; with a guardian who is himself a user when withGuardian.
     * Location permission granted, the device at (48.85, 2.35).
     */
    static void loggedIn(AppTestBase t, boolean withGuardian) throws IOException {
        Context context = t.context;
        String token = t.signUp("ann@example.com", "ann", "+33600000001");
        if (withGuardian) {
            t.signUp("bob@example.com", "bob", GUARDIAN_PHONE);
            BodyguardsDto guardians = new BodyguardsDto();
            guardians.setBodyguard(new BodyguardsListItem("Bob", GUARDIAN_PHONE));
            t.api().updateBodyguards(token, guardians).execute();
        }
        t.storeLoginWithoutPassword(token);
        // Not the first trip: the first-trip explanation is another job's.
        PreferenceUtils.saveBoolPref(context, "pref_had_trip", true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(context, 48.85, 2.35);
    }

    private static long fixes;

    /** A new GPS fix; each comes 10 s after the last, so that none is dropped as too frequent. */
    static void moveTo(Context context, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(10 * ++fixes));
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static Fragment top(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * From the home map: picks the destination as MapsActivity hands it back (a searched place,
     * or a walk when name is empty), starts with the guardian or without, and waits until the
     * server has the trip.
     */
    static void startTrip(AppTestBase t, HomeActivity home, String name, double lat, double lng, boolean withGuardian) {
        PreferenceUtils.saveStringPref(home, "name_map", name);
        PreferenceUtils.saveStringPref(home, "location_map", "[" + lat + "," + lng + "]");
        PreferenceUtils.saveStringPref(home, "address_map", name.isEmpty() ? "" : "1 " + name + " Street");
        PreferenceUtils.saveIntPref(home, "button_type_map",
                (name.isEmpty() ? MapTypeButton.WALK : MapTypeButton.CLOCK).ordinal());
        home.findViewById(R.id.btn_where_going).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        if (withGuardian) {
            home.findViewById(R.id.btn_map_add_guardians).performClick();
            t.waitFor(() -> home.findViewById(R.id.btn_bodyguard_start) != null
                    && home.findViewById(R.id.btn_bodyguard_start).isShown());
            home.findViewById(R.id.btn_bodyguard_start).performClick();
        } else {
            home.findViewById(R.id.btn_map_without_bg).performClick();
        }
        final AppServer.User ann = t.server.getUser("ann@example.com");
        t.waitFor(() -> top(home) instanceof HomeStartTripFragment && ann.activeTrip() != null
                && PreferenceUtils.getBoolPref(home, "pref_start_trip", false));
    }

    private ActivityController<HomeActivity> homeController;

    private HomeActivity home() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        return homeController.get();
    }

    /** The SoundService that HomeActivity binds to, as the system would hand it over. */
    static void registerSoundService(Context context) {
        ServiceController<SoundService> service = Robolectric.buildService(SoundService.class).create();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SoundService.class), service.get().onBind(new Intent()));
    }

    /** A device with one camera, whose torch the alarm flickers. */
    static CameraManager camera(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        return cameraManager;
    }

    private List<String> alarms(AppServer.Trip trip) {
        List<String> alarms = new ArrayList<>();
        for (String event : trip.events) {
            if (event.startsWith("alarm ")) {
                alarms.add(event);
            }
        }
        return alarms;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void helpButtonRaisesTheAlarm() throws Exception {
        loggedIn(this, true);
        registerSoundService(context);
        CameraManager cameraManager = camera(context);
        HomeActivity home = home();
        startTrip(this, home, "Louvre", 48.86, 2.34, true);
        AppServer.Trip trip = server.getUser("ann@example.com").activeTrip();

        home.findViewById(R.id.btn_home_start_trip_help).performClick();
        waitFor(() -> !alarms(trip).isEmpty());
        assertTrue(top(home) instanceof HomeAlarmFragment);
        assertEquals("[alarm 48.85,2.35]", alarms(trip).toString());
        AppServer.User bob = server.getUser("bob@example.com");
        assertTrue(server.getNotifications(bob).get(server.getNotifications(bob).size() - 1).message
                .contains("raised an alarm"));
        assertTrue(texts(home.findViewById(R.id.fragment_content)).contains("Your guardians: Bob"));
        assertTrue(playing(players));

        // The torch flickers and the bell blinks every half second.
        ImageView bell = home.findViewById(R.id.img_home_alarm_bell);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        boolean torch = shadowOf(cameraManager).getTorchMode("0");
        int bellImage = shadowOf(bell.getDrawable()).getCreatedFromResId();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotEquals(torch, shadowOf(cameraManager).getTorchMode("0"));
        assertNotEquals(bellImage, shadowOf(bell.getDrawable()).getCreatedFromResId());

        // The screen made again (e.g. after a rotation) plays again but sends nothing more.
        homeController.recreate();
        Thread.sleep(300);
        waitFor(() -> top(homeController.get()) instanceof HomeAlarmFragment);
        assertEquals(1, alarms(trip).size());
    }

    private static Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    /** A trip with the guardian, started from the map with a headset already plugged in. */
    private HomeActivity tripWithHeadsetIn() throws IOException {
        loggedIn(this, true);
        registerSoundService(context);
        // The headset is in before the trip screen opens, which counts it as plugged in.
        context.sendStickyBroadcast(headset(1));
        HomeActivity home = home();
        startTrip(this, home, "Louvre", 48.86, 2.34, true);
        return home;
    }

    @Test
    public void headsetPulledOutDuringTheTripRaisesTheAlarm() throws Exception {
        HomeActivity home = tripWithHeadsetIn();
        AppServer.Trip trip = server.getUser("ann@example.com").activeTrip();

        context.sendStickyBroadcast(headset(0));
        waitFor(() -> alarms(trip).size() == 1);
        assertTrue(top(home) instanceof HomeAlarmFragment);
        assertEquals("[alarm 48.85,2.35]", alarms(trip).toString());
        assertTrue(playing(players));
    }

    @Test
    public void headsetPulledOutInTheBackgroundRaisesTheAlarmWithANotification() throws Exception {
        HomeActivity home = tripWithHeadsetIn();
        AppServer.Trip trip = server.getUser("ann@example.com").activeTrip();

        homeController.pause().stop();
        context.sendStickyBroadcast(headset(0));
        waitFor(() -> alarms(trip).size() == 1);
        assertTrue(playing(players));
        assertTrue(PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", false));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(context.getString(R.string.label_notification_message_10_seconds_bg),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Back in the app, the alarm screen is up and the alarm was not sent twice.
        homeController.restart().resume();
        Thread.sleep(300);
        waitFor(() -> top(home) instanceof HomeAlarmFragment);
        assertEquals(1, alarms(trip).size());
        // The screen ends the 10-second reminders.
        assertFalse(PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", true));
    }

    @Test
    public void soundAndReminderRules() {
        // A sound the app may not read plays nothing and is told.
        Uri locked = Uri.parse("content://media/external/audio/media/7");
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, locked), new SecurityException("no access"));
        SoundService sound = Robolectric.buildService(SoundService.class).create().get();
        sound.playSound(locked.toString());
        assertEquals("Your alarm sound was unavailable.", ShadowToast.getTextOfLatestToast());
        assertFalse(playing(players));

        // Ending the long reminder ends the short one with it, so a later short one can start.
        TimeManager.setAlarm(context, 10);
        TimeManager.cancelAlarm(context, 600);
        assertFalse(PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", true));
    }

    @Test
    public void alarmRules() throws Exception {
        loggedIn(this, false);
        registerSoundService(context);
        CameraManager cameraManager = camera(context);
        HomeActivity home = home();
        startTrip(this, home, "", 0, 0, false);
        AppServer.Trip trip = server.getUser("ann@example.com").activeTrip();

        // A headset pulled out that was not in when the trip screen opened, or that was plugged in
        // once the trip had started, raises nothing.
        context.sendStickyBroadcast(headset(0));
        context.sendStickyBroadcast(headset(1));
        context.sendStickyBroadcast(headset(0));
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(top(home) instanceof HomeStartTripFragment);
        assertTrue(alarms(trip).isEmpty());

        // With the silent-alarm switch of the menu on, the alarm goes out with the torch but no sound.
        ListView menu = home.findViewById(R.id.list_drawer);
        shadowOf(menu).populateItems();
        ((Checkable) menu.getChildAt(7).findViewById(R.id.switch_item_have_icon)).setChecked(true);
        home.findViewById(R.id.btn_home_start_trip_help).performClick();
        waitFor(() -> alarms(trip).size() == 1);
        assertTrue(top(home) instanceof HomeAlarmFragment);
        assertFalse(texts(home.findViewById(R.id.fragment_content)).contains("Your guardians"));
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertFalse(playing(players));
    }
}
