package com.synemex.interfaces;

/**
 * Both buttons pass the dialog's tag alongside its stay-on-free flag.
 */
public interface DialogTwoButtonListener {
    void TwoBtn1Clicked(boolean isStayOnFree, String tag);
    void TwoBtn2Clicked(boolean isStayOnFree, String tag);
}
