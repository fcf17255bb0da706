package com.synemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.synemex.R;
import com.synemex.activities.login.LoginActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

/**
 * Launcher screen. It fetches the config, waits DELAY_SPLASH_SCREEN, then opens the screen the
 * stored user state calls for and closes itself.
 */
public class SplashScreenActivity extends BaseActivity {

    private static final String TAG = "SplashScreenActivity";

    private final Handler handler = new Handler();

    private final Runnable runNextScreen = new Runnable() {
        @Override
        public void run() {
            startActivity(getNextScreen());
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getConfig();
        handler.postDelayed(runNextScreen, SFConstant.DELAY_SPLASH_SCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runNextScreen);
    }

    /**
     * No stored user: the intro on the first run, login after it. A stored user goes to phone
     * verification until verified, then to PIN setup until a PIN is set, then home.
     */
    private Intent getNextScreen() {
        UserInfoDto userInfo = PreferenceUtils.getInstance(this).getUser();
        if (userInfo == null) {
            if (!PreferenceUtils.getBoolPref(this, SFConstant.PREF_WELCOME, false)) {
                return new Intent(this, WelcomeActivity.class);
            }
            return new Intent(this, LoginActivity.class);
        }
        if (!userInfo.getIsVerify()) {
            Log.e(TAG, "user not verified");
            Intent intent = new Intent(this, VerifyPhoneActivity.class);
            // As after login: with a phone on record the OTP step opens with it.
            if (userInfo.getPhone() != null) {
                intent.putExtra(SFConstant.EXTRA_TYPE_VERIFY_VIEW, VerifyPhoneActivity.VERIFY_OTP);
                intent.putExtra(SFConstant.EXTRA_PHONE, userInfo.getPhone());
            }
            return intent;
        }
        if (userInfo.getPinCode() == null || userInfo.getPinCode().isEmpty()) {
            return new Intent(this, PinCodeActivity.class);
        }
        return new Intent(this, HomeActivity.class);
    }
}
