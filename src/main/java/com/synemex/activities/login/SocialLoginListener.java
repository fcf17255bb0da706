/*
 * Callbacks through which SocialLoginPresenter reports the three possible outcomes of a social
 * login.
 */
package com.synemex.activities.login;

import com.synemex.items.response.LoginDto;

public interface SocialLoginListener {
    void socialLoginResultSuccess(LoginDto response);
    void socialLoginResultNotSuccess(int statusCode, String strMessage);
    void fail();
}
