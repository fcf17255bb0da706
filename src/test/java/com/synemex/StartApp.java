/*
 * Launches SplashScreenActivity, lets its three-second delay pass and prints the texts of the
 * screen it opens. If that screen has the welcome ViewPager, it lays out each slide at 1080 by
 * 1920, prints the slide in view, presses start and prints the next screen.
 */
package com.synemex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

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
        ViewPager slides = (ViewPager) activity.findViewById(R.id.viewpager_welcome);
        // The pager exists only when the splash opened the intro screen.
        if (slides != null) {
            for (int i = 0; i < slides.getAdapter().getCount(); i++) {
                slides.setCurrentItem(i, false);
                System.out.println("--- slide " + (i + 1) + " of " + slides.getAdapter().getCount());
                // Measuring and laying out the pager gives its pages positions, which the check
                // below needs.
                slides.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                slides.layout(0, 0, 1080, 1920);
                for (int c = 0; c < slides.getChildCount(); c++) {
                    // The pager keeps neighbouring pages as children; only the page whose left
                    // edge equals the scroll offset is the current slide.
                    if (slides.getChildAt(c).getLeft() == slides.getScrollX()) {
                        System.out.print(texts(slides.getChildAt(c)));
                    }
                }
            }
            activity.findViewById(R.id.btn_welcome_start).performClick();
            activity = next(activity);
            print(activity);
        }
    }

    /**
     * Prints the activity's class name, then every text in its window.
     */
    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
