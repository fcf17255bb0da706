/*
 * Tests what SplashScreenActivity opens after its three-second delay, based on stored state. A
 * first run goes through a five-slide intro to LoginActivity, and later launches skip the intro. A
 * stored user goes to phone entry, code entry, PIN setup or home, depending on is_verify, phone
 * and pinCode. The splash's config request also rewrites the base_url preference. splashTarget
 * launches a fresh splash each time and returns the intent without starting it, so one test can
 * check several stored states in turn.
 */
package com.synemex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.Gson;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.PinCodeActivity;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.activities.WelcomeActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's routing, the intro and the config fetch. */
public class StartRoutingTest extends AppTestBase {

    /** Starts the launcher, lets its delay pass and returns what it opened (not launched). */
    private Intent splashTarget() {
        // Each call creates a new splash, so the routing reflects whatever is stored at that
        // moment.
        Activity splash = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The splash finishes itself once it has routed.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Saves the user the way the app keeps a logged-in user; each call replaces the one saved
     * before.
     */
    private void storeUser(String json) {
        PreferenceUtils.getInstance(context).saveUser(new Gson().fromJson(json, UserInfoDto.class));
    }

    @Test
    public void firstRunShowsFiveSlidesAndStartOpensLogin() {
        Activity splash = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity welcome = next(splash);
        assertTrue(welcome instanceof WelcomeActivity);

        ViewPager pager = welcome.findViewById(R.id.viewpager_welcome);
        // The intro has five slides.
        assertEquals(5, pager.getAdapter().getCount());
        View start = pager.findViewById(R.id.btn_welcome_start);
        assertEquals("the first slide has no start button", View.GONE, start.getVisibility());
        // Moves to index 4, the last slide, then idles so the pages are updated.
        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        View lastSlide = null;
        // Several pages can be children at once, so the last slide is found by its visible start
        // button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_welcome_start);
            if (button.getVisibility() == View.VISIBLE) {
                lastSlide = button;
            }
        }
        lastSlide.performClick();

        Activity login = next(welcome);
        assertTrue(login instanceof LoginActivity);
        // The intro closes itself once start is pressed.
        assertTrue(welcome.isFinishing());
        // The intro is shown once: the next start goes straight to login.
        assertEquals(LoginActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    @Test
    public void storedUserIsRoutedByVerificationAndPin() {
        // Unverified and without a phone: the verify screen is opened with no view type, which
        // means phone entry.
        storeUser("{\"id\":1,\"is_verify\":false,\"times\":\"0\",\"email\":\"a@b.co\"}");
        Intent intent = splashTarget();
        assertEquals(VerifyPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertNull("no phone yet: phone entry", intent.getStringExtra("extra_type_verify_view"));

        // Unverified with a phone: the verify screen goes straight to code entry for that phone.
        storeUser("{\"id\":1,\"is_verify\":false,\"times\":\"1\",\"phone\":\"+33612345678\"}");
        intent = splashTarget();
        assertEquals(VerifyPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VerifyPhoneActivity.VERIFY_OTP, intent.getStringExtra("extra_type_verify_view"));
        assertEquals("+33612345678", intent.getStringExtra("extra_phone"));

        // Verified but without pinCode: PIN setup comes next.
        storeUser("{\"id\":1,\"is_verify\":true,\"times\":\"1\",\"phone\":\"+33612345678\"}");
        assertEquals(PinCodeActivity.class.getName(), splashTarget().getComponent().getClassName());

        // Verified with pinCode: straight to home.
        storeUser("{\"id\":1,\"is_verify\":true,\"times\":\"1\",\"phone\":\"+33612345678\",\"pinCode\":\"1234\"}");
        assertEquals(HomeActivity.class.getName(), splashTarget().getComponent().getClassName());
        // Routing a stored user leaves the pref_welcome flag unset.
        assertFalse(PreferenceUtils.getBoolPref(context, "pref_welcome", false));
    }

    @Test
    public void configBaseUrlIsStoredForNetworkManager() {
        // Another spelling of the same server: the config answers with the server's own address.
        PreferenceUtils.saveStringPref(context, "base_url", "http://localhost:" + server.getPort() + "/");
        launch(SplashScreenActivity.class);
        // The value from the config response is written to base_url for later network calls.
        waitFor(() -> server.baseUrl().equals(PreferenceUtils.getStringPref(context, "base_url", "")));
    }
}
