/*
 * Runs VerifyPhoneActivity, RegionActivity and PinCodeActivity under Robolectric against
 * AppServer. Tests first register Ann through NetworkManager's API and keep the token and user in
 * preferences. loggedIn repeats this after a test changes server state such as phoneUpdates or
 * verified, so the stored user matches. codeStep opens the screen directly in code mode, which
 * requests a code at once. phoneSubmitted instead goes through phone mode: it picks France by
 * search and submits a local number, finishing once the server holds a code and the code panel
 * shows. Assertions compare the server's User fields with screens, alerts, toasts and the stored
 * user.
 */
package com.synemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synemex.activities.PinCodeActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.activities.verifyphone.RegionActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.fragments.MapViewFragment;
import com.synemex.items.apidata.LoginData;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.response.LoginDto;
import com.synemex.items.response.RegisterDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: phone verification with the region picker, then PIN setup. */
public class VerifyPhoneTest extends AppTestBase {

    /**
     * PHONE is what the local number 0612345678 becomes with the +33 region applied, as
     * phoneSubmitted checks.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PHONE = "+33612345678";

    /** Registers on the server and keeps token and user as the app's sign-up does. */
    private AppServer.User signedUp() throws Exception {
        RegisterData data = new RegisterData();
        data.setEmail(EMAIL);
        data.setFullname("Ann Lee");
        data.setPassword("secret12");
        data.setRepassword("secret12");
        // NetworkManager is given the context before getInstance is first used here.
        NetworkManager.setContext(context);
        RegisterDto reply = NetworkManager.getInstance().getAPIWebService().register(data).execute().body();
        // The returned User is the server's record, which tests read and change directly.
        keep(reply.getAccessToken(), reply.getUserInfo());
        return server.getUser(EMAIL);
    }

    /** Logs in again, so the stored user shows the server's current state. */
    private void loggedIn() throws Exception {
        LoginData data = new LoginData();
        data.setEmail(EMAIL);
        data.setPassword("secret12");
        LoginDto reply = NetworkManager.getInstance().getAPIWebService().login(data).execute().body();
        keep(reply.getAccessToken(), reply.getUserInfo());
    }

    /**
     * Saves the token under access_token and the user through PreferenceUtils.
     */
    private void keep(String token, UserInfoDto user) {
        PreferenceUtils.saveStringPref(context, "access_token", token);
        PreferenceUtils.getInstance(context).saveUser(user);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Runs main-looper work due within 600 ms of the text change, so any delayed reaction to
        // typing has happened before the test checks.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless the latest alert is showing and has a message. Tests write
        // expected.equals(alert()), so a null result just counts as unequal.
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** The screen in code mode for PHONE, which at once asks the server to send a code. */
    private VerifyPhoneActivity codeStep() {
        // VERIFY_OTP under extra_type_verify_view selects code mode, and extra_phone supplies the
        // number.
        return launch(VerifyPhoneActivity.class, new Intent(context, VerifyPhoneActivity.class)
                .putExtra("extra_type_verify_view", VerifyPhoneActivity.VERIFY_OTP)
                .putExtra("extra_phone", PHONE));
    }

    /** Phone mode with the region picked by search and the number submitted. */
    private VerifyPhoneActivity phoneSubmitted() {
        VerifyPhoneActivity verify = launch(VerifyPhoneActivity.class);
        verify.findViewById(R.id.tv_verify_region).performClick();
        // Peeks rather than pops, so the request's intent can carry the region's result back below
        // while next(verify) takes the activity.
        Intent regionIntent = shadowOf(verify).peekNextStartedActivityForResult().intent;
        Activity region = next(verify);
        assertTrue(region instanceof RegionActivity);
        // Typing "franc" fills the search list, whose first row must be France.
        type(region, R.id.edt_region_search, "franc");
        ListView found = region.findViewById(R.id.list_country_search);
        assertEquals(View.VISIBLE, found.getVisibility());
        // ListView rows exist only once laid out; populateItems does that, so getChildAt(0)
        // returns a row.
        shadowOf(found).populateItems();
        View row = found.getChildAt(0);
        assertEquals("France", ((TextView) row.findViewById(R.id.text_country_name)).getText().toString());
        row.findViewById(R.id.linear_item_region).performClick();
        assertTrue(region.isFinishing());
        // Delivers RegionActivity's result to the verify screen by hand, after which it shows +33.
        shadowOf(verify).receiveResult(regionIntent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("+33", ((TextView) verify.findViewById(R.id.tv_verify_region)).getText().toString());

        // The local form with a leading 0; the server must end up with PHONE.
        type(verify, R.id.edit_verify_phone, "0612345678");
        verify.findViewById(R.id.btn_verify_submit).performClick();
        // The code step is ready once the server holds a code for PHONE and the code panel is
        // visible.
        waitFor(() -> server.otpFor(PHONE) != null
                && verify.findViewById(R.id.layout_verify_fillotp).getVisibility() == View.VISIBLE);
        return verify;
    }

    /**
     * After one submit and one resend, phoneUpdates is 2. Typing the server's current code
     * verifies Ann both on the server and in the stored user, finishes the screen and opens PIN
     * setup.
     */
    @Test
    public void phoneIsVerifiedWithTheServersCodeAfterResend() throws Exception {
        AppServer.User user = signedUp();
        VerifyPhoneActivity verify = phoneSubmitted();
        assertEquals(PHONE, user.phone);
        assertTrue(texts(verify.getWindow().getDecorView()).contains("We sent a code by SMS to " + PHONE));

        verify.findViewById(R.id.btn_verify_resend).performClick();
        waitFor(() -> user.phoneUpdates == 2);
        // Read after the resend, so this is the latest code.
        String code = server.otpFor(PHONE);
        type(verify, R.id.edit_verify_otp_code, code);
        // Verification is complete once the screen has started its next activity.
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);

        assertTrue(user.verified);
        assertTrue(storedUser().getIsVerify());
        assertEquals(PHONE, storedUser().getPhone());
        assertTrue(verify.isFinishing());
        Activity pin = next(verify);
        assertTrue(pin instanceof PinCodeActivity);
        assertTrue(texts(pin.getWindow().getDecorView()).contains("Choose a 4-digit PIN"));
    }

    /**
     * Typing one or three characters sends nothing, since no new dialog appears. A wrong
     * four-character code gets the wrong-code alert and no navigation.
     */
    @Test
    public void codeIsCheckedOnlyAtFourCharactersAndAWrongOneIsRefused() throws Exception {
        AppServer.User user = signedUp();
        VerifyPhoneActivity verify = phoneSubmitted();
        String code = server.otpFor(PHONE);
        // The test treats a new latest dialog as the sign that a request was made.
        Dialog before = ShadowDialog.getLatestDialog();
        for (String partial : new String[]{code.substring(0, 1), code.substring(0, 3)}) {
            type(verify, R.id.edit_verify_otp_code, partial);
            assertSame("no request for " + partial, before, ShadowDialog.getLatestDialog());
        }
        // Picks a four-digit code that differs from the real one: 0000, or 1111 when the real code
        // is 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(verify, R.id.edit_verify_otp_code, wrong);
        waitFor(() -> verify.getString(R.string.error_alert_wrong_verify_code).equals(alert()));
        assertFalse(user.verified);
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    /**
     * With two earlier updates, opening code mode makes the third. Cancelling then blocks Ann, and
     * confirming the blocked alert goes to login with the stored user cleared.
     */
    @Test
    public void cancelAfterThreeUpdatesBlocksTheUser() throws Exception {
        AppServer.User user = signedUp();
        // Set on the server record; loggedIn then refreshes the stored user to match.
        user.phoneUpdates = 2;
        loggedIn();
        // As after a login with a phone on record: the code step sends a code at once.
        VerifyPhoneActivity verify = codeStep();
        waitFor(() -> user.phoneUpdates == 3);
        // Lets the code request's main-thread work finish before the cancel.
        ShadowLooper.idleMainLooper();
        verify.findViewById(R.id.btn_verify_cancel).performClick();

        waitFor(() -> verify.getString(R.string.error_alert_blocked).equals(alert()));
        assertTrue(user.blocked);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertNull(storedUser());
    }

    @Test
    public void cancelPastThreeUpdatesStillBlocksTheUser() throws Exception {
        AppServer.User user = signedUp();
        user.phoneUpdates = 3;
        loggedIn();
        VerifyPhoneActivity verify = codeStep();
        waitFor(() -> user.phoneUpdates == 4);
        verify.findViewById(R.id.btn_verify_cancel).performClick();
        waitFor(() -> user.blocked);
    }

    /** Cancel in code mode gives the number field back; an empty or unreadable number is refused. */
    @Test
    public void cancelInCodeModeReopensTheNumberWhichMustStayValid() throws Exception {
        AppServer.User user = signedUp();
        VerifyPhoneActivity verify = codeStep();
        // Opening code mode counts as the first update.
        waitFor(() -> user.phoneUpdates == 1);
        verify.findViewById(R.id.btn_verify_cancel).performClick();
        EditText phone = verify.findViewById(R.id.edit_verify_phone);
        assertTrue(phone.isEnabled());
        assertEquals(View.VISIBLE, phone.getVisibility());

        ((TextView) verify.findViewById(R.id.tv_verify_region)).setText("+33");
        for (String broken : new String[]{"", "6"}) {
            // A valid number is typed first, so each broken value is a real change of the field.
            type(verify, R.id.edit_verify_phone, "0612345678");
            type(verify, R.id.edit_verify_phone, broken);
            // Cleared so that the toast read below must come from this click.
            ShadowToast.reset();
            verify.findViewById(R.id.btn_verify_submit).performClick();
            assertEquals(verify.getString(R.string.error_alert_verify_enter_correct_phone), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused submit reached the server, so the count stays at the one from code mode.
        settle();
        assertEquals(1, user.phoneUpdates);
    }

    @Test
    public void cancelBeforeThreeUpdatesReturnsToPhoneEntry() throws Exception {
        AppServer.User user = signedUp();
        VerifyPhoneActivity verify = phoneSubmitted();
        verify.findViewById(R.id.btn_verify_cancel).performClick();
        assertEquals(View.VISIBLE, verify.findViewById(R.id.layout_verify_fillphone).getVisibility());
        assertEquals(View.INVISIBLE, verify.findViewById(R.id.layout_verify_fillotp).getVisibility());
        assertFalse(user.blocked);
        verify.findViewById(R.id.btn_verify_cancel).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneNumberRules() {
        assertTrue(GeneralUtils.isValidPhoneNumber(PHONE));
        assertTrue("the plus may be left out", GeneralUtils.isValidPhoneNumber("33612345678"));
        assertTrue("spaces are ignored", GeneralUtils.isValidPhoneNumber("+33 6 12 34 56 78"));
        assertFalse("too short", GeneralUtils.isValidPhoneNumber("+336123"));
        assertFalse("no digits", GeneralUtils.isValidPhoneNumber("phone"));
        assertFalse(GeneralUtils.isValidPhoneNumber(""));
    }

    @Test
    public void twoEqualPinsAreSavedAndOpenTheMapAfterAMismatchStartsOver() throws Exception {
        AppServer.User user = signedUp();
        // Ann is made verified with a phone on the server before the PIN screen opens.
        user.phone = PHONE;
        user.verified = true;
        loggedIn();
        PinCodeActivity pin = launch(PinCodeActivity.class);
        View screen = pin.getWindow().getDecorView();

        type(pin, R.id.edt_pincode, "1234");
        assertTrue(texts(screen).contains("Enter your new PIN again"));
        type(pin, R.id.edt_pincode, "4321");
        assertTrue(texts(screen).contains("The PINs did not match"));
        assertTrue(texts(screen).contains("Choose a 4-digit PIN"));
        // Starting over: the earlier first entry no longer counts.
        type(pin, R.id.edt_pincode, "4321");
        assertTrue(texts(screen).contains("Enter your new PIN again"));
        // A refused PIN is told and the confirmation asked for again.
        failingServer(500);
        type(pin, R.id.edt_pincode, "4321");
        waitFor(() -> "Internal Server Error".equals(alert()));
        assertEquals("", ((EditText) pin.findViewById(R.id.edt_pincode)).getText().toString());
        // Points the app back at AppServer so the retry can succeed.
        PreferenceUtils.saveStringPref(context, "base_url", server.baseUrl());
        // Only the confirmation is typed: the first entry, 4321, still counts after the failure.
        type(pin, R.id.edt_pincode, "4321");

        waitFor(() -> "4321".equals(user.pinCode));
        waitFor(() -> pin.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof MapViewFragment);
        assertEquals("4321", storedUser().getPinCode());
    }
}
