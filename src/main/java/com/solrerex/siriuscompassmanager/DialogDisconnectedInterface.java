/*
 * Callback that DialogDisconnected calls on its host activity when Ok is pressed.
 */
package com.solrerex.siriuscompassmanager;

public interface DialogDisconnectedInterface {
    void onDialogDisconnectedGoToConnection();
}
