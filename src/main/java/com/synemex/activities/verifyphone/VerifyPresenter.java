/*
 * Sends the update-phone, verify-code and block-user requests for the verification screen and
 * turns each reply into a call on VerifyListener. Each method shows a loading dialog, points
 * NetworkManager at the given context, queues the Retrofit call, and dismisses the dialog in the
 * callback before reporting. A 401 shows GeneralUtils' unauthorized alert instead of reaching the
 * listener. Transport failures go to fail().
 */
package com.synemex.activities.verifyphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.VerifyPhoneData;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.UpdatePhoneDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.SFConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyPresenter {
    /**
     * Gets every outcome. In this package that is VerifyPhoneActivity.
     */
    VerifyListener verifyListener;

    /**
     * Holds the dialog from the most recent call. Each callback dismisses whatever dialog this
     * field refers to at that moment.
     */
    private ProgressDialog progress;

    private static final String TAG = "VerifyPresenter";

    public VerifyPresenter(VerifyListener verifyListener) {
        this.verifyListener  = verifyListener;
    }

    /**
     * Success needs both an HTTP success and a body status of 200. Other body statuses carry their
     * message and the owning email to the listener, for example 409 for a number already in use.
     */
    public void updatePhone(Context mContext, String authToken, String strPhone) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<UpdatePhoneDto> call = NetworkManager.getInstance().getAPIWebService().updatePhone(authToken, strPhone);
        call.enqueue(new Callback<UpdatePhoneDto>() {
            @Override
            public void onResponse(Call<UpdatePhoneDto> call, Response<UpdatePhoneDto> response) {
                progress.dismiss();

                Log.e(TAG, "updatePhone: response.code = " + response.code());
                Log.e(TAG, "updatePhone: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    if (response.body().getStatusCode() == 200) {
                        verifyListener.updatePhoneResultSuccess();
                    } else {
                        // A 401 in the body is handled like an HTTP 401, with the shared alert and
                        // no listener call.
                        if (response.body().getStatusCode() == SFConstant.UNAUTHORIZED) {
                            GeneralUtils.showAlertUnauthorized(mContext);
                        } else {
                            verifyListener.updatePhoneResultNotSuccess(response.body().getStatusCode(), response.body().getMessage(), response.body().getEmail());
                        }
                    }
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        // An HTTP error has no body fields here, so the listener gets an empty
                        // email.
                        verifyListener.updatePhoneResultNotSuccess(response.code(), response.message(), "");
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdatePhoneDto> call, Throwable t) {
                if(progress != null){
                    progress.dismiss();
                }

                verifyListener.fail();
            }
        });
    }

    /**
     * Any HTTP success counts as a verified code. The body's status is not read, and HTTP errors
     * pass their code and message to the listener.
     */
    public void verifyPhone(Context mContext, String authToken, VerifyPhoneData verifyPhoneData) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().verifyPhone(authToken, verifyPhoneData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {

                progress.dismiss();

                Log.e(TAG, "verifyPhone: response.code = " + response.code());
                Log.e(TAG, "verifyPhone: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    verifyListener.verifyPhoneResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        verifyListener.verifyPhoneResultNotSuccess(response.code(), response.message());
                    }

                }

            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {

                //handle execution failures like no internet connectivity
                progress.dismiss();
                verifyListener.fail();

            }
        });
    }

    /**
     * Only the outcome matters here. On success the listener shows the blocked alert, and on any
     * other error except 401 it ends the session.
     */
    public void blockUser(Context mContext, String authToken) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        // The same access token fills both arguments of the block request.
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().blockUser(authToken, authToken);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {

                progress.dismiss();

                Log.e(TAG, "blockUser: response.code = " + response.code());
                Log.e(TAG, "blockUser: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    verifyListener.blockUserResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        verifyListener.blockUserResultNotSuccess(response.code(), response.message());
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {

                //handle execution failures like no internet connectivity
                progress.dismiss();
                verifyListener.fail();
            }
        });
    }
}
