package com.solrerex.siriuscompassmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The host's part, which Robolectric does not do by itself: the Bluetooth adapter on, the app's
 * runtime permissions granted (as a user tapping Allow), the stand-in compass paired and started,
 * and the real SerialService registered for binding.
 */
final class Host {
    static final String ADDRESS = "00:11:22:33:44:55";

    private Host() {
    }

    static StandInCompass prepare(String softwareVersion) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInCompass compass = new StandInCompass("SC-3", "7.9", "SN-0042", softwareVersion, ADDRESS).pair().start();
        SerialService service = Robolectric.setupService(SerialService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, SerialService.class), service.onBind(null));
        return compass;
    }

    /**
     * Runs the main looper until the condition holds, giving the stand-in's thread time to answer.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Connects the activity to the stand-in as the connection screen does and waits until the
     * info block has been read.
     */
    static void connect(MainActivity activity) {
        activity.connectDevice(ADDRESS);
        waitFor(() -> activity.mIsConnected && !Constants.NOT_AVAILABLE.equals(activity.getSCDeviceAddress()));
    }
}
