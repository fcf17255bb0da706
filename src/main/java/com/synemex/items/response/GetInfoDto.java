/*
 * Wraps the user profile and a verification flag, and is returned by both the info call and the
 * payment call.
 */
package com.synemex.items.response;

public class GetInfoDto {

    private UserInfoDto userInfo;
    /**
     * Boxed, so it is null when the value is absent.
     */
    private Boolean is_verify;

    public Boolean getIsVerify() {
        return is_verify;
    }

    public void setIsVerify(Boolean is_verify) {
        this.is_verify = is_verify;
    }

    public UserInfoDto getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDto userInfo) {
        this.userInfo = userInfo;
    }
}
