/*
 * Receives an alarm broadcast and, when the app was last in the background, posts a notification
 * whose text depends on the stored alarm mode. handleNoti picks the message from the is10sec
 * preference and from whether a bodyguard list is stored for the trip. createNotification then
 * builds the notification, which opens SplashScreenActivity on tap, and raises the app badge by
 * one.
 */
package com.synemex.alarmservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.synemex.R;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.utils.BadgeUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleNoti(context);
    }

    private void handleNoti(Context context) {
        String message = "";
        // is10sec false gives the label_notification_message_30_minutes text. True gives one of
        // two 10-seconds texts, chosen by whether getBodyguardForTrip returns a list or null.
        if(PreferenceUtils.getBoolPref(context, "is10sec", false)){
            List<BodyguardsListItem> bg = PreferenceUtils.getInstance(context).getBodyguardForTrip();
            if(bg != null) {
                message = context.getString(R.string.label_notification_message_10_seconds_bg);
            }else{
                message = context.getString(R.string.label_notification_message_10_seconds_no_bg);
            }
        }else{
            message = context.getString(R.string.label_notification_message_30_minutes);
        }
        // When wasInBackground is false, nothing is shown.
        if(PreferenceUtils.getBoolPref(context, "wasInBackground", false)){
            createNotification(context, message);
        }
    }

    private void createNotification(Context context, String message){
        // An empty message falls back to the 30-minutes label.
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

        // FLAG_AUTO_CANCEL removes the notification when it is tapped. The fixed id 0 makes each
        // new notification replace the previous one, while the badge count still goes up by one
        // each time.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, noti);
        BadgeUtils.updateBadge(context, BadgeUtils.getCurrentBadge(context) + 1);
    }
}
