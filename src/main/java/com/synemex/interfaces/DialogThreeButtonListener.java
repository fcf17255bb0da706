package com.synemex.interfaces;

/**
 * One method per button, numbered in order, each receiving a result flag.
 */
public interface DialogThreeButtonListener {
    void Threebtn1Clicked(boolean result);
    void Threebtn2Clicked(boolean result);
    void Threebtn3Clicked(boolean result);
}
