/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK): the token of a signed-in account.
 * The stand-in token carries the account's id, name and email (see login.LoginManager.tokenOf).
 */
package com.facebook;

public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
