package com.synemex.interfaces;

/**
 * Both buttons pass the feedback text alongside the result flag.
 */
public interface DialogTwoButtonListener {
    void TwoBtn1Clicked(boolean result, String feedbackResult);
    void TwoBtn2Clicked(boolean result, String feedbackResult);
}
