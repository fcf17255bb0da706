/*
 * Callbacks through which the presenter reports start-trip and check-in results to the fragment.
 */
package com.synemex.fragments.homestarttrip;

public interface HomeStartTripListener {
    void startTripResultSuccess();
    /**
     * The code and message are the HTTP status code and message of a response that was neither
     * successful nor unauthorized.
     */
    void startTripResultNotSuccess(int code, String message);
    void fail();

    void onSuccessCheckIn();
    void onNotSuccessCheckIn();
}
