/*
 * Covers the main-screen correction switches, the depth warning on reconnect, the calibration run
 * and reset to defaults, against a StandInCompass prepared with software version "8.2". It reuses
 * CorrectionsTest's static helpers and keeps the ActivityController so a test can recreate or
 * destroy the activity part-way through. Assertions compare the command log that the compass
 * records with the activity's cached state, waiting through Host.waitFor for replies.
 */
package com.solrerex.siriuscompassmanager;

import static com.solrerex.siriuscompassmanager.CorrectionsTest.checked;
import static com.solrerex.siriuscompassmanager.CorrectionsTest.click;
import static com.solrerex.siriuscompassmanager.CorrectionsTest.settle;
import static com.solrerex.siriuscompassmanager.CorrectionsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Main-screen switches, the depth warning on connect, calibration and reset to defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {
    StandInCompass compass;
    /**
     * Kept so tests can recreate the activity or save its state and destroy it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        compass = Host.prepare("8.2");
    }

    @After
    public void tearDown() {
        compass.stop();
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.connect(activity);
    }

    Fragment dialog(String tag) {
        // Idling first commits any pending dialog show, so the tag lookup sees it; the lookup
        // returns null when no such dialog is added.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    int count(String command) {
        // Counts exact matches in the compass's command log, so a command sent twice counts as 2.
        return Collections.frequency(compass.getCommands(), command);
    }

    boolean keepScreenOn() {
        // FLAG_KEEP_SCREEN_ON is one bit in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void mainScreenSwitchesFollowTheDevice() {
        launch();
        int[] switches = {R.id.switchCoordinateCorrectionEnabled, R.id.switchTurnCorrectionEnabled,
                R.id.switchDepthCorrectionEnabled, R.id.switchMagneticCorrectionEnabled};
        // The first pass clicks every switch from off to on and the second clicks them back, so
        // all four must start unchecked.
        for (boolean on : new boolean[] {true, false}) {
            for (int id : switches) {
                click(activity, id);
                assertEquals(on, checked(activity, id));
            }
            // Four switches drive five device flags, because the depth switch controls both depth
            // correction and water depth.
            BooleanSupplier device = () -> compass.isPositionCorrection() == on && compass.isHeadingCorrection() == on
                    && compass.isDepthCorrection() == on && compass.isWaterDepth() == on && compass.isSpeedCorrection() == on;
            Host.waitFor(device);
            // Matching device flags come first; the pause then lets the activity's cached state
            // take in the echoed replies.
            settle(200);
            assertEquals(on, activity.isSCCoordinateCorrectionEnabled() && activity.isSCTurnCorrectionEnabled()
                    && activity.isSCDepthCorrectionEnabled() && activity.isSCDepthEnabled() && activity.isSCMagneticCorrectionEnabled());
            // Checking the switches after the echoes shows that the replies do not flip them back.
            for (int id : switches) {
                assertEquals(on, checked(activity, id));
            }
        }
        // Depth switches both device flags, in opposite order for on and off.
        String[] depth = {"water depth on", "water depth correction on", "water depth correction off", "water depth off"};
        // indexOf finds each command's first occurrence, and each must come after the one before
        // it: water depth goes on before its correction, and the correction goes off before water
        // depth.
        int at = compass.getCommands().indexOf(depth[0]);
        for (int i = 1; i < depth.length; i++) {
            assertTrue(depth[i], compass.getCommands().indexOf(depth[i]) > at);
            at = compass.getCommands().indexOf(depth[i]);
        }
    }

    @Test
    public void depthWarningOnceOnConnectOnlyWhenSet() {
        // The device starts with depth enabled, yet no warning shows on the first connect because
        // the setting is still off.
        compass.setWaterDepth(true);
        compass.setDepthCorrection(true, 5);
        launch();
        settle(200);
        assertNull(dialog("DialogWarningDepthEnabled"));

        // Connect again with the setting on: the warning shows once.
        activity.setDepthWarning(true);
        compass.dropLink();
        Host.waitFor(() -> !activity.mIsConnected);
        ((DialogFragment) dialog("DialogDisconnected")).dismiss();
        Host.connect(activity);
        settle(200);
        DialogFragment warning = (DialogFragment) dialog("DialogWarningDepthEnabled");
        assertNotNull(warning);
        warning.dismiss();
        // Depth states repeated by the device after the dismissal do not raise the warning again.
        compass.sendLine("water depth: on");
        compass.sendLine("water depth correction: on");
        settle(200);
        assertNull(dialog("DialogWarningDepthEnabled"));
    }

    @Test
    public void calibrationCountsRefusesBackAndFinishes() throws InterruptedException {
        // A 3-second calibration is long enough to test back presses and recreation while it
        // counts.
        compass.setCalibrationSeconds(3);
        launch();
        click(activity, R.id.calibration);
        assertTrue(screen() instanceof CalibrationFragment);
        click(activity, R.id.butStartCalibr);
        Host.waitFor(() -> "1".equals(text(activity, R.id.textSpendTime)));
        // The window keeps the screen on while calibration runs and clears the flag once it
        // finishes.
        assertTrue(keepScreenOn());

        // Back is refused during calibration: the wait toast shows and the screen stays.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.layout_fragment_calibr_alert_wait_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof CalibrationFragment);

        // Re-created while counting: the old screen's counter stops with it, and neither its
        // thread nor its counts still waiting in the main queue fail.
        CalibrationFragment old = (CalibrationFragment) screen();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Any exception in the old screen's counter thread is recorded so it can fail the test.
        old.mThread.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        // Real time, so counts wait in the main queue while the screen goes.
        Thread.sleep(250);
        controller.recreate();
        activity = controller.get();
        // The old thread must end after recreation, and the handler must have recorded nothing.
        Host.waitFor(() -> !old.mThread.isAlive());
        assertNull(failure.get());

        // The finished dialog appears in the recreated activity, which has cleared its calibration
        // flag.
        Host.waitFor(() -> dialog("DialogCalibrationFinished") != null);
        assertFalse(activity.mIsCalibrationProcess);
        assertFalse(keepScreenOn());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void resetWarnsSpinsBlocksAndRereadsInfo() {
        // Nonzero position and heading corrections make the reset's effect visible.
        compass.setPositionCorrection(true, 5, 7);
        compass.setHeadingCorrection(true, 90);
        launch();
        click(activity, R.id.reset);
        click(activity, R.id.butResetDefault);
        DialogFragment warning = (DialogFragment) dialog("DialogResetWarning");
        assertNotNull(warning);
        // The uptime just before pressing OK is the earliest the device's reply can come, and it
        // anchors the timing below.
        long pressed = SystemClock.uptimeMillis();
        warning.getDialog().findViewById(R.id.butOk).performClick();
        // Exactly one "default" command is sent and the device drops its position correction.
        Host.waitFor(() -> count("default") == 1 && !compass.isPositionCorrection());
        settle(300);
        assertNull(dialog("DialogResetWarning"));
        // The reset icon spins while the reset runs.
        assertNotNull(activity.findViewById(R.id.reset_icon).getAnimation());

        // Navigation is refused while the reset runs.
        click(activity, R.id.mainPage);
        assertEquals(activity.getString(R.string.layout_fragment_reset_default_alert_wait), ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that the back press raises the same
        // toast again.
        ShadowToast.reset();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.layout_fragment_reset_default_alert_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ResetDefaultFragment);

        // The info is read again 5 s after the device's reply (which came after the press).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, pressed + 4900 - SystemClock.uptimeMillis())));
        settle(200);
        // One "*" and the cached X still at "5" show the re-read has not happened yet.
        assertEquals(1, count("*"));
        assertEquals("5", activity.getSCCoordinateCorrectionX());
        // Another 5 s brings the re-read due; it sends the second "*" and brings X back to "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(() -> count("*") == 2 && "0".equals(activity.getSCCoordinateCorrectionX()));
        settle(200);
        assertNotNull(dialog("DialogResetFinished"));
        // The spin animation is cleared once the reset finishes.
        assertNull(activity.findViewById(R.id.reset_icon).getAnimation());

        click(activity, R.id.mainPage);
        assertTrue(screen() instanceof MainFragment);
        assertEquals("0", text(activity, R.id.coordX));
        assertFalse(checked(activity, R.id.switchCoordinateCorrectionEnabled));
        assertEquals("0", text(activity, R.id.turn));
        assertFalse(checked(activity, R.id.switchTurnCorrectionEnabled));

        // A reset screen restored, then destroyed before it was shown, closes quietly.
        click(activity, R.id.reset);
        // The reset screen's state is saved, then a new activity is created from it and destroyed
        // before starting; the test passes if neither step throws.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        Robolectric.buildActivity(MainActivity.class).create(state).destroy();
    }
}
