/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK): the answer to a GraphRequest,
 * either a JSON object or an error message.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + object
                + ", error: " + error + "}";
    }
}
