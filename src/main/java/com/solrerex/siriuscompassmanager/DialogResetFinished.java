package com.solrerex.siriuscompassmanager;

/**
 * Tells the user that the reset to defaults has finished and the device info was requested again.
 */
public class DialogResetFinished extends DialogMessage {
    public DialogResetFinished() {
        super(R.layout.dialog_reset_finish);
    }
}
