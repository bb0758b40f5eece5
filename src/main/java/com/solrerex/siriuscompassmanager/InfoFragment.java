package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

// Class Info about device fragment
public class InfoFragment extends Fragment {
    // Model text view
    TextView mModelTV;
    // Version text view
    TextView mVersionTV;
    // Serial Number text view
    TextView mSerialNumberTV;
    // Software Version text view
    TextView mSoftwareVersionTV;
    // Device Address text view
    TextView mDeviceAddressTV;

    // Constructor
    public InfoFragment() {
        // Required empty public constructor
    }

    /**
     * Views are bound in onCreateView; until then the fields are null and every setter does
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get parent activity
        final MainActivity ma = (MainActivity)getActivity();

        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_info, container, false);

        if ((layout != null)&&(ma != null)) {
            ma.backButtonShow(true);
            // Set text title
            ma.setTitleText(getResources().getString(R.string.layout_fragment_info_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            // Find model text view
            mModelTV = layout.findViewById(R.id.infoModel);
            // Find version text view
            mVersionTV = layout.findViewById(R.id.infoVersion);
            // Find serial number text view
            mSerialNumberTV = layout.findViewById(R.id.infoSerNum);
            // Find software version text view
            mSoftwareVersionTV = layout.findViewById(R.id.infoSoftVersion);
            // Find device address text view
            mDeviceAddressTV = layout.findViewById(R.id.infoDevAddr);

            // Runs only after all five views are looked up; views missing from the layout are
            // skipped.
            setData();
        }

        return layout;
    }

    // Call set data functions
    public void setData() {
        // Public so the activity can refresh the values again after the device data changes. Each
        // setter reads from the activity on every call.
        setDataModel();
        setDataVersion();
        setDataSerialNumber();
        setDataSoftwareVersion();
        setDataDeviceAddress();
    }

    // Set model to model text view
    public void setDataModel() {
        // Before attach or after detach getActivity() is null and the view keeps its old text.
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null) {
            if (mModelTV != null) {
                mModelTV.setText(ma.getSCModel());
            }
        }
    }
    // Set version to version text view
    public void setDataVersion() {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null) {
            if (mVersionTV != null) {
                mVersionTV.setText(ma.getSCVersion());
            }
        }
    }
    // Set serial number to serial number text view
    public void setDataSerialNumber() {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null) {
            if (mSerialNumberTV != null) {
                mSerialNumberTV.setText(ma.getSCSerialNumber());
            }
        }
    }
    // Set software version to software version text view
    public void setDataSoftwareVersion() {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null) {
            if (mSoftwareVersionTV != null) {
                mSoftwareVersionTV.setText(ma.getSCSoftwareVersion());
            }
        }
    }
    // Set device address to device address text view
    public void setDataDeviceAddress() {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null) {
            if (mDeviceAddressTV != null) {
                mDeviceAddressTV.setText(ma.getSCDeviceAddress());
            }
        }
    }
}
