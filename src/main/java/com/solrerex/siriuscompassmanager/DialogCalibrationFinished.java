package com.solrerex.siriuscompassmanager;

/**
 * Tells the user that the device reported the end of calibration.
 */
public class DialogCalibrationFinished extends DialogMessage {
    public DialogCalibrationFinished() {
        super(R.layout.dialog_calibration_finished);
    }
}
