/*
 * Has the same shape as the login response (access token, user profile and verification flag) and
 * is returned by the register call.
 */
package com.synemex.items.response;

public class RegisterDto {

    private String access_token;
    private UserInfoDto userInfo;
    /**
     * Boxed Boolean, so it is null rather than false when the response omits it.
     */
    private Boolean is_verify;

    public Boolean getIsVerify() {
        return is_verify;
    }

    public void setIsVerify(Boolean is_verify) {
        this.is_verify = is_verify;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public UserInfoDto getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDto userInfo) {
        this.userInfo = userInfo;
    }

}
