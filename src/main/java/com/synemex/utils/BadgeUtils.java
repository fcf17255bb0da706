package com.synemex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The count shown on the launcher icon. It is kept in the preferences and announced with the
 * launcher badge broadcast, which launchers without badges ignore.
 */
public class BadgeUtils {

    private static final String TAG = "BadgeUtils";
    private static final String PREF_BADGE_COUNT = "pref_badge_count";

    public static int getCurrentBadge(Context context) {
        return PreferenceUtils.getIntPref(context, PREF_BADGE_COUNT, 0);
    }

    /**
     * A count of 0 clears the badge.
     */
    public static void updateBadge(Context context, int count) {
        if (context == null) {
            return;
        }
        PreferenceUtils.saveIntPref(context, PREF_BADGE_COUNT, count);
        Log.e(TAG, "updateBadge: " + count);

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launcher != null ? launcher.getComponent() : null;
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
