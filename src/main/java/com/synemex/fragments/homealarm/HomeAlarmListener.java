/*
 * Callbacks for the three outcomes of an alarm request.
 */
package com.synemex.fragments.homealarm;

public interface HomeAlarmListener {
    void alarmResultSuccess();
    void alarmResultNotSuccess(int errorCode, String msg);
    void fail();
}
