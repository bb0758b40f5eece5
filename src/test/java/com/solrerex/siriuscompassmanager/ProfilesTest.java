/*
 * Tests the profiles screen of MainActivity: adding, renaming, collapsing, dragging, editing the
 * four corrections in dialogs, deleting, loading values from the device and applying a profile
 * through the command queue. setUp prepares a compass for every test, and tearDown stops it.
 * launch keeps the controller and activity in fields, so the helpers, and recreate, always act on
 * the current instance. Rows are found through the RecyclerView by adapter position, while guid
 * and stored read the activity's saved profile at the same position, so each check can compare
 * what a row shows with what was saved.
 */
package com.solrerex.siriuscompassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private StandInCompass compass;
    /**
     * Kept so that the command-queue test can recreate the activity and then read the new
     * instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() {
        // Every test gets a fresh compass, including the tests that never connect.
        compass = Host.prepare("7.9");
    }

    @After
    public void tearDown() {
        compass.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Advances the looper clock by ms, so animations and delayed posts come due; plain idle
        // runs only the tasks that are due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        idle();
    }

    /** Opens the profiles screen from the main screen. */
    private void openProfiles() {
        a.findViewById(R.id.presets).performClick();
        idle();
    }

    /** Leaves the profiles screen by back and opens it again. */
    private void reopen() {
        // Reopening rebinds the rows from saved data, so checks made after reopen test what was
        // stored, not what a view still holds.
        a.onBackPressed();
        idle();
        openProfiles();
    }

    private RecyclerView list() {
        return a.findViewById(R.id.lvProfiles);
    }

    private View row(int i) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why the tests with several rows use the tall h1400dp screen.
        return list().findViewHolderForAdapterPosition(i).itemView;
    }

    private String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private String guid(int i) {
        // Position i in the GUID list names the profile shown in row i; a new profile takes
        // position 0.
        return a.getProfilesGUIDs().getAtPosition(i).getGUID();
    }

    private SCInfo stored(int i) {
        return a.getProfile(guid(i));
    }

    private void add() {
        a.findViewById(R.id.butAdd).performClick();
        idle();
    }

    private void rename(int i, String name) {
        // The first click on editName makes the name editable, and the second saves the typed text
        // and locks the field again.
        row(i).findViewById(R.id.editName).performClick();
        ((EditText) row(i).findViewById(R.id.name)).setText(name);
        row(i).findViewById(R.id.editName).performClick();
        idle();
    }

    private View dialog(String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment is absent, has no dialog yet or is no longer showing, so
        // callers can treat null as closed.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null
                : f.getDialog().getWindow().getDecorView();
    }

    /** Clicks a correction block of row 0 and returns the opened dialog's view. */
    private View openEdit(int blockId, String tag) {
        row(0).findViewById(blockId).performClick();
        idle();
        View d = dialog(tag);
        assertNotNull(tag, d);
        return d;
    }

    private void menu(int i, int itemId) {
        row(i).findViewById(R.id.menu).performClick();
        // Robolectric keeps the popup shown last; its listener is called directly with the chosen
        // item rather than tapping a menu view.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private static void set(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    @Test
    public void addShowsNewProfileOnTopAndStoresIt() {
        launch();
        openProfiles();
        add();
        String first = guid(0);
        add();
        assertEquals(2, list().getAdapter().getItemCount());
        // The newer profile is placed on top, so the first one moves from position 0 to position
        // 1.
        assertEquals(first, guid(1));
        String name = a.getString(R.string.layout_fragment_profiles_new_name);
        assertEquals(name, text(0, R.id.name));
        assertEquals(name, stored(0).getProfileName());
        // A new profile starts with magnetic value 6, both in storage and in the row.
        assertEquals("6", stored(0).getMagneticCorrectionValue());
        assertEquals("6", text(0, R.id.magneticValue));
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void renameSavesTypedName() {
        launch();
        openProfiles();
        add();
        EditText name = row(0).findViewById(R.id.name);
        // The name field is not focusable until editName is clicked.
        assertFalse(name.isFocusable());
        row(0).findViewById(R.id.editName).performClick();
        idle();
        assertTrue(name.isFocusable() && name.hasFocus());
        name.setText("Boat");
        row(0).findViewById(R.id.editName).performClick();
        idle();
        assertFalse(name.isFocusable());
        reopen();
        assertEquals("Boat", text(0, R.id.name));
        assertEquals("Boat", stored(0).getProfileName());

        // While the name is typed, another profile is edited and the list is rebound.
        add();
        // Row 1's name is typed but not saved while row 0's turn dialog is applied and the list is
        // rebound.
        row(1).findViewById(R.id.editName).performClick();
        ((EditText) row(1).findViewById(R.id.name)).setText("Yacht");
        row(0).findViewById(R.id.turnCorrection).performClick();
        idle();
        dialog("DialogEditTurn").findViewById(R.id.butApplyTurn).performClick();
        // A short clock advance lets the rebinding that follows the apply run.
        idleFor(100);
        row(1).findViewById(R.id.editName).performClick();
        idle();
        // The second click on row 1 must still save Yacht, and row 0 must keep the default name,
        // so typed text does not move between rows on rebind.
        assertEquals("Yacht", stored(1).getProfileName());
        assertEquals(a.getString(R.string.layout_fragment_profiles_new_name), stored(0).getProfileName());
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void collapseAndExpandAnimateHeightAndPersist() {
        launch();
        openProfiles();
        add();
        View data = row(0).findViewById(R.id.profileData);
        // The expanded height is recorded first, so that the height after expanding again can be
        // compared with it.
        int full = data.getHeight();
        assertTrue(full > 0);
        row(0).findViewById(R.id.butCollapseExpand).performClick();
        // Advances the clock far enough for the collapse animation to end, after which the height
        // is 0 both in the layout params and on screen.
        idleFor(1000);
        assertEquals(0, data.getLayoutParams().height);
        assertEquals(0, data.getHeight());
        assertTrue(stored(0).isCollapsed());
        reopen();
        data = row(0).findViewById(R.id.profileData);
        // After reopen the row is bound from the saved collapsed flag and shows height 0.
        idleFor(1000);
        assertEquals(0, data.getHeight());
        row(0).findViewById(R.id.butCollapseExpand).performClick();
        idleFor(1000);
        assertEquals(full, data.getLayoutParams().height);
        assertEquals(full, data.getHeight());
        assertFalse(stored(0).isCollapsed());

        // A collapsed row's view, reused for a new expanded profile, shows its data again.
        row(0).findViewById(R.id.butCollapseExpand).performClick();
        idleFor(1000);
        add();
        idleFor(1000);
        // The new profile at row 0 must show full height, and the collapsed one, now at row 1,
        // must stay at 0.
        assertEquals(full, row(0).findViewById(R.id.profileData).getHeight());
        assertEquals(0, row(1).findViewById(R.id.profileData).getHeight());
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void dragReordersAndOrderIsKept() {
        launch();
        openProfiles();
        add();
        add();
        add();
        rename(0, "A");
        rename(1, "B");
        // Names A, B and C now sit at positions 0, 1 and 2.
        rename(2, "C");
        RecyclerView rv = list();
        View block = row(0).findViewById(R.id.coordinateCorrection);
        int[] rvAt = new int[2], at = new int[2];
        rv.getLocationInWindow(rvAt);
        block.getLocationInWindow(at);
        // Touch events go to the RecyclerView, so the centre of the coordinates block is converted
        // to coordinates relative to the list.
        float x = at[0] - rvAt[0] + block.getWidth() / 2f, y = at[1] - rvAt[1] + block.getHeight() / 2f;
        // The row height sets the move steps: four steps of 0.6 rows, ending 2.4 rows below the
        // press.
        int h = row(0).getHeight();
        long t = SystemClock.uptimeMillis();
        // Press and hold on the row's coordinates block: its long click asks for the drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for 1000 ms exceeds the long-press timeout, so the block's long click
        // fires and the drag starts.
        idleFor(1000);
        for (int step = 1; step <= 4; step++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * 0.6f * h, 0));
            idleFor(50);
        }
        // Release at 2.4 rows down carries A past B and C; after reopen the saved order must be B,
        // C, A.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 2.4f * h, 0));
        idleFor(1000);
        reopen();
        assertEquals("B", text(0, R.id.name));
        assertEquals("C", text(1, R.id.name));
        assertEquals("A", text(2, R.id.name));
    }

    /**
     * In the dialog opened from row 0's block: a bad entry shows the toast and keeps the dialog,
     * then the good entry with the switch turned on is applied and closes it.
     */
    private void edit(int block, String tag, int field, int sw, int apply, String bad, int toast, String good) {
        View d = openEdit(block, tag);
        set(d, field, bad);
        d.findViewById(apply).performClick();
        idle();
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(tag));
        set(d, field, good);
        // The switch is clicked once, turning on the correction that a new profile has off, so
        // callers assert it enabled afterwards.
        d.findViewById(sw).performClick();
        d.findViewById(apply).performClick();
        idle();
        assertNull(dialog(tag));
    }

    @Test
    public void coordinatesDialogEditsProfile() {
        launch();
        openProfiles();
        add();
        View d = openEdit(R.id.coordinateCorrection, "DialogEditCoordinates");
        set(d, R.id.textX, "25");
        set(d, R.id.textY, "1001");
        d.findViewById(R.id.butApplyCoordCorrection).performClick();
        idle();
        assertEquals(a.getString(R.string.error_coordinates_offset_value_toast_message), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog("DialogEditCoordinates"));
        set(d, R.id.textY, "10");
        ((Spinner) d.findViewById(R.id.offsetX)).setSelection(1);
        // This switch turns position correction on, checked below through
        // isPositionCorrectionEnabled.
        d.findViewById(R.id.butCorGPS).performClick();
        d.findViewById(R.id.butApplyCoordCorrection).performClick();
        idle();
        assertNull(dialog("DialogEditCoordinates"));
        assertEquals(a.getString(R.string.layout_fragment_main_coordinates_x_left), text(0, R.id.offsetX));
        assertEquals("25", text(0, R.id.coordX));
        assertEquals("10", text(0, R.id.coordY));
        SCInfo p = stored(0);
        assertEquals("-25", p.getPositionCorrectionX());
        assertEquals("10", p.getPositionCorrectionY());
        assertTrue(p.isPositionCorrectionEnabled());
        // Opened again, the stored "-25" shows as 25 with the left entry.
        d = openEdit(R.id.coordinateCorrection, "DialogEditCoordinates");
        assertEquals("25", ((EditText) d.findViewById(R.id.textX)).getText().toString());
        assertEquals(1, ((Spinner) d.findViewById(R.id.offsetX)).getSelectedItemPosition());
    }

    @Test
    public void turnDialogEditsProfile() {
        launch();
        openProfiles();
        add();
        // 360 is rejected with the turn toast, and 90 is accepted.
        edit(R.id.turnCorrection, "DialogEditTurn", R.id.textTurn, R.id.butCorTurn, R.id.butApplyTurn,
                "360", R.string.error_turn_value_toast_message, "90");
        assertEquals("90", text(0, R.id.turnValue));
        assertEquals("90", stored(0).getRotationCorrectionValue());
        assertTrue(stored(0).isRotationCorrectionEnabled());

        // Without a profile to edit, apply leaves the dialog open and changes nothing.
        new DialogEditTurn().show(a.getSupportFragmentManager(), "DialogEditTurn");
        idle();
        dialog("DialogEditTurn").findViewById(R.id.butApplyTurn).performClick();
        idle();
        assertNotNull(dialog("DialogEditTurn"));
        assertEquals("90", stored(0).getRotationCorrectionValue());
    }

    @Test
    public void depthDialogEditsProfile() {
        launch();
        openProfiles();
        add();
        // 5.5 is rejected with the depth toast, and -50 is accepted; applying sets both the
        // depth-correction flag and the depth flag.
        edit(R.id.depthCorrection, "DialogEditDepth", R.id.textDepth, R.id.butCorDepth, R.id.butApplyDepth,
                "5.5", R.string.error_depth_toast_message, "-50");
        assertEquals("-50", text(0, R.id.depthValue));
        assertEquals("-50", stored(0).getDepthCorrectionValue());
        assertTrue(stored(0).isDepthCorrectionEnabled() && stored(0).isDepthEnabled());

        View d = openEdit(R.id.depthCorrection, "DialogEditDepth");
        // The field accepts signed integers only, matching the rejection of 5.5.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
                ((EditText) d.findViewById(R.id.textDepth)).getInputType());
        CorrectionsTest.assertCancelStopsRepeat(d, R.id.decrease, R.id.textDepth);
    }

    @Test
    public void magneticDialogEditsProfile() {
        launch();
        openProfiles();
        add();
        // 2 is rejected with the magnetic toast, and 12 is accepted.
        edit(R.id.magneticCorrection, "DialogEditMagnetic", R.id.textMagnetic, R.id.butCorMagnetic, R.id.butApplyMagnetic,
                "2", R.string.error_magnetic_value_toast_message, "12");
        assertEquals("12", text(0, R.id.magneticValue));
        assertEquals("12", stored(0).getMagneticCorrectionValue());
        assertTrue(stored(0).isMagneticCorrectionEnabled());
        // Opened again, the label states the stored switch.
        View d = openEdit(R.id.magneticCorrection, "DialogEditMagnetic");
        assertEquals(a.getString(R.string.layout_fragment_turn_angle_corr_switch_on),
                ((TextView) d.findViewById(R.id.textOnOff)).getText().toString());
    }

    @Test
    public void deleteAsksFirst() {
        launch();
        openProfiles();
        add();
        add();
        String gone = guid(0), kept = guid(1);
        // Delete only asks, through DialogDeleteProfile; after cancel, both profiles remain
        // stored.
        menu(0, R.id.deleteProfileMenu);
        dialog("DialogDeleteProfile").findViewById(R.id.butCancel).performClick();
        idle();
        assertNull(dialog("DialogDeleteProfile"));
        assertEquals(2, list().getAdapter().getItemCount());
        assertNotNull(a.getProfile(gone));
        menu(0, R.id.deleteProfileMenu);
        dialog("DialogDeleteProfile").findViewById(R.id.butOk).performClick();
        idle();
        assertNull(dialog("DialogDeleteProfile"));
        assertEquals(1, list().getAdapter().getItemCount());
        assertNull(a.getProfile(gone));
        assertEquals(1, a.getProfilesGUIDs().getSize());
        assertEquals(kept, guid(0));
        // The remaining profile is renumbered to position 0.
        assertEquals(0, a.getProfilesGUIDs().getAtPosition(0).getPosition());
    }

    @Test
    public void loadCopiesDeviceCorrections() {
        // The device values are set before launch, so that connecting reads them and load can copy
        // them into row 0.
        compass.setPositionCorrection(true, -30, 40);
        compass.setHeadingCorrection(true, 45);
        compass.setWaterDepth(true);
        compass.setDepthCorrection(true, -20);
        compass.setSpeedCorrection(true, 15);
        launch();
        Host.connect(a);
        openProfiles();
        add();
        menu(0, R.id.loadProfileMenu);
        assertEquals(a.getString(R.string.layout_fragment_main_coordinates_x_left), text(0, R.id.offsetX));
        assertEquals("30", text(0, R.id.coordX));
        assertEquals("40", text(0, R.id.coordY));
        assertEquals("45", text(0, R.id.turnValue));
        assertEquals("-20", text(0, R.id.depthValue));
        // The device speed value 15 fills the profile's magnetic value, and X -30 is shown as 30
        // with the left label.
        assertEquals("15", text(0, R.id.magneticValue));
        SCInfo p = stored(0);
        assertEquals("-30", p.getPositionCorrectionX());
        assertEquals("40", p.getPositionCorrectionY());
        assertEquals("45", p.getRotationCorrectionValue());
        assertEquals("-20", p.getDepthCorrectionValue());
        assertEquals("15", p.getMagneticCorrectionValue());
        assertTrue(p.isPositionCorrectionEnabled() && p.isRotationCorrectionEnabled()
                && p.isDepthCorrectionEnabled() && p.isDepthEnabled() && p.isMagneticCorrectionEnabled());
    }

    @Test
    public void applySendsProfileThroughCommandQueue() {
        // Non-default device values let the test see a new profile's defaults overwrite them.
        compass.setPositionCorrection(true, 5, -7);
        compass.setHeadingCorrection(true, 120);
        compass.setDepthCorrection(true, 30);
        compass.setSpeedCorrection(true, 20);
        launch();
        openProfiles();
        add();
        menu(0, R.id.applyProfileMenu);
        // Without a link, apply only shows the not-connected toast and opens no queue dialog.
        assertEquals(a.getString(R.string.layout_fragment_terminal_status_text_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("DialogCommandQueue"));
        // Back leaves the profiles screen; after connecting, it is opened again.
        a.onBackPressed();
        Host.connect(a);
        openProfiles();
        menu(0, R.id.applyProfileMenu);
        View d = dialog("DialogCommandQueue");
        TextView title = d.findViewById(R.id.title);
        assertEquals(a.getString(R.string.layout_dialog_command_queue_title1), title.getText().toString());
        // OK starts sending: the alert toast appears, the dialog stays, and the title turns to
        // title2 once the queue is done.
        d.findViewById(R.id.butOk).performClick();
        idle();
        assertEquals(a.getString(R.string.layout_dialog_command_queue_alert), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog("DialogCommandQueue"));
        Host.waitFor(() -> title.getText().toString().equals(a.getString(R.string.layout_dialog_command_queue_title2)));
        // A new profile: everything off, values 0 and speed 6.
        assertFalse(compass.isPositionCorrection() || compass.isHeadingCorrection() || compass.isWaterDepth()
                || compass.isDepthCorrection() || compass.isSpeedCorrection());
        assertEquals(0, compass.getPositionX());
        assertEquals(0, compass.getPositionY());
        assertEquals(0, compass.getHeadingValue());
        assertEquals(0, compass.getDepthValue());
        assertEquals(6, compass.getSpeedValue());
        // A second OK after sending closes the dialog.
        d.findViewById(R.id.butOk).performClick();
        idle();
        assertNull(dialog("DialogCommandQueue"));

        // Re-created while sending, the restored dialog sends the queue again and finishes it.
        int before = compass.getCommands().size();
        menu(0, R.id.applyProfileMenu);
        // Waits until at least two commands of the new send have arrived, so that the recreate
        // happens mid-queue.
        Host.waitFor(() -> compass.getCommands().size() >= before + 2);
        controller.recreate();
        a = controller.get();
        Host.waitFor(() -> dialog("DialogCommandQueue") != null && ((TextView) dialog("DialogCommandQueue").findViewById(R.id.title))
                .getText().toString().equals(a.getString(R.string.layout_dialog_command_queue_title2)));
        CorrectionsTest.settle(1500);
        List<String> sent = compass.getCommands().subList(before, compass.getCommands().size());
        // Among all commands sent since before, speed correction off must appear exactly once
        // across the original and the restored dialog.
        assertEquals(sent.toString(), 1, Collections.frequency(sent, "speed correction off"));
    }
}
