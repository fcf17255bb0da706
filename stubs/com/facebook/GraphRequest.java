/*
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK): the "me" request answers from
 * the stand-in account setting (see login.LoginManager) instead of Facebook's servers. It returns
 * the requested fields the account has, and an error when the token is not that account's.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper, as the real request does after its network call. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                try {
                    me = answer();
                } catch (JSONException e) {
                    error = e.getMessage();
                }
                if (me == null && error == null) {
                    error = "Invalid OAuth access token.";
                }
                GraphResponse response = new GraphResponse(me, error);
                if (callback != null) {
                    callback.onCompleted(me, response);
                }
            }
        });
    }

    private JSONObject answer() throws JSONException {
        JSONObject account = LoginManager.readAccount(FacebookSdk.getApplicationContext());
        if (account == null || accessToken == null
                || !accessToken.getToken().equals(LoginManager.tokenOf(account))) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (account.has(field)) {
                me.put(field, account.get(field));
            }
        }
        return me;
    }
}
