/*
 * Feeds text straight into MainActivity.receiveTerminal and checks the device values the activity
 * stores, then classifies single reply lines through helperProc.getReceivedStringType. The routing
 * tests call sendTerminal first, because what a status line does depends on it: after "*" a status
 * line that reads on arms the waiting value lines, while after a single command sent with true it
 * arms nothing. Chunks may end mid-line, and only complete lines are acted on.
 */
package com.solrerex.siriuscompassmanager;

import static com.solrerex.siriuscompassmanager.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules MainActivity.receiveTerminal rests on: line buffering across chunks, the waiting flags
 * that route the value lines, and the reply classification in helperProc.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTerminalTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity, so no earlier waiting flags or buffered text carry over.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void receive(String chunk) {
        activity.receiveTerminal(new SpannableStringBuilder(chunk));
    }

    @Test
    public void linesAreHandledOnceCompleteAndTheRestWaits() {
        activity.sendTerminal("*", false);
        // The line has no newline yet, so the serial number still reads --.
        receive("serial number: SN-");
        assertEquals("--", activity.getSCSerialNumber());
        receive("77\nheading correction: on\nwater depth correction: on\nvalue = 1");
        assertEquals("SN-77", activity.getSCSerialNumber());
        assertEquals("--", activity.getSCTurnValue());
        // The buffered "value = 1" is completed by "2\n" and goes to the turn value, armed by the
        // heading line; "va" waits for the rest of its line.
        receive("2\nva");
        assertEquals("12", activity.getSCTurnValue());
        // Handled once: the depth flag is still armed for the next value line.
        assertEquals("--", activity.getSCDepthValue());
        receive("lue = 3\n");
        assertEquals("3", activity.getSCDepthValue());
    }

    @Test
    public void valueLinesFollowTheWaitingFlags() {
        activity.sendTerminal("*", false);
        // Value lines fill in a fixed order, not in status-line order: x and y go to position,
        // then value 5 to turn, 6 to depth and 7 to magnetic, while 8 and the second x find
        // nothing armed and X stays 4.
        receive("speed correction: on\nwater depth correction: off\nheading correction: off\n"
                + "position correction: on\nx = 4\ny = -2\nvalue = 5\nvalue = 6\nvalue = 7\nvalue = 8\nx = 9\n");
        assertEquals("4", activity.getSCCoordinateCorrectionX());
        assertEquals("-2", activity.getSCCoordinateCorrectionY());
        assertEquals("5", activity.getSCTurnValue());
        assertEquals("6", activity.getSCDepthValue());
        assertEquals("7", activity.getSCMagneticValue());

        // After a single command a status line arms nothing, so a stray value line is dropped.
        activity.sendTerminal("heading correction on", true);
        receive("heading correction: on\nvalue = 9\n");
        assertTrue(activity.isSCTurnCorrectionEnabled());
        assertEquals("5", activity.getSCTurnValue());
        assertEquals("6", activity.getSCDepthValue());
        assertEquals("7", activity.getSCMagneticValue());
    }

    @Test
    public void replyTypes() {
        String[] lines = {"model: SC-3", "version: 7.9", "serial number: SN-0042", "software version: 8.2",
                "device address: 00:11:22:33:44:55", "position correction: on", "x = 10", "y = -5",
                "heading correction: off", "value = 0", "water depth correction: on", "water depth: off",
                "speed correction: on", "new position correction x (cm): 10", "new position correction y (cm): -5",
                "new heading correction value: 90", "new water depth correction value: -30", "new speed value: 12",
                "calibrate start!", "calibrate finish: ok", "2 seconds.", "set default settings", "unknown command", ""};
        // -1 is the type for an unknown command and for an empty line.
        int[] types = {RECEIVED_STRING_TYPE_MODEL, RECEIVED_STRING_TYPE_VERSION, RECEIVED_STRING_TYPE_SERIAL_NUMBER,
                RECEIVED_STRING_TYPE_SOFTWARE_VERSION, RECEIVED_STRING_TYPE_DEVICE_ADDRESS,
                RECEIVED_STRING_TYPE_POSITION_CORRECTION, RECEIVED_STRING_TYPE_X_VALUE, RECEIVED_STRING_TYPE_Y_VALUE,
                RECEIVED_STRING_TYPE_ROTATION_CORRECTION, RECEIVED_STRING_TYPE_VALUE, RECEIVED_STRING_TYPE_DEPTH_CORRECTION,
                RECEIVED_STRING_TYPE_DEPTH, RECEIVED_STRING_TYPE_MAGNETIC_CORRECTION,
                RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_X, RECEIVED_STRING_TYPE_NEW_POSITION_CORRECTION_Y,
                RECEIVED_STRING_TYPE_NEW_TURN_CORRECTION_VALUE, RECEIVED_STRING_TYPE_NEW_DEPTH_CORRECTION_VALUE,
                RECEIVED_STRING_TYPE_NEW_MAGNETIC_VALUE, RECEIVED_STRING_TYPE_CALIBRATION_START,
                RECEIVED_STRING_TYPE_CALIBRATION_FINISH, RECEIVED_STRING_TYPE_SECONDS_VALUE,
                RECEIVED_STRING_TYPE_RESET_TO_DEFAULT, -1, -1};
        for (int i = 0; i < lines.length; i++) {
            // The line itself is the assertion message, so a failure names the line that was
            // misclassified.
            assertEquals(lines[i], types[i], helperProc.getReceivedStringType(lines[i]));
        }
    }
}
