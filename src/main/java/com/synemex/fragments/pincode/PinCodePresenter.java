/*
 * Sends four authenticated pin-code and trip requests through Retrofit and routes each outcome to
 * one PinCodeListener. Each method shows a modal ProgressDialog, calls NetworkManager.setContext
 * before fetching the web service, enqueues the call and dismisses the dialog in whichever
 * callback fires. A successful response goes to the matching success callback. A code equal to
 * SFConstant.UNAUTHORIZED shows the shared unauthorized alert and never reaches the listener. Any
 * other HTTP code goes to the matching not-success callback with its code and message, and a
 * transport failure calls fail(). All methods share the single progress field, so it always holds
 * the dialog of the request started last.
 */
package com.synemex.fragments.pincode;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.EndTripData;
import com.synemex.items.apidata.ForgotPassData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.FabricUtils;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinCodePresenter {
    private static final String TAG = "PinCodePresenter";
    /**
     * Set once in the constructor; receives every outcome except an unauthorized response.
     */
    private PinCodeListener pinCodeListener;
    /**
     * The callbacks read this field when they run, not when their request started, so they dismiss
     * whichever dialog was shown most recently.
     */
    private ProgressDialog progress;

    public PinCodePresenter(PinCodeListener pinCodeListener) {
        this.pinCodeListener = pinCodeListener;
    }

    public void setPinCode(final Context mContext, String accessToken, String pincode) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().setPinCode(accessToken, pincode);
        // Retrofit runs the call off the caller's thread and invokes exactly one of the two
        // callbacks below.
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                // Dismissed before any branching so the dialog closes on every response path,
                // including the unauthorized alert.
                progress.dismiss();
                Log.e(TAG, "response.code = " + response.code());
                Log.e(TAG, "response.isSuccess = " + response.isSuccessful());
                // isSuccessful is true for 2xx codes; the response body is never read, only the
                // code and message.
                if (response.isSuccessful()) {
                    pinCodeListener.setPinCodeResultSuccess();
                } else {
                    // The unauthorized case is handled here and the listener gets no callback at
                    // all.
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else
                        pinCodeListener.setPinCodeResultNotSuccess(response.code(), response.message());
                }
            }

            // Called when no HTTP response arrived, so there is no code; the listener gets fail()
            // without the throwable.
            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                progress.dismiss();
                FabricUtils.getInstance().addLog("setPinCode_fail");
                pinCodeListener.fail();
            }
        });
    }

    public void forgotPinCode(final Context mContext, String accessToken) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().forgotPinCode(accessToken);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                progress.dismiss();
                Log.e(TAG, "response.code = " + response.code());
                Log.e(TAG, "response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    pinCodeListener.forgotPinCodeResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else
                        pinCodeListener.forgotPinCodeResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                progress.dismiss();
                FabricUtils.getInstance().addLog("forgotPinCode_fail");
                pinCodeListener.fail();
            }
        });
    }

    /**
     * The dialog text depends only on whether a bodyguard list is stored for the trip. A null list
     * gets the generic loading text, while a stored but empty list still gets the guardian text.
     */
    public void endTripNew(final Context mContext, String accessToken, EndTripData endTripData) {
        List<BodyguardsListItem> bg = PreferenceUtils.getInstance(mContext).getBodyguardForTrip();
        if (bg != null) {
            progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_notifying_your_guardian));
        } else {
            progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        }
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().endTripNew(accessToken, endTripData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                if (progress != null) {
                    progress.dismiss();
                }
                Log.e(TAG, "endTrip: response.code = " + response.code());
                Log.e(TAG, "endTrip: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    pinCodeListener.endTripResultSuccess();
                } else {
                    // Records the bare status code as text, for example "500", for every non-2xx
                    // response, including the unauthorized one, before branching.
                    FabricUtils.getInstance().addLog(response.code() + "");
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else
                        pinCodeListener.endTripResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                if (progress != null) {
                    progress.dismiss();
                }
                FabricUtils.getInstance().addLog("endTrip_fail");
                pinCodeListener.fail();
            }
        });
    }

    /**
     * Reports through the same forgot callbacks as forgotPinCode, so the listener cannot tell
     * which of the two requests finished. Unlike the other failure paths, onFailure here writes
     * nothing to FabricUtils.
     */
    public void forgotPinCodeEmail(final Context mContext, String accessToken, ForgotPassData forgotPassData) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().forgotPinCodeEmail(accessToken, forgotPassData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                progress.dismiss();
                Log.e(TAG, "response.code = " + response.code());
                Log.e(TAG, "response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    pinCodeListener.forgotPinCodeResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else
                        pinCodeListener.forgotPinCodeResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                progress.dismiss();
                pinCodeListener.fail();
            }
        });
    }
}
