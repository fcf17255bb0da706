/*
 * Dialog callbacks: one-button click with two flags, a save with a name, and a cancel.
 */
package com.synemex.interfaces;

public interface DialogInterfaces {
    void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10);

    void btnSaveClicked(String name);

    void btnCancelDialogEdit();
}
