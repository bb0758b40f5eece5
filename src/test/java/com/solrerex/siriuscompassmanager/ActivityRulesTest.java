/*
 * Runs MainActivity under Robolectric and checks which screen back returns to and how the
 * permission chain behaves. Each test first sets the shadow state (granted permissions and adapter
 * on or off), then launches a fresh activity and reads the result from the current screen, the
 * toolbar subtitle, the latest toast or the shadow's recorded permission and activity requests.
 * The permission tests expect one permission per request, with its own request code, and a denial
 * message on the subtitle.
 */
package com.solrerex.siriuscompassmanager;

import static com.solrerex.siriuscompassmanager.NavigationTest.idle;
import static com.solrerex.siriuscompassmanager.NavigationTest.screen;
import static com.solrerex.siriuscompassmanager.NavigationTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity's rules: which screen back returns to, and the permission chain.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRulesTest {

    /**
     * setup() drives the activity through creation up to resumed and visible before idle() is
     * called.
     */
    private static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Grants go to the application's shadow, so calling this before launch() makes the permissions
     * already count when the activity starts.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void adapter(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * The flag set below only gates opening; nothing is connected during this test.
     */
    @Test
    public void backReturnsToTheFramesParent() {
        MainActivity a = launch();
        // The screens that need a link only check this flag before opening.
        a.mIsConnected = true;
        // One screen per branch (settings, its sub-screens and help from main or settings are in
        // NavigationTest); help opened from any other screen goes back to main.
        Runnable[] opens = {a::openConnectionFragment, a::openTerminalFragment,
                () -> { a.openConnectionFragment(); a.openHelpFragment(); }};
        // Index i matches opens[i]: connection returns to main, terminal to settings, and help
        // opened from connection to main.
        Class<?>[] parents = {MainFragment.class, SettingsFragment.class, MainFragment.class};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            idle();
            // The opened screen's name becomes the assertion message, so a failure names the
            // branch that broke.
            String opened = screen(a).getClass().getSimpleName();
            a.backPressed();
            idle();
            assertEquals(opened, parents[i], screen(a).getClass());
        }

        // While mIsCalibrationProcess is true, back keeps the calibration screen and shows the
        // wait toast; once it is cleared, back goes to main.
        a.openCalibrationFragment();
        idle();
        a.mIsCalibrationProcess = true;
        a.backPressed();
        idle();
        assertTrue(screen(a) instanceof CalibrationFragment);
        assertEquals(a.getString(R.string.layout_fragment_calibr_alert_wait_finish), ShadowToast.getTextOfLatestToast());
        a.mIsCalibrationProcess = false;
        a.backPressed();
        idle();
        assertTrue(screen(a) instanceof MainFragment);
    }

    @Test
    public void permissionChainAsksOneAtATimeAndDenialSaysWhy() {
        adapter(true);
        MainActivity a = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The chain uses 101, 102 and 103 for fine location, coarse location and
        // BLUETOOTH_CONNECT.
        assertEquals(101, request.requestCode);

        // Allow moves on to the next permission.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand, because the shadow only records the request.
        a.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(102, request.requestCode);

        // Deny with the nearby permissions missing as well.
        a.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial while the nearby permissions are missing too gives the combined message, unlike
        // the nearby-only message in the next test.
        assertEquals(a.getString(R.string.no_permission_nearby_location), text(a, R.id.toolbar_subtitle));
        assertFalse(a.isPermissionGranted());
    }

    @Test
    public void permissionChainSkipsGrantedAndNamesMissingNearby() {
        adapter(true);
        // With both location permissions already granted, the first request made is
        // BLUETOOTH_CONNECT.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);
        assertEquals(103, request.requestCode);

        a.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.no_permission_nearby), text(a, R.id.toolbar_subtitle));
        assertFalse(a.isPermissionGranted());
    }

    @Test
    public void allGrantedWithAdapterOnIsGrantedOffAsksToEnable() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN);
        adapter(true);
        MainActivity on = launch();
        // With every permission granted and the adapter on, no request is recorded at all.
        assertNull(shadowOf(on).getLastRequestedPermission());
        assertTrue(on.isPermissionGranted());

        // The adapter is switched off before the second launch, so that activity reports not
        // granted and asks to enable Bluetooth through an activity started for a result.
        adapter(false);
        MainActivity off = launch();
        assertFalse(off.isPermissionGranted());
        assertEquals(off.getString(R.string.layout_fragment_connection_status_text_btoff), text(off, R.id.toolbar_subtitle));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());
    }
}
