package com.synemex.networkmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.Executor;

/**
 * Builds the Retrofit client for APIEndPoint. The server comes from the base_url preference (set by
 * getConfig), or APIConstant.BaseURL when none is stored; APIConstant.HOST is appended to it. The
 * client is rebuilt whenever that preference changes.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    private static NetworkManager mInstance;
    private static Context mContext;

    private APIEndPoint apiEndPoint;
    private String currentBaseUrl;

    /**
     * Callers set the context before each request; the application context is kept.
     */
    public static void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    public APIEndPoint getAPIWebService() {
        String baseUrl = getBaseUrl();
        if (apiEndPoint == null || !baseUrl.equals(currentBaseUrl)) {
            Log.e(TAG, "baseUrl = " + baseUrl);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        // Callbacks touch views, so they run on the main thread as on a device.
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
            apiEndPoint = retrofit.create(APIEndPoint.class);
            currentBaseUrl = baseUrl;
        }
        return apiEndPoint;
    }

    /**
     * The stored server address, e.g. "http://127.0.0.1:8080", followed by HOST: a trailing "/" of
     * the stored value is dropped so the path is not doubled.
     */
    private String getBaseUrl() {
        String server = PreferenceUtils.getStringPref(mContext, SFConstant.PREF_BASE_URL, "");
        if (server == null || server.trim().isEmpty()) {
            server = APIConstant.BaseURL;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + APIConstant.HOST;
    }
}
