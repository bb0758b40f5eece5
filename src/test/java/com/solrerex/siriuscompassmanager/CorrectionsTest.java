/*
 * Drives the app's four correction screens under Robolectric against a StandInCompass that
 * Host.prepare starts before each test and that tearDown stops after it. Each test launches
 * MainActivity, connects through Host.connect and opens a screen from a main-screen row. It then
 * checks that out-of-range and malformed entries are refused, applies a valid value and waits
 * until the compass state and the activity's echoed getter agree. The static helpers are shared
 * with DeviceActionsTest, and every wait goes through Host.waitFor, which idles the main looper
 * while real time passes so the compass thread can reply.
 */
package com.solrerex.siriuscompassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntPredicate;

/**
 * The four correction screens, opened from the main screen rows and applied to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrectionsTest {
    /**
     * Created fresh in setUp for every test and stopped in tearDown.
     */
    StandInCompass compass;
    /**
     * Assigned only by launch, so each test must call launch before any helper that reads it.
     */
    MainActivity activity;

    @Before
    public void setUp() {
        // Host.prepare pairs and starts the compass with software version "7.9" and registers
        // SerialService for binding, so launch can connect.
        compass = Host.prepare("7.9");
    }

    @After
    public void tearDown() {
        compass.stop();
    }

    void launch() {
        // setup() takes the activity through create, start and resume, so its first screen is
        // shown before connecting.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once mIsConnected is set and the device address has been read, so the info
        // block is loaded when a test starts.
        Host.connect(activity);
    }

    // Helpers shared with DeviceActionsTest.

    static void click(MainActivity activity, int id) {
        // performClick runs the listener at once; idling afterwards runs work it posted, such as
        // fragment transactions, so the new screen exists when click returns.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void setText(MainActivity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    static boolean checked(MainActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Real time for the stand-in and the link to answer, idling the main looper. */
    static void settle(long millis) {
        // A condition that only tests the clock turns waitFor into a real-time pause that still
        // idles the main looper about every 10 ms; settle(200) returns after at least 200 ms.
        long end = System.currentTimeMillis() + millis;
        Host.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Presses a +/- button and holds it (its repeat runs on a java.util.Timer) until the value fits. */
    static void hold(MainActivity activity, int button, int field, IntPredicate until) {
        View view = activity.findViewById(button);
        // The touch has down time, event time, x, y and meta state all 0; only the action matters
        // to the repeat.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The field is parsed on every poll, so it must hold a plain integer for the whole hold or
        // parseInt throws.
        Host.waitFor(() -> until.test(Integer.parseInt(text(activity, field))));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A hold whose gesture is cancelled (a parent takes the touch) stops repeating as well. */
    static void assertCancelStopsRepeat(View root, int button, int field) {
        View view = root.findViewById(button);
        TextView value = root.findViewById(field);
        String start = value.getText().toString();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Waiting for the first change proves the repeat has started before the gesture is
        // cancelled.
        Host.waitFor(() -> !start.equals(value.getText().toString()));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The first pause lets a tick that was already queued land; only the value after it is the
        // baseline, and it must stay the same for 300 ms more.
        settle(150);
        String cancelled = value.getText().toString();
        settle(300);
        assertEquals(cancelled, value.getText().toString());
    }

    /** Clicks apply with an invalid entry: its toast shows, nothing is sent and the screen stays. */
    static void assertRefused(MainActivity activity, StandInCompass compass, int apply, int message, Class<?> screen) {
        // Counting commands before the click lets the later equality prove the refused apply sent
        // nothing.
        int sent = compass.getCommands().size();
        click(activity, apply);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        // Gives anything that had been sent time to reach the compass before the count is
        // compared.
        settle(200);
        assertEquals(sent, compass.getCommands().size());
        assertTrue(screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view)));
    }

    @Test
    public void coordinatesApplyAndValidate() {
        launch();
        click(activity, R.id.coordinateCorrection);
        assertEquals("0", text(activity, R.id.textX));

        // "1001" is a well-formed number but out of range and gets the value toast, while "1a"
        // fails to parse and gets the format toast, so the two messages tell range from parse
        // failure apart.
        setText(activity, R.id.textX, "1001");
        assertRefused(activity, compass, R.id.butApplyCoordCorrection, R.string.error_coordinates_offset_value_toast_message, CoordinatesFragment.class);
        setText(activity, R.id.textX, "1a");
        assertRefused(activity, compass, R.id.butApplyCoordCorrection, R.string.error_coordinates_offset_toast_message, CoordinatesFragment.class);

        setText(activity, R.id.textX, "15");
        ((Spinner) activity.findViewById(R.id.offsetX)).setSelection(1);
        setText(activity, R.id.textY, "20");
        // The correction switch turns on before apply, and its label text shows the switch-on
        // string.
        click(activity, R.id.butCorGPS);
        assertEquals(activity.getString(R.string.layout_fragment_turn_angle_corr_switch_on), text(activity, R.id.textOnOff));
        click(activity, R.id.butApplyCoordCorrection);
        // Waiting on both the compass position and the activity getter checks each end of the
        // link.
        Host.waitFor(() -> compass.getPositionX() == -15 && "-15".equals(activity.getSCCoordinateCorrectionX()));
        assertTrue(compass.isPositionCorrection());
        Host.waitFor(() -> "20".equals(activity.getSCCoordinateCorrectionY()));
        assertEquals(20, compass.getPositionY());

        // Back on the main screen, which shows the echoed values with their directions.
        assertEquals("15", text(activity, R.id.coordX));
        assertEquals(activity.getString(R.string.layout_fragment_main_coordinates_x_left), text(activity, R.id.offsetX));
        assertEquals("20", text(activity, R.id.coordY));
        assertEquals(activity.getString(R.string.layout_fragment_main_coordinates_y_forward), text(activity, R.id.offsetY));
        assertTrue(checked(activity, R.id.switchCoordinateCorrectionEnabled));

        // Reopening the screen reloads the stored correction: magnitude 15 in the field, direction
        // back at selection 1 and the switch checked.
        click(activity, R.id.coordinateCorrection);
        assertEquals("15", text(activity, R.id.textX));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.offsetX)).getSelectedItemPosition());
        assertTrue(checked(activity, R.id.butCorGPS));
    }

    @Test
    public void turnPresetsHoldRepeatAndApply() {
        launch();
        click(activity, R.id.turnCorrection);
        // The label states the loaded switch before any click.
        assertEquals(activity.getString(R.string.layout_fragment_turn_angle_corr_switch_off), text(activity, R.id.textOnOff));
        // Each preset must put exactly its value in the field; the loop ends on 0, which is where
        // the holds start.
        int[] presets = {R.id.butSet90, R.id.butSet180, R.id.butSet270, R.id.butSet0};
        String[] values = {"90", "180", "270", "0"};
        for (int i = 0; i < presets.length; i++) {
            click(activity, presets[i]);
            assertEquals(values[i], text(activity, R.id.textTurn));
        }

        // Holding steps by one and wraps both ways; releasing stops the repeat.
        hold(activity, R.id.decrease, R.id.textTurn, v -> v > 300 && v <= 358);
        // From there, reaching 1..99 needs an upward wrap through 0.
        hold(activity, R.id.increase, R.id.textTurn, v -> v >= 1 && v < 100);
        // An unchanged value 300 ms after ACTION_UP shows that releasing stops the repeat.
        String released = text(activity, R.id.textTurn);
        settle(300);
        assertEquals(released, text(activity, R.id.textTurn));
        // The decor view is the root so the lookup searches the whole window.
        assertCancelStopsRepeat(activity.getWindow().getDecorView(), R.id.decrease, R.id.textTurn);

        // "360" parses but is out of range and gets the value toast; "9x" fails to parse and gets
        // the format toast.
        setText(activity, R.id.textTurn, "360");
        assertRefused(activity, compass, R.id.butApplyTurn, R.string.error_turn_value_toast_message, TurnFragment.class);
        setText(activity, R.id.textTurn, "9x");
        assertRefused(activity, compass, R.id.butApplyTurn, R.string.error_turn_toast_message, TurnFragment.class);

        click(activity, R.id.butSet270);
        click(activity, R.id.butCorTurn);
        click(activity, R.id.butApplyTurn);
        // The compass heading and the activity's turn value must both reach 270.
        Host.waitFor(() -> compass.getHeadingValue() == 270 && "270".equals(activity.getSCTurnValue()));
        assertTrue(compass.isHeadingCorrection());
        // These assertions read the main screen's turn row and switch, which show the applied
        // value.
        assertEquals("270", text(activity, R.id.turn));
        assertTrue(checked(activity, R.id.switchTurnCorrectionEnabled));
    }

    @Test
    public void depthHoldApplyAndValidate() {
        launch();
        click(activity, R.id.depthCorrection);
        // The field accepts signed whole numbers, so negative depths can be typed.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
                ((TextView) activity.findViewById(R.id.textDepth)).getInputType());
        hold(activity, R.id.decrease, R.id.textDepth, v -> v <= -20);
        // The held value is a multiple of ten, so the depth buttons keep it on tens.
        assertEquals(0, Integer.parseInt(text(activity, R.id.textDepth)) % 10);

        // "-1001" is out of range; "1.5" and a lone "-" do not parse as integers, so both get the
        // format toast.
        setText(activity, R.id.textDepth, "-1001");
        assertRefused(activity, compass, R.id.butApplyDepth, R.string.error_depth_value_toast_message, DepthFragment.class);
        setText(activity, R.id.textDepth, "1.5");
        assertRefused(activity, compass, R.id.butApplyDepth, R.string.error_depth_toast_message, DepthFragment.class);
        setText(activity, R.id.textDepth, "-");
        assertRefused(activity, compass, R.id.butApplyDepth, R.string.error_depth_toast_message, DepthFragment.class);

        setText(activity, R.id.textDepth, "-30");
        click(activity, R.id.butCorDepth);
        click(activity, R.id.butApplyDepth);
        Host.waitFor(() -> compass.getDepthValue() == -30 && "-30".equals(activity.getSCDepthValue()));
        // Applying depth correction turns on two device flags: depth correction and water depth.
        assertTrue(compass.isDepthCorrection() && compass.isWaterDepth());
        // The main-screen switch is waited for on its own, since it can update after the values
        // have matched.
        Host.waitFor(() -> checked(activity, R.id.switchDepthCorrectionEnabled));
        assertEquals("-30", text(activity, R.id.depthValue));
    }

    @Test
    public void speedHoldApplyAndValidate() {
        launch();
        click(activity, R.id.magneticCorrection);
        // The speed screen opens at "10" before anything is held.
        assertEquals("10", text(activity, R.id.textMagnetic));
        hold(activity, R.id.increase, R.id.textMagnetic, v -> v >= 12);
        assertCancelStopsRepeat(activity.getWindow().getDecorView(), R.id.increase, R.id.textMagnetic);

        // "2" parses but is below the accepted range, so the value toast shows.
        setText(activity, R.id.textMagnetic, "2");
        assertRefused(activity, compass, R.id.butApplyMagnetic, R.string.error_magnetic_value_toast_message, MagneticFragment.class);

        setText(activity, R.id.textMagnetic, "25");
        click(activity, R.id.butCorMagnetic);
        click(activity, R.id.butApplyMagnetic);
        // The compass stores the value as speed, while the activity keeps it under its magnetic
        // getter.
        Host.waitFor(() -> compass.getSpeedValue() == 25 && "25".equals(activity.getSCMagneticValue()));
        assertTrue(compass.isSpeedCorrection());
        assertEquals("25", text(activity, R.id.magneticValue));
        assertTrue(checked(activity, R.id.switchMagneticCorrectionEnabled));
    }
}
