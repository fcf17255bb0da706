/*
 * Robolectric tests for the notifications screen in HomeActivity and for Firebase messages handled
 * by SFMessagingService. A sender account raises alarms through the app's API, which gives the ANN
 * account one notification per alarm. The tests then log in as ANN, open the fourth drawer row and
 * check several things: the unread count in that row's label, pages of ten rows in the recycler,
 * read flags on AppServer, the two-button dialog and the intent its first button starts. home()
 * must run before openNotifications, and it stores the controller in homeController, which the
 * first test uses to pause and resume the activity.
 */
package com.synemex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.activities.loginemail.LoginEmailActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.adapters.NotificationsListAdapter;
import com.synemex.items.apidata.AlarmData;
import com.synemex.items.apidata.PhoneNew;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.DrawerItem;
import com.synemex.items.model.NotificationsListItem;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.services.SFMessagingService;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the notifications screen and pushed messages. */
public class NotificationsTest extends AppTestBase {

    /**
     * Shared by every account these tests sign up, so logIn can reuse it.
     */
    private static final String PASSWORD = "secret123";
    private static final String ANN = "ann@example.org", ANN_PHONE = "+33622222222";
    /**
     * The text after "###" in each notification built from an alarm with a place; its coordinates
     * are the latitude and longitude that alarms() sends when withPlace is true.
     */
    private static final String LINK = "https://www.google.com/maps/search/48.85,2.35";
    /**
     * The dialog shows only this part of a notification; the list row shows the full message, so
     * the check below joins it to LINK with "###".
     */
    private static final String ALARM = "Bob raised an alarm and may need help.";

    @Test
    public void screenPagesReadsAllReadsOneAndOpensTheMapLink() throws Exception {
        String bob = signUp("bob@example.org", "Bob", "+33611111111", PASSWORD);
        signUp(ANN, "Ann", ANN_PHONE, PASSWORD);
        // Twelve notifications: the first page holds ten, and the last two arrive only after
        // scrolling.
        alarms(bob, 12, true);
        logIn(ANN, PASSWORD);
        final HomeActivity home = home();
        // Before the screen opens, the label carries the unread count in parentheses.
        waitFor(() -> drawerRow(home).equals("Notifications (12)"));

        openNotifications(home);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_notifications);
        // Opening the screen loads one page of ten and marks the notifications read, so the count
        // disappears from the label.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && drawerRow(home).equals("Notifications"));
        assertTrue(texts(list).contains(ALARM + "###" + LINK));
        AppServer.User ann = server.getUser(ANN);
        // Each notification is set back to unread so that the single-tap check further down can
        // tell which one a tap marks read.
        for (AppServer.Notification n : server.getNotifications(ann)) {
            assertTrue(n.read);
            n.read = false;
        }

        // Back from another app: the next page still loads.
        homeController.pause().resume();
        // Scrolling far past the end asks for the next page, even after the pause and resume
        // above.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the newest notification, which is the last in the server's list (index 11), as
        // the next two checks show.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ALARM, dialogText(dialog));
        // Only the tapped notification becomes read; index 10 stays unread.
        waitFor(() -> server.getNotifications(ann).get(11).read);
        assertFalse(server.getNotifications(ann).get(10).read);

        // Without an activity that resolves the link, the button starts nothing (see the last
        // screen test), so a browser is registered for it first.
        viewableLink(LINK);
        dialog.findViewById(R.id.btn_dialog_two_button1).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(LINK, map.getDataString());
    }

    @Test
    public void pushedTokenIsTheDeviceIdOfLoginAndVerification() throws Exception {
        // Signed up with a phone that is not verified yet.
        String token = register(ANN, "Ann", PASSWORD);
        // The account now has a phone but has not verified it.
        api().updatePhone(token, ANN_PHONE).execute();
        // A new-token event stores the token in the key_fcm_token preference before any login.
        pushToken("token-1");
        assertEquals("token-1", PreferenceUtils.getStringPref(context, "key_fcm_token", ""));

        Activity login = launch(LoginEmailActivity.class);
        ((EditText) login.findViewById(R.id.edit_emaill)).setText(ANN);
        ((EditText) login.findViewById(R.id.edit_email_pass)).setText(PASSWORD);
        login.findViewById(R.id.btn_email_signin).performClick();
        waitFor(() -> storedUser() != null);
        // Login sends the token stored at that moment as the user's deviceId.
        assertEquals("token-1", server.getUser(ANN).deviceId);

        // Not verified yet: login goes on to the code, which the screen asks for anew.
        pushToken("token-2");
        // With an unverified phone, login continues to VerifyPhoneActivity instead of home.
        Activity verify = next(login);
        assertTrue(verify instanceof VerifyPhoneActivity);
        // Two phone updates: one from the API call above and one that the verify screen sends to
        // request a new code.
        waitFor(() -> server.getUser(ANN).phoneUpdates == 2);
        ((EditText) verify.findViewById(R.id.edit_verify_otp_code)).setText(server.otpFor(ANN_PHONE));
        // Moves the main looper's clock forward a second so posted work on the entered code runs
        // before waiting on the server.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> server.getUser(ANN).verified);
        // Verification sends the token pushed after login, replacing the one sent at login.
        assertEquals("token-2", server.getUser(ANN).deviceId);
    }

    @Test
    public void pushedMessageRaisesTheCountAndIsShownOnceWithItsPlace() throws Exception {
        String bob = signUp("bob@example.org", "Bob", "+33611111111", PASSWORD);
        signUp(ANN, "Ann", ANN_PHONE, PASSWORD);
        // One notification exists before ANN logs in, so the label starts at 1.
        alarms(bob, 1, true);
        logIn(ANN, PASSWORD);
        final HomeActivity home = home();
        waitFor(() -> drawerRow(home).equals("Notifications (1)"));

        // A second notification is created before the push arrives, so the refreshed count is 2.
        alarms(bob, 1, true);
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.n.title", "Synemex").putExtra("message", ALARM + "###https://maps.example/search/1.5,-2.25");
        // Delivers a message event to the service; "message" holds the full text with its "###"
        // part.
        Robolectric.buildService(SFMessagingService.class, push).create().startCommand(0, 1);
        // The whole message is kept, "###" included, for the notifications screen to show later.
        assertEquals(ALARM + "###https://maps.example/search/1.5,-2.25", PreferenceUtils.getStringPref(context, "noti_key_message", ""));
        // The "?" default shows that the link preference was written as an empty string, not left
        // unset.
        assertEquals("", PreferenceUtils.getStringPref(context, "noti_key_linkmaps", "?"));
        // The push alone refreshes the drawer's count.
        waitFor(() -> drawerRow(home).equals("Notifications (2)"));

        openNotifications(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ALARM, dialogText(dialog));
        // Showing the pushed message empties its preference, which is what keeps it from being
        // shown again below.
        assertEquals("", PreferenceUtils.getStringPref(context, "noti_key_message", "?"));
        // No link: the place is read from "search/lat,long".
        dialog.findViewById(R.id.btn_dialog_two_button1).performClick();
        // The place comes from the text after "search/": for "search/1.5,-2.25" the latitude is
        // 1.5 and the longitude is -2.25, which gives "geo:1.5,-2.25?q=1.5,-2.25".
        assertEquals("geo:1.5,-2.25?q=1.5,-2.25", shadowOf(home).getNextStartedActivity().getDataString());

        // Leaving for drawer item 0 and coming back creates no new dialog: the latest one is still
        // the dismissed pushed dialog.
        home.selectItem(0);
        openNotifications(home);
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }

    @Test
    public void pagingStopsWhenTheServerHasNoMore() throws Exception {
        String bob = signUp("bob@example.org", "Bob", "+33611111111", PASSWORD);
        signUp(ANN, "Ann", ANN_PHONE, PASSWORD);
        // Exactly ten notifications, one full first page.
        alarms(bob, 10, true);
        logIn(ANN, PASSWORD);
        HomeActivity home = home();
        openNotifications(home);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_notifications);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        // Ten on the first page and no haveMore: later ones wait for the next opening.
        alarms(bob, 5, true);
        // Scrolling to the end would be what asks for a second page, if one were requested.
        list.scrollBy(0, 100000);
        // Idles with the clock advanced, sleeps so any request on another thread can finish, then
        // idles again so its callback would be delivered before the count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void dialogShowsTheTextBeforeHashesAndOpensOnlyWhatItCan() throws Exception {
        String bob = signUp("bob@example.org", "Bob", "+33611111111", PASSWORD);
        signUp(ANN, "Ann", ANN_PHONE, PASSWORD);
        // One notification without a place and then one with a place, so the older, placeless one
        // sits in row 1.
        alarms(bob, 1, false);
        alarms(bob, 1, true);
        logIn(ANN, PASSWORD);
        HomeActivity home = home();
        // A stored pushed message whose "search/" part holds a single number, so no latitude and
        // longitude pair can be read from it.
        PreferenceUtils.saveStringPref(context, "noti_key_message", ALARM + "###https://maps.example/search/1.5");
        openNotifications(home);
        Dialog pushed = ShadowDialog.getLatestDialog();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_notifications);
        // Waits until both rows are loaded and row 1 has a bound view holder that can be tapped.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        // Clears the activities started so far so that each null check below sees only what a
        // button started.
        drainStarted(home);
        // A pushed message whose place can't be read opens nothing.
        pushed.findViewById(R.id.btn_dialog_two_button1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // No "###": the whole text; no link and no "search/": nothing to open.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A message without "###" is shown whole.
        assertEquals(ALARM, dialogText(dialog));
        dialog.findViewById(R.id.btn_dialog_two_button1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A link that no installed app can view opens nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 has a link, but no activity was registered to view it in this test, so nothing
        // starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_two_button1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

    }

    /** A tapped row hands over the notification it shows, even once the list has changed. */
    @Test
    public void tappedRowGivesTheNotificationItShows() {
        // The holder is bound to "two" at position 1, then the data is replaced with "one" alone,
        // so position 1 no longer exists. The tap still reports "two", which means the holder
        // keeps the item it was bound with.
        NotificationsListAdapter adapter = new NotificationsListAdapter(context);
        List<NotificationsListItem> first = new Gson().fromJson("[{\"id\":1,\"message\":\"one\"},{\"id\":2,\"message\":\"two\"}]",
                new TypeToken<List<NotificationsListItem>>() { }.getType());
        adapter.addData(first);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        NotificationsListAdapter.MyViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 1);
        adapter.clearData();
        adapter.addData(first.subList(0, 1));
        List<NotificationsListItem> tapped = new ArrayList<>();
        // The listener is set after binding and still receives the tap.
        adapter.setNotificationClickListener(tapped::add);
        row.itemView.findViewById(R.id.ln_item_list_notification).performClick();
        assertEquals("two", tapped.get(0).getMessage());
    }

    // ------------------------------------------------------------------ setup through the app's API

    /** The sender keeps Ann as guardian and raises alarms: one notification each for her. */
    private void alarms(String token, int count, boolean withPlace) throws IOException {
        // Each call replaces the sender's guardian list with ANN alone and then selects ANN's
        // phone, so the alarms reach only ANN.
        BodyguardsDto guardians = new BodyguardsDto();
        guardians.setBodyguard(new BodyguardsListItem("Ann", ANN_PHONE));
        api().updateBodyguards(token, guardians).execute();
        api().selectBodyguardNew(token, new PhoneNew(Collections.singletonList(ANN_PHONE))).execute();
        AlarmData alarm = new AlarmData();
        // Without coordinates the alarm's notification carries no map link.
        if (withPlace) {
            alarm.setLatitude("48.85");
            alarm.setLongitude("2.35");
        }
        for (int i = 0; i < count; i++) {
            api().alarmNew(token, alarm).execute();
        }
    }

    /**
     * Set by home(); null until then.
     */
    private ActivityController<HomeActivity> homeController;

    /**
     * Launches the splash screen and advances the clock three seconds for its delay. It then sets
     * up HomeActivity with the intent that the splash started, so a logged-in user must already be
     * stored for that intent to lead to home.
     */
    private HomeActivity home() {
        Activity splash = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return homeController.get();
    }

    /**
     * Delivers a new-token event to the service, as Firebase would when it issues a token.
     */
    private void pushToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        Robolectric.buildService(SFMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * getNextStartedActivity removes one intent per call, so the loop ends once the queue is
     * empty.
     */
    private static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the map screen's permission request and the like
        }
    }

    /**
     * Drawer position 3 is the notifications row; its name carries the unread count.
     */
    private static String drawerRow(HomeActivity home) {
        return ((DrawerItem) ((ListView) home.findViewById(R.id.list_drawer)).getAdapter().getItem(3)).getItemName();
    }

    private static void openNotifications(HomeActivity home) {
        ListView drawer = (ListView) home.findViewById(R.id.list_drawer);
        // Clicks position 3 with a view built by the adapter, then idles so the notifications
        // screen and any dialog are shown.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_dialog_two_button_content)).getText().toString();
    }

    /** A browser on the host that can view the link. */
    private void viewableLink(String link) {
        // Registers the ACTION_VIEW intent for this exact Uri only, so other links still resolve
        // to nothing.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }
}
