/*
 * Gathers app-wide constants: preference keys, intent extra and action names, request codes,
 * HTTP-style error codes, timing values, product identifiers and build flags. They are key names
 * and numbers only; the caller chooses the preference file or bundle that each key is used with.
 */
package com.synemex.utils;

public class SFConstant {

    public static final String DEVICE_TYPE = "ANDROID";
    public static final String KEY_ACCESS_TOKEN = "access_token";

    //  shared preference key
    public static final String REFERENCE_BG = "reference_bg";

    /**
     * TimeManager and SFManager write their flags, job ids and stored location under their own
     * literal keys, so none of these keys cover those values.
     */
    public static final String PREF_BASE_URL = "base_url";
    public static final String PREF_SKIP_DESTINATION = "pref_skip_destination";
    public static final String PREF_LOGINED = "pref_logined";
    public static final String PREF_WELCOME = "pref_welcome";
    public static final String PREF_HAVE_DESTINATION = "pref_have_destination";
    public static final String PREF_ARRIVED_DESTINATION = "pref_arrived_destination";
    public static final String PREF_HAD_TRIP = "pref_had_trip";
    public static final String PREF_START_TRIP = "pref_start_trip";
    public static final String PREF_DESTINATION_LAT = "pref_destination_lat";
    public static final String PREF_DESTINATION_LONG = "pref_destination_long";

    public static final String PREF_MODE_TRANSPORT = "pref_mode_transport";
    public static final String PREF_DESTINATION_NAME = "pref_destination_name";
    public static final String PREF_DESTINATION_ADDRESS = "pref_destination_address";
    public static final String PREF_DESTINATION_TIME = "pref_destination_time";
    public static final String KEY_PASSWORD = "password";
    public static final String PREF_ALARM = "pref_alarm";
    public static final String KEY_SILENT_ALARM = "key_silent_alarm";
    public static final String PREF_NUMBER_SAFE_WITHOUT_BG = "pref_number_safe_without_bg";

    public static final String NO_BODYGUARD = "4444";

    public static final String PREF_STAY_ON_FREE = "pref_stay_on_free";

    public static final String KEY_REGION = "key_region";
    public static final String KEY_FCM_TOKEN = "key_fcm_token";

    public static final String PINCODE_STOP_ALARM = "pincode_stop_alarm";

    // push notification flag
    public static final String INTENT_RECEIVE_NOTI = "intent_receive_noti";
    public static final String EXTRA_NOTI_MESSAGE = "extra_noti_message";

    public static final int NOTIFI_ID_10_SEC = 10;
    public static final int NOTIFI_ID_30_MIN = 30;

    public static final int PERIOD_30 = 30;

    /**
     * Used by PreferenceUtils as the key for the JSON bodyguard list, which is stored in the
     * REFERENCE_USER file and not in the prefName file.
     */
    public static final String CURRENT_BG_FOR_TRIP_DATA = "current_bg_for_trip_data";

    public static final String FROM_ACTIVITY = "from_activity";

    //Intent Extra
    public static final String EXTRA_TYPE_VERIFY_VIEW = "extra_type_verify_view";

    public static final String GOOGLE_MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /**
     * Request codes for activity results; 1 here, 100 and 101 below are distinct, so
     * onActivityResult can tell the three apart.
     */
    public static final int PICK_COUNTRY_REQUEST = 1;
    /**
     * Extra keys for passing a previous code, phone, email and country code between screens; the
     * sending and the reading code must use the same constant.
     */
    public static final String EXTRA_PREVIOUS_CODE = "extra_previous_code";
    public static final String EXTRA_PHONE = "extra_phone";
    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_COUNTRY_CODE = "extra_country_code";

    /**
     * Passed to TimeManager.setAlarm this value is above 10, so it uses the long-job slot with the
     * isPlayingNoti30sec flag and the jobid30sec key.
     */
    public static final int TIME_ALARM_30 = 600; //600 SECONDS --> 10 minutes
    public static final int DELAY_SPLASH_SCREEN = 2000; //2000 ms

    // error code
    public static final int WRONG_EMAIL_OR_PASS = 401;
    /**
     * These values match standard HTTP status codes: 400 bad request, 422 unprocessable entity,
     * 404 not found, 409 conflict and 410 gone.
     */
    public static final int WRONG_VERIFY_CODE = 400;
    public static final int INVALID_EMAIL = 422;
    public static final int USER_NOT_FOUND = 404;
    public static final int USER_ALREADY_EXIST = 409;
    /**
     * Same value as WRONG_EMAIL_OR_PASS, so the two cannot both be case labels in one switch, and
     * any check against 401 matches both names.
     */
    public static final int UNAUTHORIZED = 401;
    public static final int CODE_USER_HAS_EXPIRED = 410;
    public static final int REQUEST_LOGIN = 100;
    public static final int REQUEST_REGISTER = 101;

    // buttonType SOS
    public static final String BUTTON_TYPE_MAP = "button_type_map";

    /**
     * Four product identifiers, a monthly and a yearly one for each of two tiers.
     */
    public static final String ITEM_MAXI_MONTH_SKU = "com.synemex.maximonth";
    public static final String ITEM_MAXI_YEAR_SKU = "com.synemex.maxiyear";
    public static final String ITEM_DUO_MONTH_SKU = "com.synemex.duomonth";
    public static final String ITEM_DUO_YEAR_SKU = "com.synemex.duoyear";

    //debug
    public static final boolean TRACK_ON_FABRIC = false;

    //flag
    public static final boolean IS_SOUND = true;
}
