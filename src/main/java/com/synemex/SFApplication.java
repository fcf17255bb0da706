package com.synemex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.evernote.android.job.JobManager;
import com.synemex.alarmservice.SynemexJobCreator;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFManager;

import io.realm.Realm;

/**
 * Application class: sets up the store, the network client, the location cache and the job
 * manager, and tracks whether any activity of the app is visible.
 */
public class SFApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "SFApplication";

    private static SFApplication mInstance;

    /**
     * Activities between onStart and onStop. Zero means the app is in the background.
     */
    private int startedActivities = 0;

    public static SFApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        Realm.init(this);
        NetworkManager.setContext(this);
        SFManager.initial(this);
        // SyncJob and AlarmReceiver post their reminders only while this flag is set. A process
        // started without any activity, e.g. by a job, is in the background.
        PreferenceUtils.saveBoolPref(this, "wasInBackground", true);

        JobManager.create(this).addJobCreator(new SynemexJobCreator());

        registerActivityLifecycleCallbacks(this);
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SFManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            Log.e(TAG, "app in foreground");
            PreferenceUtils.saveBoolPref(this, "wasInBackground", false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SFManager.getInstance().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        if (startedActivities == 0) {
            Log.e(TAG, "app in background");
            PreferenceUtils.saveBoolPref(this, "wasInBackground", true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (SFManager.getInstance().getCurrentActivity() == activity) {
            SFManager.getInstance().setCurrentActivity(null);
        }
    }
}
