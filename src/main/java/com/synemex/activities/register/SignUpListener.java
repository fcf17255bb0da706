/*
 * Callbacks SignUpPresenter uses to report registration: success with body, error status, or
 * failure.
 */
package com.synemex.activities.register;

import com.synemex.items.response.RegisterDto;

public interface SignUpListener {
    void registerResultSuccess(RegisterDto registerDto);
    void registerResultNotSuccess(int statusCode, String message);
    void fail();
}
