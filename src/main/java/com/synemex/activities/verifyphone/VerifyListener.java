/*
 * Callbacks for phone verification, phone update and user blocking results, each success or status
 * with message, plus fail().
 */
package com.synemex.activities.verifyphone;

public interface VerifyListener {
    void verifyPhoneResultSuccess();
    void verifyPhoneResultNotSuccess(int statusCode, String message);
    void updatePhoneResultSuccess(); //update phone number
    void  updatePhoneResultNotSuccess(int statusCode, String message, String email);
    void blockUserResultSuccess();
    void blockUserResultNotSuccess(int statusCode, String message);
    void fail();
}
