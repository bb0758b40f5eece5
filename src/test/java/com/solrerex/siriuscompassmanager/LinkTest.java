/*
 * Exercises the Bluetooth link end to end between MainActivity and a StandInCompass. Each test
 * calls launch, which prepares the compass with a chosen software version and builds the activity
 * without connecting. Tests then connect through the connection screen or Host.connect and check
 * screens, toolbar, dialogs, the service notification and the activity's cached device values.
 * broadcast hands discovery intents straight to the activity's registered receiver after checking
 * that it is registered.
 */
package com.solrerex.siriuscompassmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Bluetooth link through MainActivity and the stand-in compass: connection screen, reading the
 * info block, terminal, losing the link, the notification's Disconnect and the toolbar icon.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /**
     * Assigned in launch and stopped in tearDown, so every test must call launch first.
     */
    private StandInCompass compass;
    private MainActivity activity;

    private MainActivity launch(String softwareVersion) {
        compass = Host.prepare(softwareVersion);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Flushes work posted during startup before the test looks at views.
        idle();
        return activity;
    }

    @After
    public void tearDown() {
        compass.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Delivers a system broadcast to the activity's registered receiver as Android does, with the
     * registering activity (the outer context) as the receiver's context; Robolectric 4.18.1's
     * sendBroadcast passes the activity's ContextImpl instead.
     */
    private void broadcast(Intent intent) {
        // Checking the registration first makes the test fail if the activity never registered for
        // this action, even though onReceive is called directly.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).contains(activity.mBroadcastReceiver));
        activity.mBroadcastReceiver.onReceive(activity, intent);
        idle();
    }

    @Test
    public void connectionScreenListsScansAndConnects() {
        launch("7.9");
        click(R.id.connection);
        assertTrue(screen() instanceof ConnectionFragment);
        ListView paired = activity.findViewById(R.id.lvPairedDevices);
        ListView scanned = activity.findViewById(R.id.lvScanedDevices);
        View icon = activity.findViewById(R.id.anim_icon);
        // The only paired device is the compass that Host.prepare paired, at Host.ADDRESS.
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals(Host.ADDRESS, ((BluetoothDevice) paired.getAdapter().getItem(0)).getAddress());

        // Discovery start shows the scan animation icon; discovery finish hides it again.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(View.VISIBLE, icon.getVisibility());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // The same device is found twice but listed once.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        assertEquals(1, scanned.getAdapter().getCount());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.INVISIBLE, icon.getVisibility());

        // Clicking the paired entry connects; the wait needs both ends linked and the main screen
        // back.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        Host.waitFor(() -> activity.mIsConnected && compass.isLinked() && screen() instanceof MainFragment);
        assertEquals(activity.getString(R.string.layout_fragment_terminal_status_text_connected), text(R.id.toolbar_subtitle));
    }

    @Test
    public void infoBlockFillsMainTitleAndInfoAndPicksLayout() {
        launch("8.3");
        // Before connecting, the main screen uses fragment_main_5_2; once the info block reports
        // software 8.3 it switches to fragment_main_8_3.
        assertEquals(R.layout.fragment_main_5_2, screen().requireView().getSourceLayoutResId());
        Host.connect(activity);
        assertEquals(R.layout.fragment_main_8_3, screen().requireView().getSourceLayoutResId());
        assertEquals("SC-3", text(R.id.modelValue));
        assertEquals("8.3", text(R.id.softwareVersionValue));
        assertEquals(Host.ADDRESS, text(R.id.deviceAddressValue));

        click(R.id.info);
        assertTrue(screen() instanceof InfoFragment);
        assertEquals("SC-3", text(R.id.infoModel));
        // The info screen's version shows the compass's second constructor value, "7.9", which is
        // separate from the software version "8.3".
        assertEquals("7.9", text(R.id.infoVersion));
        assertEquals("SN-0042", text(R.id.infoSerNum));
        assertEquals("8.3", text(R.id.infoSoftVersion));
        assertEquals(Host.ADDRESS, text(R.id.infoDevAddr));
    }

    @Test
    public void terminalShowsTrafficInTwoColoursAndSends() {
        launch("7.9");
        Host.connect(activity);
        click(R.id.settingsPage);
        click(R.id.generalSettings);
        click(R.id.openTerminal);
        assertTrue(screen() instanceof VisibleTerminalFragment);
        TextView received = activity.findViewById(R.id.receive_text);
        TextView input = activity.findViewById(R.id.send_text);

        // The command is sent, its reply appears in the log and the input field is cleared.
        input.setText("speed value 42");
        click(R.id.send_btn);
        Host.waitFor(() -> received.getText().toString().contains("new speed value: 42\n"));
        assertTrue(compass.getCommands().contains("speed value 42"));
        assertEquals("", input.getText().toString());
        Spanned spans = (Spanned) received.getText();
        String all = spans.toString();
        // Sent and received text carry different colours; colourAt requires exactly one colour
        // span at each position.
        assertEquals(ContextCompat.getColor(activity, R.color.colorSendText), colourAt(spans, all.indexOf("speed value 42\n")));
        assertEquals(ContextCompat.getColor(activity, R.color.colorRecieveText), colourAt(spans, all.indexOf("new speed value: 42")));

        // The device changed behind the app's back; only a multi-command `*` takes its values in.
        compass.setHeadingCorrection(true, 77);
        input.setText("*");
        click(R.id.send_btn);
        Host.waitFor(() -> "77".equals(activity.getSCTurnValue()));
        assertTrue(activity.isSCTurnCorrectionEnabled());
        // The speed of 42 set earlier is still cached after the "*" read.
        assertEquals("42", activity.getSCMagneticValue());
    }

    private static int colourAt(Spanned spans, int index) {
        assertTrue(index >= 0);
        // Spans covering only the character at index.
        ForegroundColorSpan[] found = spans.getSpans(index, index + 1, ForegroundColorSpan.class);
        assertEquals(1, found.length);
        return found[0].getForegroundColor();
    }

    @Test
    public void lostLinkResetsValuesAndDialogOpensConnection() {
        launch("7.9");
        Host.connect(activity);
        // Losing the link sets the displayed and cached device values to "--" and shows the
        // disconnect dialog.
        compass.dropLink();
        Host.waitFor(() -> !activity.mIsConnected);
        assertEquals("--", text(R.id.modelValue));
        assertEquals("--", text(R.id.deviceAddressValue));
        assertEquals("--", text(R.id.turn));
        assertEquals("--", activity.getSCSoftwareVersion());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogDisconnected");
        assertNotNull(dialog);
        // The dialog's OK opens the connection screen.
        dialog.requireDialog().findViewById(R.id.butOk).performClick();
        idle();
        assertTrue(screen() instanceof ConnectionFragment);
    }

    @Test
    public void notificationDisconnectEndsTheLink() throws Exception {
        launch("7.9");
        Host.connect(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground service's notification carries the actions; the first one's PendingIntent
        // disconnects.
        Notification notification = shadowOf(manager).getNotification(Constants.NOTIFY_MANAGER_START_FOREGROUND_SERVICE);
        assertNotNull(notification);
        notification.actions[0].actionIntent.send();
        // Both the activity and the compass must report the link ended.
        Host.waitFor(() -> !activity.mIsConnected && !compass.isLinked());
        assertEquals("--", activity.getSCModel());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogDisconnected"));
    }

    @Test
    public void toolbarIconFollowsLinkAndOpensConnection() {
        launch("7.9");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu item's icon sits inside its action view, under R.id.image.
        ImageView menuIcon = toolbar.getMenu().findItem(R.id.menu_connection).getActionView().findViewById(R.id.image);
        ImageView rowIcon = activity.findViewById(R.id.connect_icon);
        Host.connect(activity);
        // The toolbar icon and the main-screen row icon both show the disconnect drawable while
        // connected and the connect drawable after the link drops.
        assertIcon(R.drawable.disconnect, menuIcon, rowIcon);
        compass.dropLink();
        Host.waitFor(() -> !activity.mIsConnected);
        assertIcon(R.drawable.connect, menuIcon, rowIcon);
        // Clicking the action view opens the connection screen.
        toolbar.getMenu().findItem(R.id.menu_connection).getActionView().performClick();
        idle();
        assertTrue(screen() instanceof ConnectionFragment);
    }

    private static void assertIcon(int drawable, ImageView... views) {
        for (ImageView view : views) {
            // The shadow records which resource each drawable was loaded from, so icons are
            // compared by resource id.
            assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }
}
