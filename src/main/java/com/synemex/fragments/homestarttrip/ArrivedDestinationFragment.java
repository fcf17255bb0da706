/*
 * Counts down ten seconds after arrival and, unless the user stops it, ends the trip. That means
 * cancelling the TIME_ALARM_30 alarm, sending a safe alarm and an end-trip request, and showing a
 * dialog, plus a system notification when the app is in the background. runProgress calls
 * setProgressValue once a second until it reports done. "No" finishes at once. "Don't stop"
 * cancels the countdown, clears the stored destination and pops the back stack. Confirming the
 * dialog sends the HomeActivity host to its home fragment.
 */
package com.synemex.fragments.homestarttrip;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.SFApplication;
import com.synemex.activities.HomeActivity;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.items.apidata.AlarmData;
import com.synemex.items.apidata.EndTripData;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.SFManager;
import com.synemex.utils.TimeManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArrivedDestinationFragment extends BaseFragment implements View.OnClickListener, DialogInterfaces {

    private static final String TAG = "ArrivedDestination";

    private View view;

    private Button mBtnDontStop, mBtnNo;
    private ProgressBar mProgressBar;
    private TextView mTxtAnnounce, mTxtNumber;
    private FragmentManager fragmentManager;

    /**
     * Bar value from 0 to 100, raised by 10 per tick; reaching 100 ends the trip.
     */
    private int progress = 0;
    private EndTripData endTripData;
    private AlarmData alarmData;

    /**
     * Created with the looper of the thread that builds the fragment, so ticks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds shown on screen, lowered by one each tick alongside progress.
     */
    private int number = 10;
    private CustomDialog.ViewDialogOneButton dialogOneButton;
    private String strMsgNoti = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_arrived_destination, container, false);
        initView();

        fragmentManager = getActivity().getSupportFragmentManager();
        dialogOneButton = new CustomDialog.ViewDialogOneButton(this);

        // Removing first keeps a single countdown chain, and a zero delay makes the first tick run
        // right away.
        handler.removeCallbacks(runProgress);
        handler.postDelayed(runProgress, 0);

        endTripData = new EndTripData();
        alarmData = new AlarmData();

        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_arrived_destination", true);
        return view;
    }

    public void initView() {
       mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_arrived);
        mBtnNo              = (Button)view.findViewById(R.id.btn_arrived_des_no);
        mBtnDontStop        = (Button)view.findViewById(R.id.btn_arrived_des_dont_stop);
        mTxtAnnounce        = (TextView)view.findViewById(R.id.text_arrived_des_announce);
        mTxtNumber          = (TextView)view.findViewById(R.id.text_arrived_des_number);

        mBtnDontStop.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_arrived_des_no:
                // Jumps straight to the end values so the call below shows 0 and finishes the trip
                // without waiting.
                progress = 100;
                number = 0;
                setProgressValue();
                break;
            case R.id.btn_arrived_des_dont_stop:
                // The pending tick is removed before popping, so no later tick can end the trip.
                handler.removeCallbacks(runProgress);
                PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_lat", "");
                PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_long", "");
                fragmentManager.popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * While no activity is available it retries every 500 ms without advancing. Otherwise it ticks
     * every 1000 ms until setProgressValue returns true.
     */
    private Runnable runProgress = new Runnable() {
        public void run() {
            if(getCurrentActivity() != null){
                if(!setProgressValue()){
                    handler.postDelayed(this, 1000);
                }
            }else{
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Shows the current values, then advances them. Starting from 0 and 10, calls 1 to 10 show 10
     * down to 1 with progress 0 to 90, and call 11 shows 0 at 100, ends the trip and returns true.
     */
    private boolean setProgressValue(){
        mTxtNumber.setText(number + "");
        mProgressBar.setProgress(progress);
        if(progress >= 100){
            Log.e(TAG, "progress >= 100");
            setDataForAPI();
            sendNotification();
            // Needed when reached from the "No" button, where a tick is still pending.
            handler.removeCallbacks(runProgress);
            return true;
        }else{
            progress+=10;
            number--;
        }
        return false;
    }

    private void sendNotification(){
        // The message depends only on whether guardians are saved for the trip.
        if(PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null){
            PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            strMsgNoti = SFApplication.getInstance().getString(R.string.text_dialog_guardian_has_been_notified);

        }else{
            strMsgNoti = SFApplication.getInstance().getString(R.string.text_dialog_trip_end_auto_not_bg);
        }

        ((HomeActivity)getCurrentActivity()).hideAllDialog();
        // Any exception from showing the dialog is caught so the background notification below
        // still runs.
        try{
            dialogOneButton.showDialog(getCurrentActivity(), getString(R.string.title_dialog_synemex_inactive), strMsgNoti, getString(R.string.btn_ok), true, false, false);
        }catch (Exception e){

        }

        // The same message goes out as a system notification only while the app is in the
        // background.
        if(SFApplication.getInstance().isInBackground()){
            GeneralUtils.sendNotification(getCurrentActivity().getString(R.string.app_name), strMsgNoti, SFApplication.getInstance());
        }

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
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen, by Back too, ends the countdown, so it ends no trip later.
        handler.removeCallbacks(runProgress);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    // Set data for call API alarm and end trip
    private void setDataForAPI(){
        // The scheduled TIME_ALARM_30 alarm is cancelled before the requests go out.
        stopAlarm30();
        // The stored destination is used only when both lat and long are non-empty. Otherwise the
        // current location is used. If that is null, both requests go without coordinates.
        if(!PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_lat", "").isEmpty() && !PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_long", "").isEmpty()){
            alarmData.setLatitude(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_lat", ""));
            alarmData.setLongitude(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_long", ""));
            // Both branches mark the alarm as safe.
            alarmData.setSafe(true);
            alarmAPI(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), alarmData);

            endTripData.setLatitude(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_lat", ""));
            endTripData.setLongitude(PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_long", ""));
            endTripAPI(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), endTripData);
        }else{
            Location location = SFManager.getInstance().getCurrentLocation();
            if(location != null){
                alarmData.setLatitude("" + location.getLatitude());
                alarmData.setLongitude("" + location.getLongitude());

                endTripData.setLatitude("" + location.getLatitude());
                endTripData.setLongitude("" + location.getLongitude());
            }
            alarmData.setSafe(true);
            alarmAPI(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), alarmData);
            endTripAPI(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), endTripData);
        }
    }

    /**
     * Sends the alarm without waiting; only UNAUTHORIZED gets a reaction, and a transport failure
     * is ignored.
     */
    private void alarmAPI(String token, AlarmData data){
        Log.e(TAG, "ALARM ");
        NetworkManager.setContext(getCurrentActivity());
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().alarmNew(token,data);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "startTrip: response.code = " + response.code());
                Log.e(TAG, "startTrip: response.isSuccess = " + response.isSuccessful());
                if(!response.isSuccessful() && response.code() == SFConstant.UNAUTHORIZED){
                    GeneralUtils.showAlertUnauthorized(getCurrentActivity());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the end-trip request; outcomes are only logged, except UNAUTHORIZED, which shows the
     * shared alert.
     */
    private void endTripAPI(String token, EndTripData data){
        NetworkManager.setContext(getCurrentActivity());
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().endTripNew(token,data);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "endTrip: response.code = " + response.code());
                Log.e(TAG, "endTrip: response.isSuccess = " + response.isSuccessful());
                if(response.isSuccessful()){
                    Log.e(TAG, "endTripAPI success");
                } else if(response.code() == SFConstant.UNAUTHORIZED){
                    GeneralUtils.showAlertUnauthorized(getCurrentActivity());
                } else {
                    Log.e(TAG, "endTripAPI not success");
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                Log.e(TAG, "endTripAPI fail");
            }
        });
    }

    /**
     * Both flags are ignored, and confirming the end-of-trip dialog always leads back to home.
     */
    @Override
    public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {
        // Redirect to home
        ((HomeActivity)getCurrentActivity()).startHomeFragment(null, null);
    }

    /**
     * Required by DialogInterfaces; this screen shows no edit dialog.
     */
    @Override
    public void btnSaveClicked(String name) {

    }

    @Override
    public void btnCancelDialogEdit() {

    }

    /**
     * Cancels the TIME_ALARM_30 alarm through TimeManager, using the current activity as context.
     */
    protected void stopAlarm30() {
        Log.e(TAG, "stopAlarm30");
        TimeManager.cancelAlarm(getCurrentActivity(), SFConstant.TIME_ALARM_30);
    }
}
