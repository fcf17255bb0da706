/*
 * Runs as a scheduled job: it posts its work to the main thread and reports success straight away.
 * The posted handleNoti picks the message the same way AlarmReceiver does. It also schedules the
 * next alarm through TimeManager.setAlarmAfter while the matching playing flag is stored, and
 * posts a notification only when wasInBackground is set. createNotification builds a notification
 * that opens SplashScreenActivity, replaces any earlier one under id 0 and raises the app badge by
 * one.
 */
package com.synemex.alarmservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.synemex.R;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.utils.BadgeUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.TimeManager;

import java.util.List;

/**
 * handle notification beep sound and show notification
 */
public class SyncJob extends Job {
    /**
     * SynemexJobCreator matches this tag to create the job.
     */
    public static final String TAG = "SyncJob";

    @Override
    @NonNull
    protected Result onRunJob(final Params params) {
        // Result.SUCCESS is returned before the posted runnable has run, so a failure while
        // building the notification is not seen by the job.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleNoti(getContext());
            }
        });
        return Result.SUCCESS;
    }

    private void handleNoti(Context context) {
        String message = "";
        // The delay handed to TimeManager: SFConstant.TIME_ALARM_30 by default, and 10 when
        // is10sec is set.
        int time = SFConstant.TIME_ALARM_30;
        if(PreferenceUtils.getBoolPref(context, "is10sec", false)){
            time = 10;
            List<BodyguardsListItem> bg = PreferenceUtils.getInstance(context).getBodyguardForTrip();
            if(bg != null) {
                message = context.getString(R.string.label_notification_message_10_seconds_bg);
            }else{
                message = context.getString(R.string.label_notification_message_10_seconds_no_bg);
            }
            // Rescheduling here keeps the alarm repeating: each run sets the next one while
            // isPlayingNoti10sec stays true, and a run that finds it false sets none.
            if(PreferenceUtils.getBoolPref(context, "isPlayingNoti10sec", false)){
                //set new alarm manager
                TimeManager.setAlarmAfter(context, time);
            }
        }else{
            message = context.getString(R.string.label_notification_message_30_minutes);
            // The other branch checks isPlayingNoti30sec and reschedules with the default delay.
            if(PreferenceUtils.getBoolPref(context, "isPlayingNoti30sec", false)){
                //set new alarm manager
                TimeManager.setAlarmAfter(context, time);
            }
        }
        if(PreferenceUtils.getBoolPref(context, "wasInBackground", false)){
            createNotification(context, message);
        }
    }

    private void createNotification(Context context, String message){
        Log.e(TAG, "createNotification - message = " + message);
        // An empty message falls back to the 30-minutes label, as in AlarmReceiver.
        if(message.isEmpty()){
            message = context.getString(R.string.label_notification_message_30_minutes);
        }

        Intent myIntent = new Intent(context, SplashScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, myIntent, 0);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification noti = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            noti = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSound(notification)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentIntent(pIntent).build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Auto-cancel dismisses the notification on tap. With id 0, each run replaces the last
        // notification, while the badge still counts every one that is posted.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, noti);
        BadgeUtils.updateBadge(context, BadgeUtils.getCurrentBadge(context) + 1);
    }
}
