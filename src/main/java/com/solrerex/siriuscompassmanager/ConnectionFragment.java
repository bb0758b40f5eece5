/*
 * Lists Bluetooth devices to connect to, in two lists: devices already paired, fetched from
 * MainActivity, and devices found by a scan the activity runs. Each list is an ArrayList shown
 * through a ListDeviceAdapter, so the list is changed first and its adapter notified afterwards.
 * Tapping an entry in either list passes that device's address to MainActivity.connectDevice.
 * foundDevice adds scan results whose address is not yet listed, and refreshAddDeviceStatus spins
 * or hides an icon according to the activity's mIsScanRunning flag.
 */
package com.solrerex.siriuscompassmanager;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Set;

public class ConnectionFragment extends Fragment {
    protected ListDeviceAdapter devicesPairedListAdapter;
    protected ListDeviceAdapter devicesScanedListAdapter;

    MainActivity mMainActivity = null;
    ImageView mRotateIcon;
    TextView mTextTitle2;
    Animation mRotation;

    /**
     * Backing lists for the two adapters. They are final, so each adapter keeps the same list
     * instance, which fillDevices clears and refills in place.
     */
    private final ArrayList<BluetoothDevice> listItemsPaired = new ArrayList<>();
    private final ArrayList<BluetoothDevice> listItemsScaned = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainActivity = (MainActivity) getActivity();
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_connection, container, false);

        if (layout != null) {
            mTextTitle2 = layout.findViewById(R.id.title2);
            mRotateIcon = layout.findViewById(R.id.anim_icon);
            mRotation = AnimationUtils.loadAnimation(mMainActivity, R.anim.rotate_icon);

            ListView lvPairedDevices = layout.findViewById(R.id.lvPairedDevices);
            if (lvPairedDevices != null) {
                // The adapter is stored in its field in the same expression that sets it, so
                // fillDevices and foundDevice can notify it later.
                lvPairedDevices.setAdapter(devicesPairedListAdapter = new ListDeviceAdapter(getContext(), R.layout.list_device_item, listItemsPaired));
                lvPairedDevices.setOnItemClickListener((parent, view, position, id) -> {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) parent.getItemAtPosition(position);
                    mMainActivity.connectDevice(bluetoothDevice.getAddress());
                });
            }

            ListView lvScanedDevices = layout.findViewById(R.id.lvScanedDevices);
            lvScanedDevices.setAdapter(devicesScanedListAdapter = new ListDeviceAdapter(getContext(), R.layout.list_device_item, listItemsScaned));
            if (mMainActivity != null) {
                mMainActivity.backButtonShow(true);
                mMainActivity.setTitleText(getResources().getString(R.string.layout_fragment_connection_text_title));
                mMainActivity.setSubtitleText("");
                mMainActivity.setLogo(null);
                lvScanedDevices.setOnItemClickListener((parent, view, position, id) -> {
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) parent.getItemAtPosition(position);
                    mMainActivity.connectDevice(bluetoothDevice.getAddress());
                });
                // Runs only after both adapters have been created, since fillDevices notifies both
                // of them.
                fillDevices();
            }
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        mRotateIcon.clearAnimation();
        super.onDestroy();
    }

    public void fillDevices() {
        if (mMainActivity != null) {
            // The paired list is rebuilt from scratch on each call; a null set from the activity
            // leaves it empty.
            listItemsPaired.clear();
            Set<BluetoothDevice> pairedDevices = mMainActivity.startListPairedDevices();
            if (pairedDevices != null)
                listItemsPaired.addAll(pairedDevices);

            devicesPairedListAdapter.notifyDataSetChanged();

            // Scan results are cleared and the view refreshed before the new scan starts, so
            // devices from an earlier scan disappear and foundDevice compares against an empty
            // list.
            listItemsScaned.clear();
            devicesScanedListAdapter.notifyDataSetChanged();
            mMainActivity.startScanDevices();
        }
    }

    public void refreshAddDeviceStatus() {
        if (mMainActivity != null) {
            if (mMainActivity.mIsScanRunning) {
                mRotateIcon.setVisibility(View.VISIBLE);
                // The rotation is the rotate_icon animation loaded in onCreateView, restarted on
                // each refresh while scanning.
                mRotateIcon.startAnimation(mRotation);
            } else {
                mRotateIcon.clearAnimation();
                mRotateIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void foundDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            if (isNewDevice(bluetoothDevice) == true) {
                listItemsScaned.add(bluetoothDevice);
                devicesScanedListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Compares address strings rather than object identity, so the same device reported twice as
     * separate objects counts as already known. Returns true when the scanned list is empty.
     */
    public boolean isNewDevice(BluetoothDevice bluetoothDevice) {
        boolean rc = true;

        for (int i = 0; i < listItemsScaned.size(); i++) {
            if (listItemsScaned.get(i).getAddress().equals(bluetoothDevice.getAddress())) {
                rc = false;
            }
        }
        return rc;
    }
}
