/*
 * Tests the subscription screens shown in HomeActivity's fragment_content container and purchases
 * through TestStore. Accounts are created with a verified phone and a PIN, then logged in. home is
 * started on first need and kept, and top() always reads the fragment currently shown. Helpers
 * click inside that fragment and then idle the main looper; contacts are chosen through
 * AddBodyguardFragment. TestStore.pay sets how the store answers the next purchase, and each test
 * resets it to null (unpaid) afterwards. Results are checked on AppServer's payments and users and
 * on the user stored on the device.
 */
package com.synemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.mybodyguard.AddBodyguardFragment;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.fragments.myaccount.AccountFragment;
import com.synemex.fragments.subscription.SubDuoPackFragment;
import com.synemex.fragments.subscription.SubFamilyPackFragment;
import com.synemex.fragments.subscription.SubPackLicenseFragment;
import com.synemex.fragments.subscription.SubscriptionAnnounceFragment;
import com.synemex.fragments.subscription.SubscriptionAnotherPersonFragment;
import com.synemex.items.apidata.LoginData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the subscription screens (announce, pack license, duo pack for oneself or another
 * person, family pack) and buying through the store stand-in.
 */
public class SubscriptionTest extends AppTestBase {

    /**
     * The test phones, as stored on the server.
     */
    private static final String ME = "+33611111111";
    private static final String BEA = "+33622222222";
    private static final String CARL = "+33633333333";
    private static final String DAN = "+33644444444";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Null until startHome runs.
     */
    private HomeActivity home;

    @After
    public void unpaidStore() {
        // Resets the store so that a paid answer set in one test does not carry into the next.
        TestStore.pay(null);
    }

    @Test
    public void announceShowsDaysLeftAndLeadsToPackLicense() throws Exception {
        logIn(user("me@test.org", ME), DEFAULT_PASSWORD);
        openAnnounceFromAccount();
        View screen = top().getView();
        // A new account starts with a 30-day trial.
        assertTrue(texts(screen).contains("Your free trial ends in\n30 days"));

        click(R.id.btn_sub_announce_subscribe_now);
        assertTrue(top() instanceof SubPackLicenseFragment);
        assertTrue(texts(top().getView()).contains("Duo pack\nFamily pack"));

        // Back returns to the announce screen, where "continue" is on view.
        home.onBackPressed();
        idle();
        click(R.id.btn_sub_announce_continue);
        assertTrue(top() instanceof AccountFragment);
        // Choosing to continue records the stay-on-free choice.
        assertTrue(PreferenceUtils.getBoolPref(context, "pref_stay_on_free", false));
    }

    @Test
    public void stayOnFreeChoiceLetsAnExpiredUserPickGuardians() throws Exception {
        user("me@test.org", ME);
        // The trial ended two days ago.
        server.getUser("me@test.org").expiresAt = System.currentTimeMillis() - 2 * DAY;
        logIn("me@test.org", DEFAULT_PASSWORD);
        startHome();

        // An expired user is sent to the announce screen instead of the guardian list.
        click(R.id.btn_map_add_guardians);
        assertTrue(top() instanceof SubscriptionAnnounceFragment);
        String shown = texts(top().getView());
        assertTrue(shown.contains("Your free trial has ended"));
        // No day count is shown once the trial is over.
        assertFalse(shown.contains("days"));

        // After choosing to stay on free, the same button opens the guardian list.
        click(R.id.btn_sub_announce_continue);
        click(R.id.btn_map_add_guardians);
        assertTrue(top() instanceof BodyguardsFragment);
    }

    @Test
    public void duoPackForMeOrForAnotherRegisteredPerson() throws Exception {
        user("bea@test.org", BEA);
        user("dan@test.org", DAN);
        // Bea has an account; Carl does not.
        guardians(user("me@test.org", ME), new BodyguardsListItem("Bea", BEA), new BodyguardsListItem("Carl", CARL));
        // An account without a name still sees its phone number.
        server.getUser("me@test.org").fullname = null;
        logIn("me@test.org", DEFAULT_PASSWORD);
        // The device's contacts, in row order for pickContact: row 0 is Carl, row 1 is Dan.
        contacts(new String[]{"Carl", "06 33 33 33 33"}, new String[]{"Dan", "+33 6 44 44 44 44"});
        openPackLicense();

        click(R.id.btn_sub_pack_duo);
        // The first dialog button buys the pack for oneself.
        dialogButton(R.id.btn_dialog_two_button1);
        assertTrue(top() instanceof SubDuoPackFragment);
        // With fullname null, the screen still names the account by its phone.
        assertTrue(texts(top().getView()).contains("on the phone number " + ME));

        home.onBackPressed();
        idle();
        click(R.id.btn_sub_pack_duo);
        // The second dialog button buys for another person and lists suggested guardians.
        dialogButton(R.id.btn_dialog_two_button2);
        waitFor(() -> list(R.id.lv_another_bodyguards).getAdapter().getCount() > 0);
        // Only guardians who use the app are suggested.
        assertEquals(1, list(R.id.lv_another_bodyguards).getAdapter().getCount());
        clickRow(R.id.lv_another_bodyguards, 0, R.id.ln_item_list_bodyguard);
        waitFor(() -> top() instanceof SubDuoPackFragment);
        assertTrue(texts(top().getView()).contains("offering a Duo pack to Bea"));

        home.onBackPressed();
        idle();
        // Carl has no account: an alert is shown and the screen stays on the other-person choice.
        pickContact(R.id.btn_sub_for_another_select_from, 0);
        waitFor(() -> alertShown("does not use the app"));
        assertTrue(top() instanceof SubscriptionAnotherPersonFragment);

        // Dan has an account, so the duo pack screen opens for him.
        pickContact(R.id.btn_sub_for_another_select_from, 1);
        waitFor(() -> top() instanceof SubDuoPackFragment);
        assertTrue(texts(top().getView()).contains("offering a Duo pack to Dan"));
    }

    @Test
    public void familyPackBuysForExactlyThreeRegisteredRecipients() throws Exception {
        user("bea@test.org", BEA);
        user("dan@test.org", DAN);
        user("eve@test.org", "+33655555555");
        user("me@test.org", ME);
        logIn("me@test.org", DEFAULT_PASSWORD);
        // Rows 0 to 5 are Bea, Carl, Dan, Eve, Bea Mobile and Short. Numbers are written in
        // national, 00-prefixed, spaced and trunk-less forms, and some of them must match the
        // registered +33 numbers.
        contacts(new String[]{"Bea", "0622222222"}, new String[]{"Carl", "0633333333"},
                new String[]{"Dan", "0033644444444"}, new String[]{"Eve", "+33 6 55 55 55 55"},
                new String[]{"Bea Mobile", "622222222"}, new String[]{"Short", "5"});
        // The region code used when the contacts' numbers are matched to users.
        PreferenceUtils.saveStringPref(context, "key_region", "33");
        openPackLicense();
        click(R.id.btn_sub_pack_family);
        assertTrue(top() instanceof SubFamilyPackFragment);

        click(R.id.btn_sub_family_1_month);
        // Buying with fewer than three recipients is refused with an alert.
        assertTrue(alertShown("less than 3"));

        // Bea a second time is dropped; Carl is not a user.
        pickContact(R.id.btn_sub_family_select_contacts, 0);
        // The second pick of Bea adds no row.
        pickContact(R.id.btn_sub_family_select_contacts, 0);
        // Bea's number without its trunk 0 is Bea's too.
        pickContact(R.id.btn_sub_family_select_contacts, 4);
        // None of the three picks so far was refused as unknown, so Bea's trunk-less number
        // matched her account.
        assertFalse(alertShown("does not use the app"));
        // A long press on a recipient offers its menu.
        ListView receivers = list(R.id.lv_sub_family_receivers);
        // Creates the list's child views so that a row can be long-pressed.
        shadowOf(receivers).populateItems();
        receivers.getChildAt(0).performLongClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Delete"));
        ShadowDialog.getLatestDialog().dismiss();
        // Carl is refused.
        pickContact(R.id.btn_sub_family_select_contacts, 1);
        assertTrue(alertShown("does not use the app"));
        // A one-digit number is checked like any other.
        pickContact(R.id.btn_sub_family_select_contacts, 5);
        // Dan and Eve complete the three recipients, after the one-digit number was refused.
        pickContact(R.id.btn_sub_family_select_contacts, 2);
        pickContact(R.id.btn_sub_family_select_contacts, 3);
        assertEquals(3, list(R.id.lv_sub_family_receivers).getAdapter().getCount());
        // A fourth pick is refused before any contact list opens.
        click(R.id.btn_sub_family_select_contacts);
        assertTrue(alertShown("You have already chosen three"));

        // The store's next answer is a paid purchase carrying this token.
        TestStore.pay("token-family");
        click(R.id.btn_sub_family_1_year);
        waitFor(() -> alertShown("now active for: Bea, Dan, Eve"));
        AppServer.Payment payment = server.getPayments().get(0);
        assertEquals("token-family", payment.evidence);
        assertEquals("maxi", payment.type);
        assertEquals("year", payment.period);
        // The recipients are sent in the order they were picked, normalised to +33 form.
        assertEquals(Arrays.asList(BEA, DAN, "+33655555555"), payment.receivers);
        assertEquals("maxi", server.getUser("dan@test.org").subscriptionType);
        // More than 390 days ahead: a year on top of what remained of the trial.
        assertTrue(server.getUser("dan@test.org").expiresAt > System.currentTimeMillis() + 390 * DAY);
        // The buyer's own stored subscription stays a trial.
        assertEquals("trial", storedUser().getSubscriptionType());
    }

    @Test
    public void unpaidStoreAnswerChangesNothing() throws Exception {
        logIn(user("me@test.org", ME), DEFAULT_PASSWORD);
        // Values recorded before the attempt, to check that nothing changed.
        String expires = storedUser().getUserDayExpires();
        long serverExpires = server.getUser("me@test.org").expiresAt;
        openPackLicense();
        click(R.id.btn_sub_pack_duo);
        dialogButton(R.id.btn_dialog_two_button1);

        // The store is still unpaid here, so the purchase fails.
        click(R.id.btn_sub_1_year);
        waitFor(() -> alertShown("The purchase was not completed"));
        // A failed purchase reaches neither the server nor the stored user.
        assertTrue(server.getPayments().isEmpty());
        assertEquals(serverExpires, server.getUser("me@test.org").expiresAt);
        assertEquals("trial", server.getUser("me@test.org").subscriptionType);
        assertEquals(expires, storedUser().getUserDayExpires());
        assertEquals("trial", storedUser().getSubscriptionType());
    }

    @Test
    public void paidStoreAnswerReachesPaymentAndExtendsTheSubscription() throws Exception {
        logIn(user("me@test.org", ME), DEFAULT_PASSWORD);
        openPackLicense();
        click(R.id.btn_sub_pack_duo);
        dialogButton(R.id.btn_dialog_two_button1);

        // The purchase succeeds and carries this token as its evidence.
        TestStore.pay("token-duo");
        click(R.id.btn_sub_1_year);
        waitFor(() -> alertShown("Your subscription is now active"));
        AppServer.Payment payment = server.getPayments().get(0);
        assertEquals("token-duo", payment.evidence);
        assertEquals("single", payment.type);
        // The product chosen by the yearly duo button.
        assertEquals("com.synemex.duoyear", payment.productId);
        assertEquals(ME, payment.phonePayer);
        // The refreshed user is saved: a year on top of the 30 trial days.
        assertEquals("single", storedUser().getSubscriptionType());
        openAnnounceFromAccount();
        String shown = texts(top().getView());
        // 365 days plus the 30 trial days comes to about 395, so the shown count starts with "39".
        assertTrue(shown, shown.contains("Your subscription ends in\n39"));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers, verifies the phone and sets a PIN through the server stand-in; the email. */
    private String user(String email, String phone) throws Exception {
        // The full name is the part of the email before '@'.
        signUp(email, email.substring(0, email.indexOf('@')), phone);
        return email;
    }

    /**
     * Logs in through the API for a token and sends every given guardian in one update.
     */
    private void guardians(String email, BodyguardsListItem... items) throws Exception {
        LoginData login = new LoginData();
        login.setEmail(email);
        login.setPassword(DEFAULT_PASSWORD);
        String token = api().login(login).execute().body().getAccessToken();
        BodyguardsDto dto = new BodyguardsDto();
        for (BodyguardsListItem item : items) {
            dto.setBodyguard(item);
        }
        api().updateBodyguards(token, dto).execute();
    }

    private void startHome() {
        home = launch(HomeActivity.class);
        idle();
    }

    /**
     * Drawer item 5 leads to the account screen; the method then waits until the announce screen's
     * progress dialog has closed.
     */
    private void openAnnounceFromAccount() {
        if (home == null) {
            startHome();
        }
        home.selectItem(5);
        idle();
        click(R.id.btn_account_subscription);
        assertTrue(top() instanceof SubscriptionAnnounceFragment);
        waitFor(() -> !loading());
    }

    private void openPackLicense() {
        openAnnounceFromAccount();
        click(R.id.btn_sub_announce_subscribe_now);
    }

    private Fragment top() {
        // The fragment shown in the content container right now; every helper below works on it.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private void idle() {
        // Runs every pending main-thread task so that clicks take effect before the next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        top().getView().findViewById(id).performClick();
        idle();
    }

    private void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private ListView list(int id) {
        return (ListView) top().getView().findViewById(id);
    }

    /**
     * Clicks the given child of a row view built fresh by the adapter, so the ListView needs no
     * layout.
     */
    private void clickRow(int listId, int row, int clickable) {
        ListView listView = list(listId);
        ListAdapter adapter = listView.getAdapter();
        adapter.getView(row, null, listView).findViewById(clickable).performClick();
        idle();
    }

    /** Opens the contact list with the given button and picks the contact in that row. */
    private void pickContact(int button, int row) {
        // Waits for the contact list to open with rows, then for it to close and for any loading
        // dialog to end after the pick.
        click(button);
        waitFor(() -> top() instanceof AddBodyguardFragment
                && list(R.id.lv_add_bodyguard_contacts).getAdapter().getCount() > 0);
        clickRow(R.id.lv_add_bodyguard_contacts, row, R.id.ll_contacts_item);
        waitFor(() -> !(top() instanceof AddBodyguardFragment) && !loading());
    }

    private boolean loading() {
        // Only the latest dialog is checked, so an earlier progress dialog still showing is not
        // seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

    private boolean alertShown(String part) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns false when the latest alert is missing or already closed.
        if (alert == null || !alert.isShowing()) {
            return false;
        }
        TextView message = alert.findViewById(android.R.id.message);
        boolean shown = message != null && message.getText().toString().contains(part);
        // A matching alert is dismissed so that a later check for the same text cannot match it
        // again.
        if (shown) {
            alert.dismiss();
        }
        return shown;
    }
}
