/*
 * An ArrayAdapter that shows each BluetoothDevice in the given list as a row containing its name
 * and address. On Android 12 (API S) and later, reading these needs the BLUETOOTH_CONNECT runtime
 * permission. Without it, both fields show a "no permission" string instead.
 */
package com.solrerex.siriuscompassmanager;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

// Class ListDeviceAdapter
public class ListDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

    private final LayoutInflater inflater;
    private final int layout;
    private final ArrayList<BluetoothDevice> devices;

    public ListDeviceAdapter(Context context, int resource, ArrayList<BluetoothDevice> devices) {
        super(context, resource, devices);
        // This keeps the same list that was passed to the superclass, so the devices.get(position)
        // lookup in getView uses the adapter's own data.
        this.devices = devices;
        this.layout = resource;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is never reused.
        View view=inflater.inflate(this.layout, parent, false);

        TextView nameView = view.findViewById(R.id.name);
        TextView addressView = view.findViewById(R.id.address);

        BluetoothDevice device = devices.get(position);

        // Devices below API S do not check the runtime permission here, so the name and address
        // are read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                nameView.setText(getContext().getString(R.string.no_permission_nearby));
                addressView.setText(getContext().getString(R.string.no_permission_nearby));
            } else {
                nameView.setText(device.getName());
                addressView.setText(device.getAddress());
            }
        } else {
            nameView.setText(device.getName());
            addressView.setText(device.getAddress());
        }

        return view;
    }
}
