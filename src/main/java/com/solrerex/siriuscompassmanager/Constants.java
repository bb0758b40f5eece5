/*
 * Holds the app's shared constants. These are the notification channel and intent identifiers, the
 * foreground-service notification number, a placeholder for missing values, permission step
 * indices with their request codes, screen (frame) numbers and the kinds of received string. Every
 * field is static final and package-private, so they are compile-time constants visible only
 * inside this package.
 */
package com.solrerex.siriuscompassmanager;

class Constants
{
    /**
     * Private and empty so the class cannot be instantiated; it only groups static fields.
     */
    private Constants()
    {

    }

    /**
     * Each of these identifier strings starts with the app's package name.
     */
    static final String NOTIFICATION_CHANNEL = "com.solrerex.siriuscompassmanager.Channel";
    static final String INTENT_CLASS_MAIN_ACTIVITY = "com.solrerex.siriuscompassmanager.MainActivity";
    static final String INTENT_ACTION_DISCONNECT = "com.solrerex.siriuscompassmanager.Disconnect";
    static final int NOTIFY_MANAGER_START_FOREGROUND_SERVICE = 1001;

    /**
     * Two-dash text standing for a value that is not available.
     */
    static final String NOT_AVAILABLE = "--";

    /**
     * Equals the number of NUM_PERMISSION_* indices (0 to 5), and is the step after the last one
     * in MainActivity.checkPermissions. Raise it if another index is added.
     */
    static final int MAX_PERMISSIONS = 6;
    /**
     * Permission step indices run from 0 with no gaps, each one below MAX_PERMISSIONS.
     */
    static final int NUM_PERMISSION_FINE_LOCATION = 0;
    static final int NUM_PERMISSION_COARSE_LOCATION  = 1;
    static final int NUM_PERMISSION_BT_CONNECT  = 2;
    static final int NUM_PERMISSION_BT_ADVERTISE  = 3;
    static final int NUM_PERMISSION_BT_SCAN  = 4;
    static final int NUM_PERMISSION_BT_ON  = 5;
    /**
     * Each request code is its permission index plus 101: NUM_PERMISSION_BT_SCAN is 4 and
     * REQUEST_PERMISSIONS_BT_SCAN is 105. NUM_PERMISSION_BT_ON has no request code.
     */
    static final int REQUEST_PERMISSIONS_FINE_LOCATION = 101;
    static final int REQUEST_PERMISSIONS_COARSE_LOCATION = 102;
    static final int REQUEST_PERMISSIONS_BT_CONNECT = 103;
    static final int REQUEST_PERMISSIONS_BT_ADVERTISE = 104;
    static final int REQUEST_PERMISSIONS_BT_SCAN = 105;

    /**
     * Screen numbers run from 0 to 14 with no gaps. Each value must stay unique so that one frame
     * is never taken for another.
     */
    static final int CURRENT_FRAME_MAIN = 0;
    static final int CURRENT_FRAME_CONNECTIONS = 1;
    static final int CURRENT_FRAME_TERMINAL = 2;
    static final int CURRENT_FRAME_INFO = 3;
    static final int CURRENT_FRAME_HELP = 4;
    static final int CURRENT_FRAME_CALIBRATION = 5;
    static final int CURRENT_FRAME_TURN = 6;
    static final int CURRENT_FRAME_COORDINATES = 7;
    static final int CURRENT_FRAME_DEPTH = 8;
    static final int CURRENT_FRAME_SETTINGS = 9;
    static final int CURRENT_FRAME_RESET_DEFAULT = 10;
    static final int CURRENT_FRAME_PRESETS = 11;
    static final int CURRENT_FRAME_MAGNETIC = 12;
    static final int CURRENT_FRAME_GENERAL_SETTINGS = 13;
    static final int CURRENT_FRAME_ABOUT_PROGRAM = 14;

    /**
     * Kinds of received string, numbered 0 to 23 with no gaps. A new kind needs the next free
     * number, 24, to stay distinct.
     */
    static final int RECEIVED_STRING_TYPE_MODEL = 0;
    static final int RECEIVED_STRING_TYPE_VERSION = 1;
    static final int RECEIVED_STRING_TYPE_SERIAL_NUMBER = 2;
    static final int RECEIVED_STRING_TYPE_SOFTWARE_VERSION = 3;
    static final int RECEIVED_STRING_TYPE_DEVICE_ADDRESS = 4;
    static final int RECEIVED_STRING_TYPE_URL = 5;
    static final int RECEIVED_STRING_TYPE_POSITION_CORRECTION = 6;
    static final int RECEIVED_STRING_TYPE_X_VALUE = 7;
    static final int RECEIVED_STRING_TYPE_Y_VALUE = 8;
    static final int RECEIVED_STRING_TYPE_ROTATION_CORRECTION = 9;
    static final int RECEIVED_STRING_TYPE_VALUE = 10;
    static final int RECEIVED_STRING_TYPE_DEPTH_CORRECTION = 11;
    static final int RECEIVED_STRING_TYPE_MAGNETIC_CORRECTION = 12;
    static final int RECEIVED_STRING_TYPE_VARIANT = 13;
    static final int RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_X = 14;
    static final int RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_Y = 15;
    static final int RECEIVED_STRING_TYPE_NEW_TURN_CORRECTION_VALUE = 16;
    static final int RECEIVED_STRING_TYPE_CALIBRATION_START = 17;
    static final int RECEIVED_STRING_TYPE_CALIBRATION_FINISH = 18;
    static final int RECEIVED_STRING_TYPE_SECONDS_VALUE = 19;
    static final int RECEIVED_STRING_TYPE_RESET_TO_DEFAULT = 20;
    static final int RECEIVED_STRING_TYPE_DEPTH = 21;
    static final int RECEIVED_STRING_TYPE_NEW_DEPTH_CORRECTION_VALUE = 22;
    static final int RECEIVED_STRING_TYPE_NEW_MAGNETIC_VALUE = 23;

}
