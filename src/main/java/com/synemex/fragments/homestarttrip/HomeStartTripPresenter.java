/*
 * Sends start-trip and check-in requests through NetworkManager's Retrofit service with enqueue,
 * so the calls do not block. A ProgressDialog is shown while each request is pending. Both the
 * response callback and the failure callback dismiss it before telling the listener the outcome.
 * Both methods share one progress field, so a call started while another is pending replaces the
 * reference to the first dialog.
 */
package com.synemex.fragments.homestarttrip;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.StartTripData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.CheckInItem;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeStartTripPresenter {

    private static final String TAG = "HomeStartTripPresenter";
    /**
     * Holds only the dialog from the most recent call; the callbacks dismiss whatever this field
     * points to when they run.
     */
    private ProgressDialog progress;
    private HomeStartTripListener homeStartTripListener;

    public HomeStartTripPresenter(HomeStartTripListener homeStartTripListener) {
        this.homeStartTripListener = homeStartTripListener;
    }

    /**
     * The check-in result is reduced to success or not; failed responses and network failures both
     * give onNotSuccessCheckIn.
     */
    public void checkIn(final Context mContext, String accessToken, String msg) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        // The context is set on NetworkManager before getInstance in both request methods.
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().checkIn(accessToken, new CheckInItem(msg));
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                if (progress != null) {
                    progress.dismiss();
                }
                Log.e(TAG, "startTrip: response.code = " + response.code());
                Log.e(TAG, "startTrip: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    homeStartTripListener.onSuccessCheckIn();
                } else
                    homeStartTripListener.onNotSuccessCheckIn();
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                if (progress != null) {
                    progress.dismiss();
                }
                homeStartTripListener.onNotSuccessCheckIn();
            }
        });
    }

    /**
     * The progress text says guardians are being notified only when a guardian list is stored.
     */
    public void startTripNew(final Context mContext, String accessToken, StartTripData startTripData) {
        List<BodyguardsListItem> listBG = PreferenceUtils.getInstance(mContext).getBodyguardForTrip();
        if (listBG != null) {
            progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_notifying_your_guardian));
        } else
            progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().startTripNew(accessToken, startTripData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                if (progress != null) {
                    progress.dismiss();
                }
                Log.e(TAG, "startTrip: response.code = " + response.code());
                Log.e(TAG, "startTrip: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    homeStartTripListener.startTripResultSuccess();
                } else if (response.code() == SFConstant.UNAUTHORIZED) {
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    homeStartTripListener.startTripResultNotSuccess(response.code(), response.message());
                }
            }

            // A network or conversion failure with no HTTP response goes to fail(), not to
            // startTripResultNotSuccess.
            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                if (progress != null) {
                    progress.dismiss();
                }
                homeStartTripListener.fail();
            }
        });
    }
}
