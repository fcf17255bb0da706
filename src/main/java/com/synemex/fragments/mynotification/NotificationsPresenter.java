/*
 * Sends the three notification requests over the app's Retrofit web service: fetch a page, mark
 * one read, and mark all read. Each call runs asynchronously through enqueue and sends its result
 * to the listener given in the constructor. A successful HTTP response goes to the matching
 * success method. An UNAUTHORIZED status shows the app's unauthorized alert instead of calling the
 * listener. Any other status goes to the matching non-success method with its code and message,
 * and a transport failure goes to fail().
 */
package com.synemex.fragments.mynotification;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.NotificationsDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.SFConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notifications Presenter - work on Notifications Fragment
 */
public class NotificationsPresenter {
    private static final String TAG = "NotificationsPresenter";
    /**
     * Declared but not set or read in this class.
     */
    private ProgressDialog progress;
    /**
     * Every response of every request is reported to this one listener.
     */
    private NotificationsListener notificationsListener;

    public NotificationsPresenter(NotificationsListener notificationsListener) {
        this.notificationsListener = notificationsListener;
    }

    /**
     * Requests page currentPage with a fixed page size of 10 items; pages are counted from 0 by
     * the caller.
     */
    public void getNotifications(final Context mContext, String token, int currentPage) {

        // The context is handed to NetworkManager before each call fetches the shared web service.
        NetworkManager.setContext(mContext);
        Call<NotificationsDto> call = NetworkManager.getInstance().getAPIWebService().getNotification(token, currentPage,
                10);
        call.enqueue(new Callback<NotificationsDto>() {
            @Override
            public void onResponse(Call<NotificationsDto> call, Response<NotificationsDto> response) {
                Log.e(TAG, "getNotifications: response.code = " + response.code());
                Log.e(TAG, "getNotifications: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    Log.e(TAG, "response.body().getNotification() = " + response.body().getNotification());
                    Log.e(TAG, "response.body().getHaveMore() = " + response.body().getHaveMore());
                    // Passes the notification list and the have-more flag from the body directly
                    // to the listener.
                    notificationsListener.getNotiResultSuccess(response.body().getNotification(), response.body().getHaveMore());
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        // The listener is not called for UNAUTHORIZED, so the caller gets no
                        // result for this request.
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        notificationsListener.getNotiResultNotSuccess(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationsDto> call, Throwable t) {
                // Network or conversion failures end here without the listener learning which
                // request failed.
                notificationsListener.fail();
            }
        });

    }

    /**
     * Reports one notification, by its id, as read; success and non-success results are passed on
     * without data.
     */
    public void readOneNotifications(final Context mContext, String token, int id) {

        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().readOneNoti(token, id);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "readOneNotifications: response.code = " + response.code());
                Log.e(TAG, "readOneNotifications: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    notificationsListener.readOneNotiResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        notificationsListener.readOneNotiResultNotSuccess(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                // Shares fail() with the page request, so the listener cannot tell which request
                // failed.
                notificationsListener.fail();
            }
        });
    }

    /**
     * Marks notifications read for the given language code; the fragment resets its unread counter
     * on success.
     */
    public void readNotifications(final Context mContext, String token, String language) {

        NetworkManager.setContext(mContext);
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().readNoti(token, language);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                Log.e(TAG, "readNotifications: response.code = " + response.code());
                Log.e(TAG, "readNotifications: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    notificationsListener.readNotiResultSuccess();
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        // As in the other requests, UNAUTHORIZED shows the alert and skips the
                        // listener.
                        GeneralUtils.showAlertUnauthorized(mContext);
                    } else {
                        notificationsListener.readNotiResultNotSuccess(response.code(), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                notificationsListener.fail();
            }
        });
    }
}
