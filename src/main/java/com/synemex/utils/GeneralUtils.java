package com.synemex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.synemex.R;
import com.synemex.SFApplication;
import com.synemex.activities.SplashScreenActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.items.response.UserInfoDto;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class GeneralUtils {

    private static final String TAG = "GeneralUtils";

    /**
     * Server times (notification dates, user_day_expires) are UTC in this form; a bare date is
     * accepted too.
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * convertTime gives local time in this form, and countExpiresDate reads it back.
     */
    private static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String NOTIFICATION_CHANNEL_ID = "synemex_notice";
    private static final int NOTIFICATION_ID = 1;

    private static PhoneNumberUtil phoneNumberUtil;

    /**
     * One-button alert titled with the app name; the button only closes it.
     */
    public static void showAlert(Context context, String message, String button) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The server refused the access token. On OK the user is logged out, as the account logout
     * does (stored user, token and password cleared), and sent to login with the screens behind
     * closed.
     */
    public static void showAlertUnauthorized(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage(context.getString(R.string.error_alert_unauthorized));
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PreferenceUtils.getInstance(context).clearUser();
                PreferenceUtils.saveStringPref(context, "access_token", "");
                PreferenceUtils.saveStringPref(context, "password", "");

                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        alertDialog.show();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least MIN_PASSWORD_LENGTH characters, none of them spaces.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH && !password.contains(" ");
    }

    /**
     * A name needs at least one letter and no digits.
     */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        boolean hasLetter = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isDigit(c)) {
                return false;
            }
            if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }
        return hasLetter;
    }

    /**
     * A number in international form (a leading "+" may be left out), checked with
     * libphonenumber.
     */
    public static boolean isValidPhoneNumber(String phone) {
        String digits = getOnlyDigits(phone);
        if (digits.isEmpty()) {
            return false;
        }
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(SFApplication.getInstance());
        }
        try {
            return phoneNumberUtil.isValidNumber(phoneNumberUtil.parse("+" + digits, "ZZ"));
        } catch (NumberParseException e) {
            Log.e(TAG, "isValidPhoneNumber: " + e.getMessage());
            return false;
        }
    }

    /**
     * Dial code digits of the SIM card's country, e.g. "84"; "" without a SIM or for an unknown
     * country.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (simCountry != null && !simCountry.isEmpty()) {
            for (int i = 0; i < CountryDetails.iso.length; i++) {
                if (CountryDetails.iso[i].equalsIgnoreCase(simCountry)) {
                    return getOnlyDigits(CountryDetails.code[i]);
                }
            }
        }
        return "";
    }

    /**
     * Keeps the digits only: "+84 (91) 234" gives "8491234". Null gives "".
     */
    public static String getOnlyDigits(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("[^0-9]", "");
    }

    /**
     * A UTC server time to local time as LOCAL_TIME_FORMAT, e.g. "2024-05-01 08:30:00" gives
     * "2024-05-01 10:30" in UTC+2. Null gives ""; text in no known form is returned as it is.
     */
    public static String convertTime(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        Date date = parseServerTime(serverTime.trim());
        if (date == null) {
            return serverTime;
        }
        SimpleDateFormat local = new SimpleDateFormat(LOCAL_TIME_FORMAT, Locale.US);
        local.setTimeZone(TimeZone.getDefault());
        return local.format(date);
    }

    private static Date parseServerTime(String serverTime) {
        String[] formats = {SERVER_TIME_FORMAT, SERVER_DATE_FORMAT};
        for (String format : formats) {
            SimpleDateFormat server = new SimpleDateFormat(format, Locale.US);
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            server.setLenient(false);
            try {
                return server.parse(serverTime);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Days left until a time given by convertTime: a part day counts as a whole day, so 1 means
     * it ends within a day. 0 or less means expired, as does an empty or unreadable time.
     */
    public static long countExpiresDate(String localTime) {
        if (localTime == null || localTime.isEmpty()) {
            return 0;
        }
        SimpleDateFormat local = new SimpleDateFormat(LOCAL_TIME_FORMAT, Locale.US);
        local.setTimeZone(TimeZone.getDefault());
        Date expires;
        try {
            expires = local.parse(localTime);
        } catch (ParseException e) {
            Log.e(TAG, "countExpiresDate: " + localTime);
            return 0;
        }
        long left = expires.getTime() - System.currentTimeMillis();
        if (left <= 0) {
            return left / DAY_MILLIS;
        }
        return (left + DAY_MILLIS - 1) / DAY_MILLIS;
    }

    /**
     * A trip's estimated length in minutes as "HH:mm:ss", e.g. 65 gives "01:05:00". Sent as
     * duration_time when the trip starts.
     */
    public static String convertEstimateTime(long minutes) {
        return String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    /**
     * A contact's number in international form, as the guardian list does: a number with "+"
     * keeps it, "00" becomes "+", and otherwise the first digit (the trunk 0) gives way to the
     * user's dial code. That code comes from the SIM, else the region chosen at verification,
     * else the first two digits of the user's own phone.
     */
    public static String convertPhone(Context context, String phone) {
        String digits = getOnlyDigits(phone);
        if (phone.contains("+")) {
            return "+" + digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        String region = getCountryCode(context);
        if (region.isEmpty()) {
            region = PreferenceUtils.getStringPref(context, "key_region", "");
        }
        if (region.isEmpty()) {
            UserInfoDto userInfo = PreferenceUtils.getInstance(context).getUser();
            if (userInfo != null) {
                String own = getOnlyDigits(userInfo.getPhone());
                region = own.length() >= 2 ? own.substring(0, 2) : own;
            }
        }
        return "+" + region + (digits.isEmpty() ? "" : digits.substring(1));
    }

    /**
     * Strips accents: "José Đặng" gives "Jose Dang".
     */
    public static String removeDiacriticString(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when some installed app can view the address.
     */
    public static boolean isUriAvailable(Context context, String uri) {
        if (uri == null || uri.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Opens a map app at the point, with a pin on it.
     */
    public static void openMap(Context context, double latitude, double longitude) {
        String point = latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the SMS app with the message written out. phones holds one or more numbers joined by
     * ";", e.g. "111;222".
     */
    public static void sendSMSWithContent(Context context, String phones, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
        intent.putExtra("sms_body", content);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A system notification that opens the app when tapped, and one more on the launcher badge.
     */
    public static void sendNotification(String title, String message, Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context).setSound(sound);
        }
        Notification noti = builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();
        notificationManager.notify(NOTIFICATION_ID, noti);
        BadgeUtils.updateBadge(context, BadgeUtils.getCurrentBadge(context) + 1);
    }
}
