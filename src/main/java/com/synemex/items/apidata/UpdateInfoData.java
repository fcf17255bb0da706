/*
 * Collects profile changes through setters: full name, password and registration language. It has
 * no getters, so it only carries values outward.
 */
package com.synemex.items.apidata;

public class UpdateInfoData {

    private String fullname;
    private String password;
    private String registration_language;
    private String phone;
    private String pinCode;

    public void setFullname(String s) {
        fullname = s;
    }

    public void setRegistrationLanguage(String s) {
        registration_language = s;
    }

    public void setPassword(String s) {
        password = s;
    }
}
