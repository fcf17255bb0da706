package com.synemex.interfaces;

/**
 * One method per button, numbered in order, each receiving the dialog's end-alarm flag.
 */
public interface DialogThreeButtonListener {
    void Threebtn1Clicked(boolean endAlarm);
    void Threebtn2Clicked(boolean endAlarm);
    void Threebtn3Clicked(boolean endAlarm);
}
