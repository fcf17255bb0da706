/*
 * Single no-argument callback, handleSlide, for a slide button's action.
 */
package com.synemex.interfaces;

public interface SlideButtonListener {
    void handleSlide();
}
