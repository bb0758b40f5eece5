package com.solrerex.siriuscompassmanager;

// Class Dialog reset warning interface
public interface DialogResetWarningInterface {
    /**
     * Called only when the user confirms with OK; cancelling does not call it.
     */
    void onDialogResetWarningOk();
}
