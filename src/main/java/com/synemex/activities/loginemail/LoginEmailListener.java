/*
 * Callbacks through which LoginEmailPresenter reports sign-in, password-reset and connection
 * outcomes to the screen.
 */
package com.synemex.activities.loginemail;

import com.synemex.items.response.LoginDto;

public interface LoginEmailListener {
    void loginEmailResultSuccess(LoginDto loginDto);
    void loginEmailResultNotSuccess(int statusCode, String message);
    void forgotPassResultSuccess();
    void forgotPassResultNotSuccess(int statusCode, String message);
    void fail();
}
