package com.solrerex.siriuscompassmanager;

/**
 * Warns once per connection that water depth and its correction are both on. Shown by the host
 * only when the depth warning setting allows it.
 */
public class DialogWarningDepthEnabled extends DialogMessage {
    public DialogWarningDepthEnabled() {
        super(R.layout.dialog_warning_depth_enabled);
    }
}
