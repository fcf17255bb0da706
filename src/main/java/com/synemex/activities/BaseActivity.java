package com.synemex.activities;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.synemex.items.response.ConfigDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base class of the app's activities: view lookup in initView and the config fetch that tells
 * the app which server to use.
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Subclasses look up their views and set their listeners here.
     */
    public void initView() {
    }

    /**
     * Fetches the config and stores the baseUrl given for this app's version under base_url,
     * where NetworkManager reads it for every later request. A missing entry or a failed request
     * leaves the stored server as it is.
     */
    public void getConfig() {
        NetworkManager.setContext(this);
        Call<ConfigDto> call = NetworkManager.getInstance().getAPIWebService().getConfig();
        call.enqueue(new Callback<ConfigDto>() {
            @Override
            public void onResponse(Call<ConfigDto> call, Response<ConfigDto> response) {
                Log.e(TAG, "getConfig: response.code = " + response.code());
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    return;
                }
                for (ConfigDto.Data data : response.body().getData()) {
                    ConfigDto.VersionConfig config = data == null ? null : getVersionConfig(data, getVersionName());
                    if (config != null && config.getBaseUrl() != null && !config.getBaseUrl().trim().isEmpty()) {
                        PreferenceUtils.saveStringPref(BaseActivity.this, SFConstant.PREF_BASE_URL, config.getBaseUrl().trim());
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<ConfigDto> call, Throwable t) {
                Log.e(TAG, "getConfig fail: " + t.getMessage());
            }
        });
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The entry keyed by the version name, e.g. "2.1.3"; null for a version the config does not
     * know.
     */
    private static ConfigDto.VersionConfig getVersionConfig(ConfigDto.Data data, String versionName) {
        switch (versionName == null ? "" : versionName) {
            case "1.0":
                return data.getOne();
            case "2.0":
                return data.getTwo();
            case "2.0.2":
                return data.getTwoDotTwo();
            case "2.0.3":
                return data.getTwoDotThree();
            case "2.0.4":
                return data.getTwoDotFour();
            case "2.0.5":
                return data.getTwoDotFive();
            case "2.1":
                return data.getTwoDotOne();
            case "2.1.3":
                return data.getTwoDotOneDotThree();
            default:
                return null;
        }
    }
}
