/*
 * Callbacks through which PinCodePresenter reports each request's outcome: success, a rejected
 * HTTP code with its message, or a transport failure.
 */
package com.synemex.fragments.pincode;

public interface PinCodeListener {
    void setPinCodeResultSuccess();
    void setPinCodeResultNotSuccess(int code, String message);
    void forgotPinCodeResultSuccess();
    void forgotPinCodeResultNotSuccess(int code, String message);
    void endTripResultSuccess();
    void endTripResultNotSuccess(int code, String message);
    void fail();
}
