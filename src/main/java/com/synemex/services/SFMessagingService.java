package com.synemex.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synemex.R;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.Map;

/**
 * Push service. The token is the device id sent at login. A message is kept for the
 * notifications screen, which shows it once when opened, announced to the running app and posted
 * as a system notification.
 */
public class SFMessagingService extends FirebaseMessagingService {

    private static final String TAG = "SFMessagingService";

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "onNewToken");
        PreferenceUtils.saveStringPref(this, SFConstant.KEY_FCM_TOKEN, token == null ? "" : token);
    }

    /**
     * The text comes from the data key "message", or else from the notification body; "link_map"
     * is the map link, as in the notification list.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        String title = null;
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            if (message == null) {
                message = remoteMessage.getNotification().getBody();
            }
        }
        if (message == null || message.isEmpty()) {
            Log.e(TAG, "message without text");
            return;
        }
        String linkMap = data.get("link_map");

        PreferenceUtils.saveStringPref(this, "noti_key_message", message);
        PreferenceUtils.saveStringPref(this, "noti_key_linkmaps", linkMap == null ? "" : linkMap);

        Intent intent = new Intent(SFConstant.INTENT_RECEIVE_NOTI);
        intent.setPackage(getPackageName());
        intent.putExtra(SFConstant.EXTRA_NOTI_MESSAGE, message);
        sendBroadcast(intent);

        // Only the text before "###" is for reading; the rest carries coordinates.
        String text = message.contains("###") ? message.substring(0, message.indexOf("###")) : message;
        GeneralUtils.sendNotification(title == null || title.isEmpty() ? getString(R.string.app_name) : title, text, this);
    }
}
