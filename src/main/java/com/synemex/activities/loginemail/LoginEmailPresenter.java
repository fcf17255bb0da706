/*
 * Runs the sign-in and password-reset requests for the email login screen through Retrofit and
 * reports each outcome to a LoginEmailListener. Each call shows a blocking progress dialog,
 * enqueues the request, and dismisses the dialog in either callback. It then calls the listener:
 * the success method for 2xx responses, the not-success method with the status code and message
 * for other statuses, and fail() when no response arrives.
 */
package com.synemex.activities.loginemail;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.ForgotPassData;
import com.synemex.items.apidata.LoginData;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.LoginDto;
import com.synemex.networkmanager.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginEmailPresenter {

    /**
     * Holds the most recent progress dialog; each request overwrites it with its own.
     */
    private ProgressDialog progress;
    private LoginEmailListener loginEmailListener;
    private static final String TAG = "LoginEmailPresenter";

    public LoginEmailPresenter(LoginEmailListener loginEmailListener) {
        this.loginEmailListener = loginEmailListener;
    }

    public void loginEmail(Context mContext, LoginData loginData) {
        // The dialog is shown before the request is enqueued, so it stays up for the whole
        // request.
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<LoginDto> call = NetworkManager.getInstance().getAPIWebService().login(loginData);
        call.enqueue(new Callback<LoginDto>() {
            @Override
            public void onResponse(Call<LoginDto> call, Response<LoginDto> response) {
                if (progress != null) progress.dismiss();
                Log.e(TAG, "response.code = " + response.code());
                Log.e(TAG, "response.isSuccess = " + response.isSuccessful());
                // isSuccessful is true for 2xx codes; response.message() passed below is the HTTP
                // status text, for example Unauthorized for a 401.
                if (response.isSuccessful()) {
                    loginEmailListener.loginEmailResultSuccess(response.body());
                } else {
                    loginEmailListener.loginEmailResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginDto> call, Throwable t) {
                if (progress != null) progress.dismiss();
                loginEmailListener.fail();
            }
        });
    }

    public void forgotPassword(Context mContext, ForgotPassData forgotPassData) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().forgotPassword(forgotPassData);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                if (progress != null) progress.dismiss();
                Log.e(TAG, "response.code = " + response.code());
                Log.e(TAG, "response.isSuccess = " + response.isSuccessful());
                // The reset response body is not read; any 2xx status counts as success.
                if (response.isSuccessful()) {
                    loginEmailListener.forgotPassResultSuccess();
                } else {
                    loginEmailListener.forgotPassResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                if (progress != null) progress.dismiss();
                loginEmailListener.fail();
            }
        });
    }

}
