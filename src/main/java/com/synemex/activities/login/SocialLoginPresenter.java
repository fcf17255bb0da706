/*
 * Sends a social login request to the backend and reports the outcome to its listener. socialLogin
 * shows a progress dialog and enqueues the Retrofit call. Its callback dismisses the dialog before
 * choosing success, an unsuccessful reply, or failure.
 */
package com.synemex.activities.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.SocialLoginData;
import com.synemex.items.response.LoginDto;
import com.synemex.networkmanager.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialLoginPresenter {
    private ProgressDialog progress;
    private static final String TAG = SocialLoginPresenter.class.getSimpleName();
    private SocialLoginListener socialLoginListener;

    public SocialLoginPresenter(SocialLoginListener listener) {
        this.socialLoginListener = listener;
    }

    public void socialLogin(Context mContext, SocialLoginData socialLoginData){
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        // Hands this context to NetworkManager before the web service call is built.
        NetworkManager.setContext(mContext);
        final Call<LoginDto> call = NetworkManager.getInstance().getAPIWebService().socialLogin(socialLoginData);
        call.enqueue(new Callback<LoginDto>() {
            @Override
            public void onResponse(Call<LoginDto> call, Response<LoginDto> response) {
                progress.dismiss();
                Log.e(TAG, "response.code = "+ response.code());
                Log.e(TAG, "response.isSuccess = "+ response.isSuccessful());
                // isSuccessful means a 2xx status. Other codes pass their status code and message
                // to socialLoginResultNotSuccess, while transport errors reach fail through
                // onFailure.
                if (response.isSuccessful()) {
                    socialLoginListener.socialLoginResultSuccess(response.body());
                }else{
                    socialLoginListener.socialLoginResultNotSuccess(response.code(), response.message());
                }
            }
            @Override
            public void onFailure(Call<LoginDto> call, Throwable t) {
                progress.dismiss();
                socialLoginListener.fail();
            }
        });
    }
}
