/*
 * Fetches the suggested-bodyguard list for an access token through NetworkManager's Retrofit
 * service and shows a loading dialog while the call runs. Each outcome goes to the listener given
 * to the constructor. A successful response passes the body's list. A 401 shows the unauthorized
 * alert instead of calling the listener. Any other error code passes its code and message. A
 * transport failure calls fail().
 */
package com.synemex.fragments.subscription.subscriptionapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.R;
import com.synemex.items.response.SuggestionBGDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionPresenter {

    private static final String TAG = "SubscriptionPresenter";

    private SubscriptionListener subscriptionListener;


    public SubscriptionPresenter(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    /**
     * Holds the dialog from the most recent getSuggestionBG call; each callback dismisses whatever
     * dialog this field holds when it runs.
     */
    private ProgressDialog progress;

    public void getSuggestionBG(final Context mContext, String accessToken) {
        progress = ProgressDialog.show(mContext, "", mContext.getString(R.string.dialog_loading));
        NetworkManager.setContext(mContext);
        Call<SuggestionBGDto> call = NetworkManager.getInstance().getAPIWebService()
                .getSuggestionBG(accessToken);
        // enqueue runs the request off the calling thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the dialog and alerts can be touched here.
        call.enqueue(new Callback<SuggestionBGDto>() {
            @Override
            public void onResponse(Call<SuggestionBGDto> call, Response<SuggestionBGDto> response) {
                // Dismissed before branching so the dialog closes whichever path below runs.
                progress.dismiss();
                Log.e(TAG, "getInfo: response.code = " + response.code());
                Log.e(TAG, "getInfo: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    subscriptionListener.getSuggestionBGResultSuccess(response.body().getSuggestionBG());
                } else {
                    // An expired or rejected token gets the shared unauthorized alert, and the
                    // listener hears nothing for this case.
                    if (response.code() == 401) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        subscriptionListener.getSuggestionBGResultNotSuccess(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<SuggestionBGDto> call, Throwable t) {
                progress.dismiss();
                subscriptionListener.fail();
            }
        });

    }

}
