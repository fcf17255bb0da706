package com.synemex.interfaces;

/**
 * Button callbacks for dialogs; one implementer must handle all three.
 */
public interface DialogInterfaces {
    void btnOneButtonClicked(boolean dialogResult, boolean deleteSelected);

    void btnSaveClicked(String fullname);

    void btnCancelDialogEdit();
}
