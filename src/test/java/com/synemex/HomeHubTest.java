/*
 * Runs HomeActivity under Robolectric against the test server held by the base class, and checks
 * the side menu, the top bar's buttons, the unread notification count and the intro pager. Each
 * test first signs Ann up and stores her login, then launches the activity into the home field.
 * The helpers read that field to find the fragment in the content frame, the menu rows and the
 * buttons, so launch must come before them. Menu items are opened through openMenuItem, which
 * clicks a row and then steps the drawer's slide frame by frame; click and idle run the work a tap
 * posts to the main looper.
 */
package com.synemex;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.synemex.activities.HomeActivity;
import com.synemex.fragments.IntroFragment;
import com.synemex.fragments.MapViewFragment;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.fragments.mydestination.DestinationsFragment;
import com.synemex.fragments.myaccount.AccountFragment;
import com.synemex.fragments.mynotification.NotificationsFragment;
import com.synemex.fragments.pincode.PinCodeFragment;
import com.synemex.fragments.subscription.SubPackLicenseFragment;
import com.synemex.fragments.subscription.SubscriptionAnnounceFragment;
import com.synemex.items.apidata.PhoneNew;
import com.synemex.items.apidata.StartTripData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.networkmanager.APIEndPoint;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the home hub's top bar, side menu, unread count and intro. */
public class HomeHubTest extends AppTestBase {

    /**
     * Ann's own phone at sign-up and also the guardian number Bob picks, which is what ties Bob's
     * trip to Ann's account and her notification.
     */
    private static final String ANN = "+33612345678";
    /**
     * Set by each test's launch; top, row, click and openMenuItem all read it.
     */
    private HomeActivity home;

    @Test
    public void menuOpensEveryScreenAndTopBarButtonsReachThem() throws Exception {
        String token = logIn();
        BodyguardsDto guardians = new BodyguardsDto();
        guardians.setBodyguard(new BodyguardsListItem("Bob", "+33600000001"));
        // Saving one guardian on the server first gives the guardians list a row that later takes
        // the trash button's delete icon.
        api().updateBodyguards(token, guardians).execute();
        home = launch(HomeActivity.class);
        assertTrue(top() instanceof MapViewFragment);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ListView menu = home.findViewById(R.id.list_drawer);
        click(R.id.btn_top_bar_menu);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        // Eight rows: the first seven open screens, matched to the screens array by position, and
        // the eighth, Silent alarm, is a switch checked at the end of the test.
        assertEquals("Home\nMy guardians\nMy destinations\nNotifications\nChange my PIN\nMy account\n"
                + "How it works\nSilent alarm\n", texts(menu));

        Class<?>[] screens = {MapViewFragment.class, BodyguardsFragment.class, DestinationsFragment.class,
                NotificationsFragment.class, PinCodeFragment.class, AccountFragment.class, IntroFragment.class};
        // Walking the rows from the last one down means the map is the last screen opened, so the
        // guardians row below is opened from the map.
        for (int i = screens.length - 1; i >= 0; i--) {
            openMenuItem(i);
            assertEquals(screens[i], top().getClass());
            assertFalse(drawer.isDrawerOpen(menu));
        }
        // Guardians show the trash button, which switches their list to deleting.
        openMenuItem(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_top_bar_right_trash).getVisibility());
        RecyclerView rows = top().getView().findViewById(R.id.lv_bodyguard);
        waitFor(() -> texts(rows).contains("Bob"));
        click(R.id.btn_top_bar_right_trash);
        ImageView delete = rows.getChildAt(0).findViewById(R.id.del_btn);
        // Trash mode is seen only through the drawable each row's delete button was created from.
        assertEquals(R.drawable.ic_close_new, shadowOf(delete.getDrawable()).getCreatedFromResId());
        // The account's right button is its edit / save.
        openMenuItem(5);
        // The trash button belongs to the guardians screen alone; moving to the account hides it
        // again.
        assertEquals(View.GONE, home.findViewById(R.id.btn_top_bar_right_trash).getVisibility());
        Button right = home.findViewById(R.id.btn_top_bar_right);
        assertEquals("Edit", right.getText().toString());
        click(R.id.btn_top_bar_right);
        assertEquals("Save", right.getText().toString());

        // Back from a menu screen returns to the map.
        home.onBackPressed();
        idle();
        assertTrue(top() instanceof MapViewFragment);

        // The silent-alarm row's switch stores the setting.
        View silentRow = menu.getAdapter().getView(7, null, menu);
        silentRow.findViewById(R.id.switch_item_have_icon).performClick();
        assertTrue(PreferenceUtils.getBoolPref(context, "key_silent_alarm", false));
    }

    @Test
    public void backButtonAndContinueReturnToTheScreensBelow() throws Exception {
        logIn();
        home = launch(HomeActivity.class);
        // Position 5 is My account, whose subscription button leads into two stacked subscription
        // screens.
        openMenuItem(5);
        top().getView().findViewById(R.id.btn_account_subscription).performClick();
        idle();
        assertTrue(top() instanceof SubscriptionAnnounceFragment);
        top().getView().findViewById(R.id.btn_sub_announce_subscribe_now).performClick();
        idle();
        assertTrue(top() instanceof SubPackLicenseFragment);
        // On a pushed screen the top bar's menu image is still shown, but the next click shows it
        // acting as a back step to the announce screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_top_bar_menu).getVisibility());

        click(R.id.btn_top_bar_menu);
        assertTrue(top() instanceof SubscriptionAnnounceFragment);
        top().getView().findViewById(R.id.btn_sub_announce_continue).performClick();
        idle();
        assertTrue(top() instanceof AccountFragment);
        // An empty back stack after Continue means both subscription screens were popped, not that
        // a new account screen was pushed.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // The account's own top bar is back: Edit, and the menu button that opens the side menu.
        Button right = home.findViewById(R.id.btn_top_bar_right);
        assertTrue(right.isShown());
        assertEquals("Edit", right.getText().toString());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(R.id.btn_top_bar_menu);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.list_drawer)));
        // Back closes the side menu, then leads to the map.
        home.onBackPressed();
        // The slide lets the drawer finish closing, so the second back press goes to the fragment
        // and not to the drawer.
        slide(drawer);
        home.onBackPressed();
        idle();
        assertTrue(top() instanceof MapViewFragment);
        assertFalse(home.isFinishing());
    }

    @Test
    public void unreadCountIsShownAndClearedOnReading() throws Exception {
        logIn();
        // Bob starts a trip with Ann as his guardian: Ann gets a notification.
        APIEndPoint api = api();
        // Bob is a second account with its own token, so his guardians and trip are stored apart
        // from Ann's.
        String bob = register("bob@example.com", "bob", DEFAULT_PASSWORD);
        BodyguardsDto guardians = new BodyguardsDto();
        guardians.setBodyguard(new BodyguardsListItem("Ann", ANN));
        api.updateBodyguards(bob, guardians).execute();
        api.selectBodyguardNew(bob, new PhoneNew(Collections.singletonList(ANN))).execute();
        api.startTripNew(bob, new StartTripData()).execute();

        home = launch(HomeActivity.class);
        // Row 3 is Notifications; its text carries the unread count in brackets once the activity
        // has fetched it.
        waitFor(() -> row(3).equals("Notifications (1)\n"));

        openMenuItem(3);
        // Opening the screen marks Ann's first server notification as read, and the menu row then
        // loses its count.
        waitFor(() -> server.getNotifications(server.getUser("ann@example.com")).get(0).read);
        waitFor(() -> row(3).equals("Notifications\n"));
    }

    @Test
    public void introPagesThroughFiveSlidesWithItsIndicator() throws Exception {
        logIn();
        home = launch(HomeActivity.class);
        openMenuItem(6);
        View intro = top().getView();
        ViewPager pager = intro.findViewById(R.id.viewpager_welcome);
        View indicator = intro.findViewById(R.id.indicator_welcome);
        // Five slides, so index 4 below is the last one.
        assertEquals(5, pager.getAdapter().getCount());
        // The indicator draws one dot per page, three radii apart: 14 radii and a pixel wide.
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A radius of 10 dp turned into pixels; at density 1 the expected width is 14 × 10 + 1 =
        // 141 pixels, that is four gaps of three radii between five dot centres plus one radius at
        // each end.
        float radius = 10 * home.getResources().getDisplayMetrics().density;
        assertEquals((int) (14 * radius + 1),
                indicator.getMeasuredWidth() - indicator.getPaddingLeft() - indicator.getPaddingRight());

        // Only the last slide has the start button.
        assertEquals(0, startButtonsShown(pager));
        // False jumps straight to the page with no scroll animation left to run.
        pager.setCurrentItem(4, false);
        idle();
        assertEquals(1, startButtonsShown(pager));
    }

    /** Frames for the side menu's slide: the host draws none itself. */
    private static void slide(DrawerLayout drawer) {
        // Sixty frames of 16 ms move the main looper's clock about 960 ms, and computeScroll
        // advances the drawer's scroller at each frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static int startButtonsShown(ViewPager pager) {
        int shown = 0;
        // Only the pages the pager has attached as children are counted, so one that was never
        // created counts as no button shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown += pager.getChildAt(i).findViewById(R.id.btn_welcome_start).isShown() ? 1 : 0;
        }
        return shown;
    }

    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** What the menu shows in that row. */
    private String row(int position) {
        ListView menu = home.findViewById(R.id.list_drawer);
        return texts(menu.getAdapter().getView(position, null, menu));
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private void openMenuItem(int position) {
        ListView menu = home.findViewById(R.id.list_drawer);
        // A freshly built row stands in as the clicked view, and the position is also passed as
        // the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        slide((DrawerLayout) home.findViewById(R.id.drawer_layout));
    }

    private void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A user signed up, verified and with a PIN, stored as a login stores it (without a password). */
    private String logIn() throws Exception {
        String token = signUp("ann@example.com", "ann", ANN);
        storeLoginWithoutPassword(token);
        return token;
    }
}
