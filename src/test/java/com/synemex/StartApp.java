package com.synemex;

import android.app.Activity;

import com.synemex.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: launches the app from its launcher activity against the server
 * stand-in and prints what each screen it reaches shows. Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity activity = launch(SplashScreenActivity.class);
        print(activity);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity = next(activity);
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
