package com.synemex.items.apidata;

/**
 * Body of forgetPassword and forgetPinCodeNew. Field names are the JSON keys.
 */
public class ForgotPassData {
    private String email;
    private String language;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
