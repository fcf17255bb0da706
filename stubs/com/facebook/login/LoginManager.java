/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK): sign-in without Facebook.
 * The account signed in on the "device" is the setting "facebook_account" in the app's "SDF"
 * preferences (the file of PreferenceUtils' static helpers), a JSON object such as
 * {"id":"1001","name":"Ann Lee","email":"ann@example.com"}. With it, a login succeeds with an
 * access token that carries the account's id, name and email (see tokenOf), so that the server
 * stand-in learns the profile from the token as a real server learns it from Facebook; without it
 * (or when it is unreadable) the login is cancelled. The outcome reaches the registered callback
 * on the main looper, as after the real login screen.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class LoginManager {
    public static final String PREFS_NAME = "SDF";
    public static final String KEY_ACCOUNT = "facebook_account";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final JSONObject account = readAccount(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                String id = account == null ? "" : account.optString("id", "");
                if (id.isEmpty()) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken(tokenOf(account), id)));
                }
            }
        });
    }

    /** The stand-in account, or null when the setting is absent or not a JSON object. */
    public static JSONObject readAccount(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** "fb-" followed by the account's id, name and email as a JSON object in URL-safe Base64. */
    public static String tokenOf(JSONObject account) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", account.optString("id", ""));
            profile.put("name", account.optString("name", ""));
            profile.put("email", account.optString("email", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "fb-" + Base64.encodeToString(profile.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
