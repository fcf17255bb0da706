/*
 * Collects the server base address, an API path prefix and the relative path segment of each
 * endpoint, and the Retrofit interface uses these segments in its annotations. Because they are
 * compile-time constants, they can appear as annotation values.
 */
package com.synemex.networkmanager;

public class APIConstant {

    /**
     * Scheme and host only; the versioned path prefix is kept separately in HOST.
     */
    public static final String BaseURL = "https://admin.appserver.example";

    /**
     * Starts and ends with a slash, so the relative segments that follow it need no leading slash
     * of their own.
     */
    public static final String HOST = "/api/v1/";

    public static final String LOGIN = "login";
    public static final String SOCIALLOGIN = "socialLogin";
    public static final String REGISTER = "register";
    public static final String UPDATEINFO = "updateInfo";

    public static final String VERIFYPHONE = "verifyPhone";
    public static final String ALARM = "alarm";
    public static final String ALARMNEW = "alarmNew";
    public static final String STARTTRIP = "startTrip";
    public static final String STARTTRIPNEW = "startTripNew";
    public static final String ENDTRIP = "endTrip";
    public static final String ENDTRIPNEW = "endTripNew";
    public static final String GETBODYGUARD = "getBodyguard";
    public static final String UPDATEBODYGUARD = "updateBodyguard";
    public static final String SELECTBODYGUARD = "selectedBodyguard";
    public static final String SELECTBODYGUARDNEW = "selectedBodyguardNew";
    public static final String ISUSER = "isUser";
    public static final String GETINFO = "getInfo";
    public static final String FORGOTPASSWORD = "forgetPassword";
    public static final String FORGOTPINCODENEW = "forgetPinCodeNew";

    public static final String BLOCKUSER = "blockUser";
    public static final String GETTOTALUNREADNOTI = "getTotalUnreadNotification";
    public static final String READNOTI = "readNoti";
    public static final String GETNOTIFICATION = "getNotification";
    public static final String READONENOTI = "readOneNoti";
    public static final String SETPINCODE = "setPinCode";
    public static final String FORGETPINCODE = "forgetpinCode";
    /**
     * Unlike the other segments, these two start with a slash; under Retrofit's URL resolution a
     * leading slash makes a path resolve from the host root, not under the base path.
     */
    public static final String UPDATEDEACTIVATE = "/updateDeactivate";
    public static final String DEACTIVATE = "/deactivate";
    public static final String GETSUGGESTIONBG = "getSuggestionBG";
    public static final String CHECKIN = "checkIn";
    public static final String GETCONFIG = "getConfig";
    public static final String UPDATEPHONE = "updatePhone";
    public static final String PAYMENT = "payment";

}
