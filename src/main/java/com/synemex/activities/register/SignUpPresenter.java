/*
 * Sends a registration request through NetworkManager's web service with Retrofit and shows a
 * progress dialog until the asynchronous call ends. It then reports to the SignUpListener given at
 * construction. A successful response forwards its body, another response forwards its status code
 * and message, and a transport failure calls fail().
 */
package com.synemex.activities.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.response.RegisterDto;
import com.synemex.networkmanager.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpPresenter {
    SignUpListener signUpListener;
    /**
     * Replaced on each register call, and both callbacks dismiss whichever dialog this field holds
     * when they run.
     */
    private ProgressDialog progress;

    public SignUpPresenter(SignUpListener signUpListener){
        this.signUpListener = signUpListener;
    }

    public void register(final Context mContext, RegisterData registerData){
        progress = ProgressDialog.show(mContext, "",
                mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<RegisterDto> call = NetworkManager.getInstance().getAPIWebService().register(registerData);
        call.enqueue(new Callback<RegisterDto>() {
            @Override
            public void onResponse(Call<RegisterDto> call, Response<RegisterDto> response) {
                progress.dismiss();
                Log.e("SignUpPresenter", "response.code = " + response.code());
                Log.e("SignUpPresenter", "response.isSuccess = " + response.isSuccessful());
                // Retrofit counts codes 200–299 as success; a 409, for example, goes to
                // registerResultNotSuccess with 409 and the HTTP reason phrase.
                if (response.isSuccessful()){
                    signUpListener.registerResultSuccess(response.body());
                }else {
                    signUpListener.registerResultNotSuccess(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<RegisterDto> call, Throwable t) {
                progress.dismiss();
                signUpListener.fail();
            }
        });
    }
}
