/*
 * Collects a verification code with a device id and device type, set through setters and not read
 * back here.
 */
package com.synemex.items.apidata;

public class VerifyPhoneData {
    private String verify_code;
    private String device_id;
    private String device_type;

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public void setDeviceId(String id) {
        device_id = id;
    }

    public void setVerifyCode(String digitpin) {
        verify_code = digitpin;
    }
}
