/*
 * Holds the values of a login request, filled only through setters, since the class has no
 * getters; any field never set stays null.
 */
package com.synemex.items.apidata;

/**
 * Body of login. Field names are the JSON keys, as in SocialLoginData.
 */
public class LoginData {
    private String email;
    private String password;
    /**
     * These two fields keep underscores while their setters use camel case, because the field
     * name, not the setter name, becomes the JSON key.
     */
    private String device_id;
    private String device_type;
    private String language;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String id) {
        device_id = id;
    }

    public void setDeviceType(String type) {
        device_type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
