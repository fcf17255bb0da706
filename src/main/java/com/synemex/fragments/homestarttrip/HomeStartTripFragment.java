/*
 * Runs the screen shown while a trip is under way. Creating the view starts a repeating zoom
 * animation on the help text and schedules an alarm through TimeManager. If a current location is
 * known, it also sends the trip's start point, destination and duration through
 * HomeStartTripPresenter. The presenter reports back through the HomeStartTripListener methods,
 * and each of them stores pref_start_trip as true. When the request fails and guardians are
 * chosen, a dialog offers to text them directly. A headset receiver, registered in onCreate and
 * unregistered in onDestroy, can start the alarm screen when the headset is pulled out. The
 * check-in button opens a dialog, and its text comes back through onSend to the presenter.
 */
package com.synemex.fragments.homestarttrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.SFApplication;
import com.synemex.activities.HomeActivity;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.interfaces.CheckInListener;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.items.apidata.StartTripData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.SFManager;
import com.synemex.utils.TimeManager;

import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click handler, as the presenter's result listener, and as the CheckInListener
 * handed to CustomDialog.CheckInDialog.
 */
public class HomeStartTripFragment extends BaseFragment implements View.OnClickListener, HomeStartTripListener, CheckInListener {
    private static final String TAG = "HomeStartTripFragment";
    /**
     * Passed as the dialog tag in the SMS-fallback dialog, then matched in the button callback to
     * log the resend event.
     */
    private static final String TAGSendSMS = "TAGSendSMS";
    private View view;
    private StartTripData startTripData;
    private HomeStartTripPresenter homeStartTripPresenter;
    private Button mBtnHelp, mBtnArriveSafe;
    private TextView mTxtYourGuardian,mTxtHelp;
    /**
     * Bound to the looper of the thread that constructs the fragment; it drives the repeating
     * runAnimation loop.
     */
    private final Handler handler = new Handler();
    /**
     * isHadPlugged is set only by a plug event seen while pref_start_trip is false, so that a
     * later unplug can raise the alarm.
     */
    private boolean isHadPlugged = false, isStartAlarm = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    private HeadSetReceiver myReceiver;

    /**
     * Built once in onCreate and reused by both startTripResultNotSuccess and fail to offer
     * sending the start-trip SMS by hand.
     */
    private CustomDialog.ViewDialogTwoButton dialogTwoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());
        // The receiver is registered on the activity here and unregistered in onDestroy, so the
        // two calls must stay paired across the fragment's lifetime.
        myReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        getCurrentActivity().registerReceiver(myReceiver, filter);

        dialogTwoButton = new CustomDialog.ViewDialogTwoButton(new DialogTwoButtonListener() {
            @Override
            public void TwoBtn1Clicked(boolean isStayOnFree, String tag) {
                // The first button sends the guardians an SMS unless isStayOnFree is true.
                if(!isStayOnFree){
                    sendSMS();
                }
                // matches() treats the tag as a regex, but TAGSendSMS holds no metacharacters, so
                // this acts as an exact comparison.
                if (tag.matches(TAGSendSMS)) {
                    mFirebaseAnalytics.logEvent("resent_SMS_start_trip",new Bundle());
                }
            }

            @Override
            public void TwoBtn2Clicked(boolean isStayOnFree, String tag) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // init location manager so that we can get current location
        ((HomeActivity) getCurrentActivity()).initLocationManager();
        // When isStartAlarm is set, resuming goes straight to the alarm screen.
        if(isStartAlarm){
            ((HomeActivity) getCurrentActivity()).startHomeAlarmFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home_start_trip, container, false);
        Log.e(TAG, "onCreateView");
        // initView must run before the animation is posted, because zoomAnimation uses mTxtHelp,
        // which initView looks up.
        initView();
        // Removing any pending callback first keeps exactly one animation loop queued; the first
        // zoom runs 100 ms after the view is created.
        handler.removeCallbacks(runAnimation);
        handler.postDelayed(runAnimation, 100);
        // The presenter and startTripData must exist before callStartTripAPI runs below, since it
        // fills one and passes it to the other.
        homeStartTripPresenter = new HomeStartTripPresenter(this);
        startTripData = new StartTripData();
        startAlarm30();
        Location location = SFManager.getInstance().getCurrentLocation();
        // With no location yet, no request is sent here; checkLocation can repeat this step later.
        if (location == null) {
            Log.e(TAG, "location == null");
        } else {
            callStartTripAPI(location);
        }
        return view;
    }

    public void initView() {
        Log.e(TAG, "initView");
        ((HomeActivity) getActivity()).displayImageMenu(true);
        ((HomeActivity) getActivity()).showButtonRightAdd(false);
        ((HomeActivity) getActivity()).showButtonRightEdit(false, "");
        mBtnHelp = (Button) view.findViewById(R.id.btn_home_start_trip_help);
        mBtnArriveSafe = (Button) view.findViewById(R.id.btn_home_start_trip_arrived_safely);
        mTxtYourGuardian = (TextView) view.findViewById(R.id.text_home_start_trip_your_guardian);
        mTxtHelp = (TextView) view.findViewById(R.id.text_home_start_trip_help);
        // For French the help text is set to 22sp.
        if(Locale.getDefault().getLanguage().toUpperCase().matches("FR")){
            mTxtHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }
        List<BodyguardsListItem> bg = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
        // A non-null but empty list still shows the label, just with no names after it.
        if (bg != null) {
            mTxtYourGuardian.setVisibility(View.VISIBLE);
            String strName = "";
            int size = bg.size();
            for (BodyguardsListItem element : bg
                    ) {
                String name = element.getName();
                // Names of 20 characters or more are cut to the first 20 characters plus "...", so
                // a 25-character name is shown as 23 characters.
                if (name.length() >= 20){
                    name= name.substring(0,20);
                    name = name + "...";
                }
                // The separator depends on whether the element's last occurrence is the final
                // index. For example, [A, B] gives "A, B". An earlier entry that is equal to the
                // last one is also written without ", ".
                if (bg.lastIndexOf(element)==size-1)
                    strName = strName + name;
                else strName = strName + name + ", ";
            }
            mTxtYourGuardian.setText(getString(R.string.text_home_start_trip_your_guardian) + strName);
        } else {
            mTxtYourGuardian.setVisibility(View.INVISIBLE);
        }
        mBtnHelp.setOnClickListener(this);
        mBtnArriveSafe.setOnClickListener(this);
        view.findViewById(R.id.checkin_btn).setOnClickListener(this);
    }

    /**
     * Public entry that repeats the location check from onCreateView, so the start-trip request
     * can be sent once a location exists.
     */
    public void checkLocation(){
        // get current location to send it to server
        Location location = SFManager.getInstance().getCurrentLocation();
        if (location == null) {
            Log.e(TAG, "location == null");
        } else {
            callStartTripAPI(location);
        }
    }

    private void callStartTripAPI(Location location) {
        List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
        // The no-guardian trip counter is increased on every call with no guardian list, even when
        // the request below is then skipped.
        if (bgForTrip == null) {
            // add 1 for count number of safe trip without guardian
            int numberTripWithoutBG = PreferenceUtils.getIntPref(getCurrentActivity(), "pref_number_safe_without_bg", 0);
            numberTripWithoutBG++;
            PreferenceUtils.saveIntPref(getCurrentActivity(), "pref_number_safe_without_bg", numberTripWithoutBG);
        }
        // Coordinates are sent as strings made by decimal concatenation.
        startTripData.setLatitude("" + location.getLatitude());
        startTripData.setLongitude("" + location.getLongitude());

        boolean skip = PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_skip_destination", false);
        // Destination fields are filled only when the user has not skipped the destination;
        // missing prefs become empty strings.
        if (!skip) {
            startTripData.setDestinationName(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_name", ""));
            startTripData.setDestinationLat(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_lat", ""));
            startTripData.setDestinationLong(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_long", ""));
            startTripData.setDurationTime(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_time", ""));
        }
        // The pref defaults to true, so the request is sent only when pref_start_trip has been
        // stored as false. Every result callback stores true, which stops a second send until
        // something stores false again.
        boolean isStartTrip = !PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", true);
        if (isStartTrip) homeStartTripPresenter.startTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), startTripData);
    }

    /**
     * Zooms the help text, then reposts itself every 6000 ms until onDestroyView removes it.
     */
    private Runnable runAnimation = new Runnable() {
        @Override
        public void run() {
            zoomAnimation();
            handler.postDelayed(this, 6000);
        }
    };

    private void zoomAnimation() {
        Animation animation1 = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom);
        mTxtHelp.startAnimation(animation1);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts the loop again.
        handler.removeCallbacks(runAnimation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; it uses the current activity, so it
        // relies on that still being available here.
        if (myReceiver != null) getCurrentActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Arrived safely opens the PIN entry that ends the trip, and Help opens the alarm
            // screen directly.
            case R.id.btn_home_start_trip_arrived_safely:
                mFirebaseAnalytics.logEvent("manual_end_of_trip",new Bundle());
                ((HomeActivity) getCurrentActivity()).startPinCodeEndTrip();
                break;
            case R.id.btn_home_start_trip_help:
                mFirebaseAnalytics.logEvent("help",new Bundle());
                ((HomeActivity) getCurrentActivity()).startHomeAlarmFragment();
                break;
            case R.id.checkin_btn:
                List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
                // With no guardians, check-in only shows an information dialog whose callbacks do
                // nothing. Otherwise CheckInDialog is shown with this fragment as its listener,
                // and its text arrives in onSend.
                if (bgForTrip == null) {
                    mFirebaseAnalytics.logEvent("check-in",new Bundle());
                    CustomDialog.ViewDialogOneButton viewDialogOneButton = new CustomDialog.ViewDialogOneButton(new DialogInterfaces() {
                        @Override
                        public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {

                        }

                        @Override
                        public void btnSaveClicked(String addName) { }

                        @Override
                        public void btnCancelDialogEdit() {

                        }
                    });
                    viewDialogOneButton.showDialog(getCurrentActivity(), getString(R.string.checkin_title), getString(R.string.checkin_message_no_bg), getString(R.string.btn_dialog_cancel), false, false, false);
                } else{
                    CustomDialog.CheckInDialog checkInDialog = new CustomDialog.CheckInDialog(this);
                    checkInDialog.showDialog(getCurrentActivity());
                }
                break;
        }
    }

    /**
     * Marks the trip as started, which blocks another start-trip request from callStartTripAPI.
     */
    @Override
    public void startTripResultSuccess() {
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", true);
    }

    @Override
    public void startTripResultNotSuccess(int code, String msg) {
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", true);
        // Status 410 opens the subscription notice. Any other non-success status offers the SMS
        // fallback, but only when guardians are chosen. The unauthorized status never reaches here
        // because the presenter handles it.
        if (code == 410) {
            ((HomeActivity) getCurrentActivity()).startSubscriptionAnnounce(0);
        } else {
            if (PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null) {
                dialogTwoButton.showDialog(getCurrentActivity() ,getString(R.string.error_send_sms), getString(R.string.btn_sendSMS), getString(R.string.btn_skip), false, TAGSendSMS);
            }
        }
    }

    /**
     * Called when the request could not be completed at all; it sets the same pref and offers the
     * same SMS dialog as a failed response.
     */
    @Override
    public void fail() {
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", true);
        if (PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null) {
            dialogTwoButton.showDialog(getCurrentActivity() ,getString(R.string.error_send_sms), getString(R.string.btn_sendSMS), getString(R.string.btn_skip), false, TAGSendSMS);
        }
    }

    /**
     * Confirms that the check-in notification was sent; the dialog's callbacks do nothing.
     */
    @Override
    public void onSuccessCheckIn() {
        CustomDialog.ViewDialogOneButton viewDialogOneButton = new CustomDialog.ViewDialogOneButton(new DialogInterfaces() {
            @Override
            public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {

            }

            @Override
            public void btnSaveClicked(String addName) { }

            @Override
            public void btnCancelDialogEdit() {

            }
        });
        viewDialogOneButton.showDialog(getCurrentActivity(), getString(R.string.app_name), getString(R.string.checkin_noti_sent), getString(R.string.btn_dialog_close), false, false, false);
    }

    /**
     * Shown both for a non-success check-in response and for a network failure.
     */
    @Override
    public void onNotSuccessCheckIn() {
        CustomDialog.ViewDialogOneButton viewDialogOneButton = new CustomDialog.ViewDialogOneButton(new DialogInterfaces() {
            @Override
            public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {

            }

            @Override
            public void btnSaveClicked(String addName) { }

            @Override
            public void btnCancelDialogEdit() {

            }
        });
        viewDialogOneButton.showDialog(getCurrentActivity(), getString(R.string.checkin_title), getString(R.string.checkin_noti_fail), getString(R.string.btn_dialog_close), false, false, false);
    }

    /**
     * Handles ACTION_HEADSET_PLUG broadcasts. A missing "state" extra gives -1, which matches no
     * case and is ignored.
     */
    private class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    /*headset is not plugged*/
                    case 0:
                        Log.e(TAG, "Headset unplugged " + isHadPlugged);
                        // Only an unplug that follows a recorded plug counts.
                        if (isHadPlugged) {
                            // Resetting the flag means each plug can raise at most one alarm.
                            isHadPlugged = !isHadPlugged;

                            //check pref arrived destination
                            if(!PreferenceUtils.getBoolPref(getCurrentActivity(),"pref_arrived_destination", false)){
                                if(SFApplication.getInstance().isInBackground()){
                                    ((HomeActivity) getCurrentActivity()).startAlarmBackground();
                                }else
                                    ((HomeActivity) getCurrentActivity()).startHomeAlarmFragment();
                            }
                        }
                        break;
                    /*headset is plugged*/
                    case 1:
                        //check pref start trip
                        if(!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", false)){
                            isHadPlugged = true;
                        }
                        break;
                }
            }
        }
    }

    private void sendSMS(){
        Location location = SFManager.getInstance().getCurrentLocation();
        String msgContent;
        // Without a location the plain message is used. Otherwise the "coordinate.latitude" and
        // "coordinate.longitude" placeholders are replaced with the decimal coordinates.
        if (location == null) {
            msgContent = getString(R.string.sms_message_start_trip);
        }else {
            msgContent = getString(R.string.sms_message_start_trip_location);
            msgContent = msgContent.replace("coordinate.latitude",""+location.getLatitude());
            msgContent = msgContent.replace("coordinate.longitude",""+location.getLongitude());
        }
        List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
        if (bgForTrip != null) {
            UserInfoDto userInfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
            // USERNAME is left in place when the stored full name is null.
            if (userInfo.getFullname() != null) {
                msgContent = msgContent.replace("USERNAME", userInfo.getFullname());
            }

            // Phone numbers are joined with ";" into one recipient string, so [A, B] gives "A;B".
            // The same last-occurrence rule as the guardian names decides the separators.
            String strPhone = "";
            int size = bgForTrip.size();
            for (BodyguardsListItem element : bgForTrip
                    ) {
                if (bgForTrip.lastIndexOf(element)==size-1)
                    strPhone = strPhone + element.getPhone();
                else strPhone = strPhone + element.getPhone() + ";";
            }
            GeneralUtils.sendSMSWithContent(getCurrentActivity(), strPhone, msgContent);
        }
    }

    private void startAlarm30() {
        Log.e(TAG, "startAlarm30 ");
        // Clears is10sec before scheduling; the value passed is TIME_ALARM_30 (600).
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "is10sec", false);
        TimeManager.setAlarm(getCurrentActivity(), SFConstant.TIME_ALARM_30);
    }

    /**
     * CheckInListener callback carrying the text entered in CheckInDialog; it is sent with the
     * stored access token.
     */
    @Override
    public void onSend(String str) {
        homeStartTripPresenter.checkIn(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), str);
    }
}
