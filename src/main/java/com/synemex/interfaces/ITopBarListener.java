/*
 * No-argument callbacks for top bar taps: back, menu, title, and several right-side controls.
 */
package com.synemex.interfaces;

public interface ITopBarListener {
    void onButtonRightTrash();

    void onButtonRightAdd();

    void onBackClick();

    void onMenuClick();

    void onMenuRight();

    void onTitleClick();

    void onRightMenuTextView();
}
