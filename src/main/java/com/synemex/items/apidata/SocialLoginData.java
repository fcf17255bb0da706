/*
 * Gathers a social sign-in token with device id, device type and language through setters. It has
 * no getters, so it only carries values outward.
 */
package com.synemex.items.apidata;

public class SocialLoginData {

    private String socialToken ;
    private String device_id ;
    private String device_type ;
    private String language ;

    public void setSocialToken(String token) {
        socialToken = token;
    }

    public void setDeviceType(String type) {
        device_type = type;
    }

    public void setDeviceId(String id) {
        device_id = id;
    }

    public void setLanguage(String currentLang) {
        language = currentLang;
    }
}
