/*
 * Callbacks that AccountPresenter uses to report get-info and update-info results, server errors
 * and connection failures.
 */
package com.synemex.fragments.myaccount;

import com.synemex.items.response.UserInfoDto;

public interface AccountListener {

    void getInfoResultSuccess(UserInfoDto userInfoDto);

    void getInfoResultNotSuccess(int statusCode, String message);

    void updateInfoResultSuccess();

    void updateInfoResultNotSuccess(int statusCode, String message);

    void fail();

}
