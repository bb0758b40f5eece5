/*
 * Drives MainActivity under Robolectric the way a user moves through it: bottom rows, the settings
 * rows, back and the up arrow, the exit dialog, general settings, about and help. Each check reads
 * which fragment sits in the fragment container and what the toolbar shows. Every click goes
 * through tap or tapOnScreen, which drain the main looper afterwards so that fragment transactions
 * and posted work have run before the next assertion. Tests that need a link get a compass from
 * Host.prepare into the compass field, and tearDown stops it.
 */
package com.solrerex.siriuscompassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Navigation, settings, general settings, about and help, as a user goes through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Set only by the tests that link to a compass; the other tests leave it null.
     */
    private StandInCompass compass;

    @After
    public void tearDown() {
        // Tests without a device never set compass, so stop is called only when one was prepared.
        if (compass != null) {
            compass.stop();
        }
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume, so its views and first
        // screen exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs every task queued on the main looper, so click handlers, fragment commits and
        // posted work have finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity a) {
        // The container holds the current screen, so this returns whichever fragment was last
        // placed there.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    static String text(MainActivity a, int id) {
        // Casts the view, so id must name a TextView in the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the activity (the bottom rows), then idles. */
    static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Clicks a view inside the current screen, then idles. */
    static void tapOnScreen(MainActivity a, int id) {
        // Searches only inside the current screen's view, because ids such as R.id.help exist both
        // in the bottom rows and on the settings screen; requireView throws if the screen has no
        // view.
        screen(a).requireView().findViewById(id).performClick();
        idle();
    }

    private static void home(MainActivity a) {
        // Feeds onOptionsItemSelected the id that the up arrow reports, so the up-arrow path runs
        // without a real toolbar click.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    @Test
    public void startsOnMainAndBottomRowsOpenScreens() {
        MainActivity a = launch();
        idle();
        assertNotNull(a.findViewById(R.id.toolbar));
        assertTrue(screen(a) instanceof MainFragment);
        assertEquals(a.getString(R.string.app_title_name), text(a, R.id.toolbar_title));
        // No compass was prepared in this test, so the subtitle must read not connected.
        assertEquals(a.getString(R.string.layout_fragment_terminal_status_text_not_connected), text(a, R.id.toolbar_subtitle));

        tap(a, R.id.connection);
        assertTrue(screen(a) instanceof ConnectionFragment);
        assertEquals(a.getString(R.string.layout_fragment_connection_text_title), text(a, R.id.toolbar_title));
        tap(a, R.id.help);
        assertTrue(screen(a) instanceof HelpFragment);
        assertEquals(a.getString(R.string.layout_fragment_help_title), text(a, R.id.toolbar_title));
        tap(a, R.id.settingsPage);
        assertTrue(screen(a) instanceof SettingsFragment);
        assertEquals(a.getString(R.string.layout_fragment_settings_title), text(a, R.id.toolbar_title));
        tap(a, R.id.mainPage);
        assertTrue(screen(a) instanceof MainFragment);
    }

    @Test
    public void settingsRowsOpenScreensAndBackReturns() {
        MainActivity a = launch();
        idle();
        tap(a, R.id.settingsPage);
        // Each row pairs a settings-screen view id with the fragment class it must open; R.id.help
        // here is the settings row, reached through tapOnScreen, not the bottom row.
        Object[][] rows = {{R.id.generalSettings, GeneralSettingsFragment.class},
                {R.id.aboutProgram, AboutProgramFragment.class}, {R.id.help, HelpFragment.class}};
        for (Object[] row : rows) {
            tapOnScreen(a, (Integer) row[0]);
            assertEquals(row[1], screen(a).getClass());
            // Back must return to settings each time, so that the next row is tapped on the
            // settings screen again.
            a.onBackPressed();
            idle();
            assertTrue(screen(a) instanceof SettingsFragment);
        }

        tapOnScreen(a, R.id.share);
        // Share starts a chooser whose EXTRA_INTENT carries the plain-text ACTION_SEND intent;
        // Robolectric records it instead of launching anything.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        // Help opened from main goes back to main.
        tap(a, R.id.mainPage);
        // Help opened from the bottom row while main is showing; back must then return to main,
        // not to settings.
        tap(a, R.id.help);
        a.onBackPressed();
        idle();
        assertTrue(screen(a) instanceof MainFragment);
    }

    @Test
    public void backOnMainAsksToExitAndUpArrowUsesBack() {
        MainActivity a = launch();
        idle();
        tap(a, R.id.settingsPage);
        // The up arrow on settings acts as back and returns to main.
        home(a);
        assertTrue(screen(a) instanceof MainFragment);

        // Back on main does not finish; it shows the dialog tagged DialogExit.
        a.onBackPressed();
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogExit");
        dialog.requireDialog().findViewById(R.id.butCancel).performClick();
        idle();
        // Cancel removes the dialog and leaves the activity running.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("DialogExit"));
        assertFalse(a.isFinishing());

        // On main the up arrow also shows the exit dialog, and OK there finishes the activity.
        home(a);
        dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DialogExit");
        dialog.requireDialog().findViewById(R.id.butOk).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    /**
     * Works from any screen: the bottom settings row first, then the general-settings row inside
     * it.
     */
    private static void openGeneralSettings(MainActivity a) {
        tap(a, R.id.settingsPage);
        tapOnScreen(a, R.id.generalSettings);
        assertTrue(screen(a) instanceof GeneralSettingsFragment);
    }

    @Test
    public void generalSettingsSwitchesSavedAndAutoConnectOnNextStart() {
        compass = Host.prepare("7.9");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        // Links before the switches are turned on, so the second launch has an address to reach;
        // it must end up at Host.ADDRESS without a manual connect.
        Host.connect(a);
        openGeneralSettings(a);
        tapOnScreen(a, R.id.butDepthWarning);
        tapOnScreen(a, R.id.butAutoConnect);
        assertTrue(a.getDepthWarning());
        assertTrue(a.getAutoConnect());
        a.finish();
        // The first activity is fully destroyed, so the second launch can only learn the switches
        // from what was saved.
        first.pause().stop().destroy();
        idle();

        MainActivity b = launch();
        // Reconnection on start happens asynchronously, so the test waits until both the flag and
        // the address match.
        Host.waitFor(() -> b.mIsConnected && Host.ADDRESS.equals(b.getSCDeviceAddress()));
        assertTrue(compass.isLinked());
        openGeneralSettings(b);
        assertTrue(((SwitchCompat) screen(b).requireView().findViewById(R.id.butDepthWarning)).isChecked());
        assertTrue(((SwitchCompat) screen(b).requireView().findViewById(R.id.butAutoConnect)).isChecked());
    }

    @Test
    public void openTerminalOnlyWhenConnected() {
        compass = Host.prepare("7.9");
        MainActivity a = launch();
        openGeneralSettings(a);
        tapOnScreen(a, R.id.openTerminal);
        // Without a link the tap stays on general settings and shows the not-connected toast
        // instead.
        assertTrue(screen(a) instanceof GeneralSettingsFragment);
        assertEquals(a.getString(R.string.layout_fragment_terminal_status_text_not_connected), ShadowToast.getTextOfLatestToast());

        Host.connect(a);
        // After connecting, general settings is opened again and the same tap must now open the
        // terminal.
        openGeneralSettings(a);
        tapOnScreen(a, R.id.openTerminal);
        assertTrue(screen(a) instanceof VisibleTerminalFragment);
    }

    @Test
    public void languageSwitchRecreatesInEnglishAndKeepsLink() {
        compass = Host.prepare("7.9");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        Host.connect(a);
        openGeneralSettings(a);
        ((Spinner) screen(a).requireView().findViewById(R.id.languageSpinner)).setSelection(1);
        // Picking language index 1 recreates the activity; the controller then returns a new
        // instance, and waiting for that proves the recreate happened.
        Host.waitFor(() -> controller.get() != a);

        MainActivity b = controller.get();
        idle();
        assertTrue(screen(b) instanceof GeneralSettingsFragment);
        // The restored screen must be general settings, with its title now in English, and the
        // link must survive the recreate.
        assertEquals("General settings", text(b, R.id.toolbar_title));
        assertTrue(b.mIsConnected);
        assertTrue(compass.isLinked());
    }

    @Test
    public void aboutShowsVersionName() {
        MainActivity a = launch();
        idle();
        tap(a, R.id.settingsPage);
        tapOnScreen(a, R.id.aboutProgram);
        // The about screen must show the version name of the test build, 1.0.
        assertEquals("1.0", ((TextView) screen(a).requireView().findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void helpLinksOpenTheirUrls() {
        MainActivity a = launch();
        idle();
        tap(a, R.id.help);
        // Each entry gives a label, used as the assertion message, and the address its row must
        // open, in the same order as ids.
        String[][] links = {{"manual", "https://www.compass-vendor.example/#support"},
                {"telegram", "https://t.me/+INVITE_PLACEHOLDER"}, {"order", "https://www.compass-vendor.example/#order"}};
        int[] ids = {R.id.manual, R.id.telegram, R.id.order};
        for (int i = 0; i < ids.length; i++) {
            tapOnScreen(a, ids[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own tap.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(links[i][0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i][0], links[i][1], intent.getDataString());
        }
    }
}
