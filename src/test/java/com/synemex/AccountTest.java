/*
 * Robolectric tests drive the home screen's account view and its PIN change against the stub
 * server from AppTestBase, checking what the screen shows and what the server and preferences end
 * up holding. Each test first signs up and logs in one user through signUpAndStore, then builds
 * HomeActivity by launching the splash screen and following the activity it starts. home() must
 * run before openMenu, text, typePin or answerPrompt, because they all read views through the home
 * field. Server answers are awaited with waitFor, while dialogs and typing pauses are driven by
 * idling the main looper.
 */
package com.synemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synemex.activities.HomeActivity;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.fragments.subscription.SubscriptionAnnounceFragment;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the account screen, its password change, and changing the PIN from the menu. */
public class AccountTest extends AppTestBase {

    private static final String EMAIL = "ann@example.org", PASSWORD = "secret123";
    /**
     * Positions of drawer rows handed to openMenu; they depend on the drawer adapter's order.
     */
    private static final int MENU_PIN = 4, MENU_ACCOUNT = 5;

    private HomeActivity home;
    /**
     * Kept so tests can drive the lifecycle themselves: pause and resume in the PIN test, stop and
     * destroy after logout.
     */
    private ActivityController<HomeActivity> homeController;

    @Test
    public void accountShowsTheStoredUserThenTheServersAndSavesTheEditedName() throws Exception {
        signUpAndStore();
        // The server name differs from the signed-up "Ann Lee", so the screen first shows the
        // stored user and then the server's answer, which the test also expects written back into
        // the stored user.
        server.getUser(EMAIL).fullname = "Ann Server";
        home = home();
        openMenu(MENU_ACCOUNT);
        EditText name = (EditText) home.findViewById(R.id.edt_account_fullname);
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals(EMAIL, text(R.id.edt_account_email));
        assertEquals("+33622222222", text(R.id.edt_account_phone));
        waitFor(() -> name.getText().toString().equals("Ann Server"));
        assertEquals("Ann Server", storedUser().getFullname());

        // While editing, the top-right button reads Save and the logout button becomes Cancel;
        // both labels revert once the save completes.
        home.findViewById(R.id.btn_top_bar_right).performClick();
        assertEquals("Save", text(R.id.btn_top_bar_right));
        assertEquals("Cancel", text(R.id.btn_account_logout));
        name.setText("Ann Smith");
        home.findViewById(R.id.btn_top_bar_right).performClick();
        // Waits for both the server update and the Edit label, so the next click starts a new edit
        // rather than landing mid-save.
        waitFor(() -> "Ann Smith".equals(server.getUser(EMAIL).fullname) && text(R.id.btn_top_bar_right).equals("Edit"));
        assertEquals("Log out", text(R.id.btn_account_logout));

        // Cancel puts the saved name back.
        home.findViewById(R.id.btn_top_bar_right).performClick();
        name.setText("Ann Draft");
        home.findViewById(R.id.btn_account_logout).performClick();
        assertEquals("Ann Smith", name.getText().toString());
        // A refused save is told, and the edit stays open.
        home.findViewById(R.id.btn_top_bar_right).performClick();
        // The failing server is set only after edit mode is entered, so it is the Save click that
        // gets the 500 and its error alert.
        failingServer(500);
        home.findViewById(R.id.btn_top_bar_right).performClick();
        waitFor(() -> "Internal Server Error".equals(alertMessage()));
        assertEquals("Save", text(R.id.btn_top_bar_right));
    }

    @Test
    public void changePasswordAsksTheCurrentOneThenSavesTheNew() throws Exception {
        signUpAndStore();
        home = home();
        openMenu(MENU_ACCOUNT);
        home.findViewById(R.id.btn_top_bar_right).performClick();
        home.findViewById(R.id.btn_account_change_password).performClick();
        // The right current password in the prompt opens the change form, whose top-right button
        // submits it.
        answerPrompt(PASSWORD);

        ((EditText) home.findViewById(R.id.edt_changepass_new)).setText("newSecret9");
        ((EditText) home.findViewById(R.id.edt_changepass_confirm)).setText("newSecret9");
        home.findViewById(R.id.btn_top_bar_right).performClick();
        waitFor(() -> "newSecret9".equals(server.getUser(EMAIL).password));
        // The new password is also stored locally under the "password" preference key.
        waitFor(() -> PreferenceUtils.getStringPref(context, "password", "").equals("newSecret9"));
        // A null lookup shows the change form has left the view tree.
        assertNull(home.findViewById(R.id.edt_changepass_new));
    }

    @Test
    public void passwordChangeRefusesAWrongCurrentOrABadNewPassword() throws Exception {
        signUpAndStore();
        home = home();
        openMenu(MENU_ACCOUNT);
        home.findViewById(R.id.btn_top_bar_right).performClick();
        home.findViewById(R.id.btn_account_change_password).performClick();
        // A wrong password gives an alert and opens no form, so the button is clicked again for a
        // fresh prompt.
        answerPrompt("wrong-one");
        assertEquals("The password is incorrect.", alertMessage());
        assertNull(home.findViewById(R.id.edt_changepass_new));

        home.findViewById(R.id.btn_account_change_password).performClick();
        answerPrompt(PASSWORD);
        EditText newPass = (EditText) home.findViewById(R.id.edt_changepass_new);
        EditText confirm = (EditText) home.findViewById(R.id.edt_changepass_confirm);
        // A two-character password is refused as invalid before any match with the confirmation is
        // checked.
        newPass.setText("ab");
        home.findViewById(R.id.btn_changepass_ok).performClick();
        assertEquals("Please enter a valid password.", alertMessage());
        newPass.setText("newSecret9");
        confirm.setText("newSecret8");
        home.findViewById(R.id.btn_changepass_ok).performClick();
        assertEquals("The passwords do not match.", alertMessage());
        // Neither refusal reached the server.
        assertEquals(PASSWORD, server.getUser(EMAIL).password);
    }

    @Test
    public void subscriptionOpensTheAnnouncementAndLogoutOpensLogin() throws Exception {
        signUpAndStore();
        home = home();
        openMenu(MENU_ACCOUNT);
        // getInfo's answer stores the user again: it must come before the logout.
        settle();
        home.findViewById(R.id.btn_account_subscription).performClick();
        ShadowLooper.idleMainLooper();
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(top instanceof SubscriptionAnnounceFragment);

        // Back pops the announcement fragment.
        home.onBackPressed();
        // The account view comes back and asks getInfo again.
        settle();
        home.findViewById(R.id.btn_account_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(storedUser());
        // The default "?" makes this prove the token was written as an empty string, not merely
        // absent.
        assertEquals("", PreferenceUtils.getStringPref(context, "access_token", "?"));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The activity is finishing, so the controller carries it through destroy.
        homeController.pause().stop().destroy();
    }

    @Test
    public void menuChangesThePinAfterTheCurrentOne() throws Exception {
        signUpAndStore();
        home = home();
        openMenu(MENU_PIN);
        assertEquals("Enter your current PIN", text(R.id.text_pincode_enter_passcode));
        // Each stage reads a whole four-digit PIN at once; the label shows which stage is current.
        typePin("1234");
        assertEquals("Enter your new PIN", text(R.id.text_pincode_enter_passcode));
        // Leaving the app and coming back keeps the stage reached.
        homeController.pause().resume();
        assertEquals("Enter your new PIN", text(R.id.text_pincode_enter_passcode));
        typePin("5678");
        assertEquals("Enter your new PIN again", text(R.id.text_pincode_enter_passcode));
        typePin("5678");
        waitFor(() -> "5678".equals(server.getUser(EMAIL).pinCode));
        waitFor(() -> "Your PIN has been saved.".equals(alertMessage()));
        assertEquals("5678", storedUser().getPinCode());
    }

    @Test
    public void menuPinStagesCountFailuresAndRefuseTheSameOrUnconfirmedPin() throws Exception {
        signUpAndStore();
        home = home();
        openMenu(MENU_PIN);
        // Wrong current PINs leave the stage unchanged and raise the counter, worded singular for
        // 1 and plural for 2.
        typePin("1111");
        assertEquals("1 failed attempt", text(R.id.text_pincode_fail));
        typePin("2222");
        assertEquals("2 failed attempts", text(R.id.text_pincode_fail));
        assertEquals("Enter your current PIN", text(R.id.text_pincode_enter_passcode));

        typePin("1234");
        // Entering the current PIN again as the new one is refused, and the stage stays on the new
        // PIN.
        typePin("1234");
        assertEquals("Please choose a PIN that differs from your current one.", text(R.id.text_pincode_fail));
        assertEquals("Enter your new PIN", text(R.id.text_pincode_enter_passcode));
        typePin("5678");
        // A mismatched confirmation keeps the confirmation stage, and the server still holds 1234.
        typePin("5679");
        assertEquals("The PINs did not match. Please try again.", text(R.id.text_pincode_fail));
        assertEquals("Enter your new PIN again", text(R.id.text_pincode_enter_passcode));
        assertEquals("1234", server.getUser(EMAIL).pinCode);
        // The first new PIN is kept: its confirmation alone is asked again.
        typePin("5678");
        waitFor(() -> "5678".equals(server.getUser(EMAIL).pinCode));

        // Back to the current PIN on a new screen: the fourth failure there sends the PIN by mail.
        openMenu(0);
        openMenu(MENU_PIN);
        // Four wrong PINs in a row: the counter reaches 4 and a forgotten-PIN mail falls due for
        // the user.
        for (int i = 0; i < 4; i++) {
            typePin("0000");
        }
        assertEquals("4 failed attempts", text(R.id.text_pincode_fail));
        waitFor(() -> server.mailDue("forgetpinCode", EMAIL));
    }

    // ------------------------------------------------------------------ helpers

    /** Ann signs up, verifies +33622222222 and sets PIN 1234; then she is stored as a login stores her. */
    private void signUpAndStore() throws IOException {
        signUp(EMAIL, "Ann Lee", "+33622222222", PASSWORD);
        logIn(EMAIL, PASSWORD);
    }

    private HomeActivity home() {
        // The splash screen is given 3 s of main-looper time to start its next activity, whose
        // intent then builds HomeActivity; setup runs it up to resumed.
        Activity splash = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return homeController.get();
    }

    private void openMenu(int row) {
        ListView drawer = (ListView) home.findViewById(R.id.list_drawer);
        // performItemClick needs a row view, which getView builds fresh; the id passed is the
        // position itself.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // Runs the fragment change at once, so the opened screen's views can be found by the next
        // line.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private String text(int id) {
        // Assumes the view is present; an id missing from the current screen throws a
        // NullPointerException.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Types into the PIN field and waits out its typing pause. */
    private void typePin(String pin) {
        ((EditText) home.findViewById(R.id.edt_pincode)).setText(pin);
        // Advances the clock 300 ms so the PIN field's typing pause ends and the typed PIN is
        // taken.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void answerPrompt(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet; otherwise the message of the newest dialog,
        // which may be an older one still recorded.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }
}
