/*
 * Drives the sign-up, email login, password reset and Facebook login screens under Robolectric
 * against the stub AppServer. Each test checks both what the screens show or start and what the
 * server and the stored user end up holding. Replies arrive after a click rather than at once, so
 * helpers wait until an alert text appears or an activity start is queued. Server-side state is
 * set up by editing AppServer.User objects directly, e.g. marking an account verified with a
 * phone, before a screen is launched.
 */
package com.synemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.synemex.activities.HomeActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.activities.loginemail.LoginEmailActivity;
import com.synemex.activities.register.SignUpActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 4: email sign-up, email login with forgot password, Facebook login. */
public class AccountEntryTest extends AppTestBase {

    /**
     * Same address as the register call in registered(), so the login tests sign in to that
     * account.
     */
    private static final String EMAIL = "ann@example.com";
    /**
     * Eight characters and no space, so it passes isValidPassword.
     */
    private static final String PASS = "secret12";

    /** The message of the dialog on show, or null. */
    private static String alert() {
        // A dismissed or hidden dialog gives null, so a stale alert never satisfies a wait.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                ? shadowOf(dialog).getMessage().toString() : null;
    }

    private void waitForAlert(Activity activity, int message) {
        String text = activity.getString(message);
        // The resource text is read once, outside the polled condition.
        waitFor(() -> text.equals(alert()));
    }

    private void waitForStart(Activity activity, Class<?> target) {
        waitFor(() -> {
            // peek leaves the intent queued, so a test can still take it with
            // getNextStartedActivity after the wait.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(target.getName());
        });
    }

    /** An account made through the app's register endpoint, as a sign-up would (register checks it was taken). */
    private AppServer.User registered() throws Exception {
        // The name "Ann Lee" is what the taken-email and Facebook tests expect to survive later
        // sign-ups.
        register(EMAIL, "Ann Lee", PASS);
        return server.getUser(EMAIL);
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LoginEmailActivity signIn(LoginActivity login, String password) {
        // Each call opens a fresh LoginEmailActivity from the login screen, so emailLoginBranches
        // gets a new screen for each attempt.
        login.findViewById(R.id.btn_login_email).performClick();
        LoginEmailActivity email = (LoginEmailActivity) next(login);
        fill(email, R.id.edit_emaill, EMAIL);
        fill(email, R.id.edit_email_pass, password);
        // The reply comes later; callers wait for its alert or its started activity.
        email.findViewById(R.id.btn_email_signin).performClick();
        return email;
    }

    @Test
    public void signUpRegistersAndOpensPhoneVerification() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_login_register).performClick();
        Activity signUp = next(login);
        fill(signUp, R.id.edit_register_name, "Ann Lee");
        fill(signUp, R.id.edit_register_email, EMAIL);
        fill(signUp, R.id.edit_register_pass, PASS);
        signUp.findViewById(R.id.btn_register_submit).performClick();

        // The server must hold the name and password as typed, and the stored user must stay
        // unverified until the phone step.
        waitForStart(signUp, VerifyPhoneActivity.class);
        AppServer.User user = server.getUser(EMAIL);
        assertEquals("Ann Lee", user.fullname);
        assertEquals(PASS, user.password);
        assertEquals(EMAIL, storedUser().getEmail());
        assertFalse(storedUser().getIsVerify());
    }

    @Test
    public void signUpWithTakenEmailLeadsToEmailLogin() throws Exception {
        registered();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_login_register).performClick();
        // The request intent is peeked before next() takes it, so receiveResult can hand the
        // result back to the matching request.
        Intent signUpIntent = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity signUp = next(login);
        fill(signUp, R.id.edit_register_name, "Ann Other");
        fill(signUp, R.id.edit_register_email, EMAIL);
        fill(signUp, R.id.edit_register_pass, PASS);
        signUp.findViewById(R.id.btn_register_submit).performClick();

        waitForAlert(signUp, R.string.error_alert_user_already_exist);
        // Confirming the already-exists alert ends sign-up with RESULT_OK, which the login screen
        // must turn into the email login prefilled with the address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        shadowOf(login).receiveResult(signUpIntent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());

        Activity emailLogin = next(login);
        assertTrue(emailLogin instanceof LoginEmailActivity);
        assertEquals(EMAIL, ((EditText) emailLogin.findViewById(R.id.edit_emaill)).getText().toString());
        // The second sign-up must not rename the existing account.
        assertEquals("Ann Lee", server.getUser(EMAIL).fullname);
    }

    @Test
    public void signUpShowsTheAlertOfTheFirstInvalidField() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        // Each row breaks one field: a digit in the name, an email with no domain, a
        // five-character password.
        String[][] cases = {
                {"Ann 2", EMAIL, PASS},
                {"Ann Lee", "ann@", PASS},
                {"Ann Lee", EMAIL, "12345"}};
        int[] alerts = {R.string.error_alert_invalid_fullname, R.string.error_alert_invalid_email,
                R.string.error_alert_invalid_pass};
        for (int i = 0; i < cases.length; i++) {
            fill(signUp, R.id.edit_register_name, cases[i][0]);
            fill(signUp, R.id.edit_register_email, cases[i][1]);
            fill(signUp, R.id.edit_register_pass, cases[i][2]);
            signUp.findViewById(R.id.btn_register_submit).performClick();
            assertEquals(signUp.getString(alerts[i]), alert());
            // Dismissing makes alert() return null until the next submit shows its dialog.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // None of the invalid forms may reach the server.
        assertTrue(server.getUsers().isEmpty());
    }

    @Test
    public void validationRules() {
        assertTrue(GeneralUtils.isValidEmail("ann.lee@example.co"));
        assertFalse(GeneralUtils.isValidEmail(""));
        assertFalse(GeneralUtils.isValidEmail("ann@example"));
        assertFalse(GeneralUtils.isValidEmail("ann example.com"));

        // Six characters pass and five fail, the boundary of MIN_PASSWORD_LENGTH.
        assertTrue(GeneralUtils.isValidPassword("123456"));
        assertFalse("too short", GeneralUtils.isValidPassword("12345"));
        assertFalse("space", GeneralUtils.isValidPassword("123 456"));
        assertFalse(GeneralUtils.isValidPassword(null));

        // Non-ASCII letters and punctuation are fine; only a digit or the lack of any letter
        // fails.
        assertTrue(GeneralUtils.isValidName("Zoë O'Neil"));
        assertFalse("digit", GeneralUtils.isValidName("Ann 2"));
        assertFalse("blank", GeneralUtils.isValidName("   "));
        assertFalse("no letter", GeneralUtils.isValidName("-.-"));
        assertFalse(GeneralUtils.isValidName(null));
    }

    @Test
    public void verifiedEmailLoginOpensHome() throws Exception {
        AppServer.User user = registered();
        user.phone = "+33612345678";
        user.verified = true;
        // The token saved under key_fcm_token must reach the server as the account's device id at
        // login.
        PreferenceUtils.saveStringPref(context, "key_fcm_token", "push-1");
        LoginActivity login = launch(LoginActivity.class);
        LoginEmailActivity email = signIn(login, PASS);

        waitFor(email::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertTrue(storedUser().getIsVerify());
        assertEquals("push-1", server.getUser(EMAIL).deviceId);
        // The email screen's OK result is handed to the login screen, which must then start
        // HomeActivity.
        shadowOf(login).receiveResult(new Intent(login, LoginEmailActivity.class), Activity.RESULT_OK, shadowOf(email).getResultIntent());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void emailLoginBranches() throws Exception {
        registered().phone = "+33612345678";
        LoginActivity login = launch(LoginActivity.class);

        LoginEmailActivity email = signIn(login, "wrong-pass");
        waitForAlert(email, R.string.error_alert_wrong_email_pass);
        // A wrong password shows its alert and starts nothing.
        assertNull(shadowOf(email).getNextStartedActivity());

        // Not verified, with a phone on record: the code step for that phone.
        email = signIn(login, PASS);
        waitForStart(email, VerifyPhoneActivity.class);
        Intent verify = shadowOf(email).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.VERIFY_OTP, verify.getStringExtra("extra_type_verify_view"));
        assertEquals("+33612345678", verify.getStringExtra("extra_phone"));
        // The email screen stays open under the verification screen.
        assertFalse(email.isFinishing());
    }

    @Test
    public void resetPasswordSendsTheMailOrShowsTheError() throws Exception {
        registered();
        LoginEmailActivity email = launch(LoginEmailActivity.class);
        // The unknown address goes first, so the second pass must replace the not-found alert with
        // the success one.
        for (String address : new String[]{"nobody@example.com", EMAIL}) {
            email.findViewById(R.id.btn_email_reset_password).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(address);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForAlert(email, address.equals(EMAIL)
                    ? R.string.error_alert_reset_pass_success : R.string.error_user_not_found);
        }
        // Only the registered address gets a reset mail.
        assertTrue(server.mailDue("forgetPassword", EMAIL));
        assertFalse(server.mailDue("forgetPassword", "nobody@example.com"));
        // Any other failure shows the server's reason, not a missing account.
        failingServer(500);
        email.findViewById(R.id.btn_email_reset_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(EMAIL);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown text is the reason phrase of the 500 status.
        waitFor(() -> "Internal Server Error".equals(alert()));
    }

    @Test
    public void facebookLoginLandsByVerificationState() {
        // The Facebook profile is put in the preferences before the click; with none stored
        // nothing starts, as the last test checks.
        context.getSharedPreferences("SDF", Context.MODE_PRIVATE).edit().putString("facebook_account",
                "{\"id\":\"1001\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\"}").commit();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_login_face).performClick();
        waitForStart(login, VerifyPhoneActivity.class);
        Intent verify = shadowOf(login).getNextStartedActivity();
        // A new social account has no phone yet, so verification opens in phone entry rather than
        // code entry.
        assertNull("no phone yet: phone entry", verify.getStringExtra("extra_type_verify_view"));
        AppServer.User user = server.getUsers().get(0);
        assertEquals("1001", user.socialId);
        assertEquals("Ann Lee", user.fullname);
        assertEquals("ann@example.com", user.email);
        assertNotNull(storedUser());

        // The existing account stays as it is, whatever the Facebook profile says now.
        context.getSharedPreferences("SDF", Context.MODE_PRIVATE).edit().putString("facebook_account",
                "{\"id\":\"1001\",\"name\":\"Ann Duarte\",\"email\":\"ann.d@example.com\"}").commit();
        // Marking the account verified with a phone on the server side makes the second login land
        // on Home.
        user.phone = "+33612345678";
        user.verified = true;
        login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_login_face).performClick();
        waitForStart(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        // Logging in again with the same Facebook id must reuse the account, neither making
        // another nor taking the new name and email.
        assertEquals(1, server.getUsers().size());
        assertEquals("Ann Lee", user.fullname);
        assertEquals("ann@example.com", user.email);
    }

    @Test
    public void facebookLoginWithoutAccountIsCancelled() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.btn_login_face).performClick();
        // The progress dialog shows straight after the click, and idling the looper must close it.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
        // With no profile stored, nothing starts and no account is made.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.getUsers().isEmpty());
    }
}
