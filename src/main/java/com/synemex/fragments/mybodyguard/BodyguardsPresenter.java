/*
 * Fetches, updates and selects bodyguards over a Retrofit web service and reports each outcome to
 * a BodyguardsListener given at construction. Every public method follows the same steps: hand the
 * context to NetworkManager, build a call from its API service, then enqueue it so the result
 * arrives later in a callback. Each response takes one of three paths. A successful response goes
 * to the listener's success method. An unauthorized code shows an alert and does not notify the
 * listener. Any other code goes to the listener's not-success method. A transport failure calls
 * the listener's fail method.
 */
package com.synemex.fragments.mybodyguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.items.apidata.PhoneNew;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.BodyguardsDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.SFConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BodyguardsPresenter {
    private static final String TAG = "BodyguardsPresenter";

    private ProgressDialog progress;

    /**
     * Receives every result except the unauthorized case, which is handled by the alert alone.
     */
    private BodyguardsListener bodyguardsListener;

    public BodyguardsPresenter(BodyguardsListener bodyguardsListener) {
        this.bodyguardsListener = bodyguardsListener;
    }

    /**
     * Returns immediately; the bodyguard list reaches the listener later, or nothing does if the
     * token is rejected.
     */
    public void getBodyguards(final Context mContext, String accessToken) {
        // NetworkManager receives the context before getInstance is used, so the service is built
        // against the current caller.
        NetworkManager.setContext(mContext);
        Call<BodyguardsDto> call = NetworkManager.getInstance().getAPIWebService().getBodyguards(accessToken);
        call.enqueue(new Callback<BodyguardsDto>() {
            @Override
            public void onResponse(Call<BodyguardsDto> call, Response<BodyguardsDto> response) {
                Log.e(TAG, "getInfo: response.code = " + response.code());
                Log.e(TAG, "getInfo: response.isSuccess = " + response.isSuccessful());
                // A 2xx code counts as success, and the body is read directly without a null
                // check, so a successful response is expected to carry a body.
                if (response.isSuccessful()) {
                    bodyguardsListener.getBodyguardsResultSuccess(response.body().getBodyguard());
                } else if (response.code() == SFConstant.UNAUTHORIZED) {
                    // The listener gets no callback here, so a caller waiting on the listener to
                    // hide a progress indicator must also expect this silent path.
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    // Forwards the raw HTTP code and reason phrase, for example 500 and its
                    // message, so the listener decides what to show.
                    bodyguardsListener.getBodyguardsResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BodyguardsDto> call, Throwable t) {
                // Called when no HTTP response was produced at all, such as a network error or a
                // body that failed to convert. HTTP error codes never reach this method.
                bodyguardsListener.fail();
            }
        });
    }

    /**
     * Sends the whole dto as the update and passes the bodyguard list from the server's reply to
     * the listener.
     */
    public void updateBodyguard(final Context mContext, String accessToken, BodyguardsDto bodyguardsDto) {
        NetworkManager.setContext(mContext);
        Call<BodyguardsDto> call = NetworkManager.getInstance().getAPIWebService().updateBodyguards(accessToken, bodyguardsDto);
        call.enqueue(new Callback<BodyguardsDto>() {
            @Override
            public void onResponse(Call<BodyguardsDto> call, Response<BodyguardsDto> response) {
                Log.e(TAG, "updateBodyguard: response.code = " + response.code());
                Log.e(TAG, "updateBodyguard: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    bodyguardsListener.updateBodyguardsResultSuccess(response.body().getBodyguard());
                } else if (response.code() == SFConstant.UNAUTHORIZED) {
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    bodyguardsListener.updateBodyguardsResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BodyguardsDto> call, Throwable t) {
                bodyguardsListener.fail();
            }
        });
    }

    /**
     * Sends a single phone together with the noBG value, and reduces the reply to a true or false
     * result.
     */
    public void selectBodyguardForTrip(final Context mContext, String accessToken, String phone, String noBG) {
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().selectBodyguard(accessToken, phone, noBG);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "selectBodyguardForTrip: response.code = " + response.code());
                Log.e(TAG, "selectBodyguardForTrip: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    bodyguardsListener.selectBodyguardsResult(true);
                } else if (response.code() == SFConstant.UNAUTHORIZED) {
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    bodyguardsListener.selectBodyguardsResult(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                // Transport failures in either selection call go to selectBGFail rather than fail,
                // so the listener can tell them apart from fetch and update failures.
                bodyguardsListener.selectBGFail();
            }
        });
    }

    /**
     * Takes a list of phones and wraps it in a PhoneNew body. Its result goes to the same listener
     * methods as the single-phone version.
     */
    public void selectBodyguardForTripNew(final Context mContext, String accessToken, List<String> phone) {
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().selectBodyguardNew(accessToken, new PhoneNew(phone));
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "selectBodyguardForTrip: response.code = " + response.code());
                Log.e(TAG, "selectBodyguardForTrip: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    bodyguardsListener.selectBodyguardsResult(true);
                } else if (response.code() == SFConstant.UNAUTHORIZED) {
                    GeneralUtils.showAlertUnauthorized(mContext);
                } else {
                    bodyguardsListener.selectBodyguardsResult(false);
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                bodyguardsListener.selectBGFail();
            }
        });
    }
}
