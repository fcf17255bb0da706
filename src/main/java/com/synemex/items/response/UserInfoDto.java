/*
 * Holds a user's profile as it arrives inside the login, register and info responses. Most fields
 * are read-only, with setters only for phone, pin code and verification.
 */
package com.synemex.items.response;

public class UserInfoDto {

    /**
     * Defaults to 0 when it is not filled.
     */
    private int id;
    /**
     * Primitive, so it reads false when absent; getIsVerify and is_verify both return this same
     * field.
     */
    private boolean is_verify;
    /**
     * times and user_day_expires are kept as plain strings; this class does no parsing or date
     * handling.
     */
    private String times;
    private String fullname;
    private String email;
    private String phone;
    private String pinCode;
    private String country_code;
    private String user_type;
    private String registration_language;
    private String subscription_type;
    private String user_day_expires;

    public int getId() {
        return id;
    }

    public boolean getIsVerify() {
        return is_verify;
    }

    public String getTimes() {
        return times;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Setters change only this local object; nothing here sends the change to the server.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return country_code;
    }

    public String getUserType() {
        return user_type;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getRegistrationLanguage() {
        return registration_language;
    }

    public String getSubscriptionType() {
        return subscription_type;
    }

    public String getUserDayExpires() {
        return user_day_expires;
    }

    public boolean is_verify() {
        return is_verify;
    }

    public void setIs_verify(boolean is_verify) {
        this.is_verify = is_verify;
    }
}
