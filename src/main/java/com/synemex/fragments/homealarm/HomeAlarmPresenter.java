/*
 * Sends the alarm request to the server and reports the outcome to the HomeAlarmListener given at
 * construction. With isLoading set, it shows a progress dialog whose text depends on whether
 * guardians are saved for the trip, and both callbacks dismiss it. A successful response calls
 * alarmResultSuccess. UNAUTHORIZED shows the shared unauthorized alert and calls no listener
 * method. Other codes go to alarmResultNotSuccess with code and message, and a transport failure
 * goes to fail.
 */
package com.synemex.fragments.homealarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.AlarmData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeAlarmPresenter {
    private static final String TAG = "HomeAlarmPresenter";

    private HomeAlarmListener homeAlarmListener;
    /**
     * Set only when isLoading is true, which is why both callbacks check it for null before
     * dismissing.
     */
    private ProgressDialog progress;

    public HomeAlarmPresenter(HomeAlarmListener onHomeAlarm) { this.homeAlarmListener = onHomeAlarm;}

    public void alarmNew(boolean isLoading, final Context mContext, String token, AlarmData data){
        Log.e(TAG, "ALARM ");
        if(isLoading){
            List<BodyguardsListItem> bg = PreferenceUtils.getInstance(mContext).getBodyguardForTrip();
            if(bg != null){
                progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_notifying_your_guardian));
            }else{
                progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
            }

        }
        // The network manager gets the context before getInstance builds or returns the web
        // service.
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().alarmNew(token,data);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so the dialog and listener are touched there.
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                if(progress != null) progress.dismiss();
                Log.e(TAG, "startTrip: response.code = " + response.code());
                Log.e(TAG, "startTrip: response.isSuccess = " + response.isSuccessful());
                if(response.isSuccessful()){
                    homeAlarmListener.alarmResultSuccess();
                } else if(response.code() == SFConstant.UNAUTHORIZED){
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    homeAlarmListener.alarmResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                if(progress != null) progress.dismiss();
                homeAlarmListener.fail();
            }
        });
    }
}
