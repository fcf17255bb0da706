/*
 * Runs the account's get-info and update-info web calls asynchronously with Retrofit and hands
 * each outcome to the AccountListener given at construction. A successful response goes to the
 * success callback. A status equal to SFConstant.UNAUTHORIZED shows the shared unauthorized alert
 * instead of calling the listener. Any other error status goes to the not-success callback with
 * its code and message, and a network failure goes to fail. updateInfo also shows a progress
 * dialog, which both of its callbacks dismiss.
 */
package com.synemex.fragments.myaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.UpdateInfoData;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.GetInfoDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.SFConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountPresenter {
    private static final String TAG = "AccountPresenter";
    /**
     * Holds only the latest dialog from updateInfo; each callback dismisses whatever this field
     * refers to when it runs.
     */
    private ProgressDialog progress;

    private AccountListener accountListener;

    public AccountPresenter(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    public void getInfo(final Context mContext, String accessToken) {

        // Both calls set the context before fetching the shared NetworkManager instance.
        NetworkManager.setContext(mContext);
        Call<GetInfoDto> call = NetworkManager.getInstance().getAPIWebService().getInfo(accessToken);
        // enqueue returns at once. Retrofit on Android runs these callbacks on the main thread, so
        // the listener can touch views.
        call.enqueue(new Callback<GetInfoDto>() {
            @Override
            public void onResponse(Call<GetInfoDto> call, Response<GetInfoDto> response) {
                Log.e(TAG, "getInfo: response.code = " + response.code());
                Log.e(TAG, "getInfo: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    // A successful response is expected to carry a body. getUserInfo may still
                    // return null, and the listener checks for that.
                    accountListener.getInfoResultSuccess(response.body().getUserInfo());
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        accountListener.getInfoResultNotSuccess(response.code(), response.message());
                    }
                }

            }

            @Override
            public void onFailure(Call<GetInfoDto> call, Throwable t) {
                accountListener.fail();
            }
        });
    }

    public void updateInfo(final Context mContext, String accessToken, UpdateInfoData updateInfoData) {

        // Shown before the request so it covers the whole call; the title is empty and the message
        // is the loading string.
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));

        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().updateInfo(accessToken, updateInfoData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                progress.dismiss();
                Log.e(TAG, "updateInfo: response.code = " + response.code());
                Log.e(TAG, "updateInfo: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    accountListener.updateInfoResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        accountListener.updateInfoResultNotSuccess(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                progress.dismiss();
                accountListener.fail();
            }
        });
    }
}
