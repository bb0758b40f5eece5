/*
 * Header panel shown at the top of the main screen with the device's model, software version and
 * address, all read from MainActivity. onCreateView inflates the single title layout, binds the
 * value views and calls setData. Without an activity it returns null and nothing is shown.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class MainFragmentTitleView extends Fragment {
    TextView mModelValue;
    TextView mSoftwareVersionValue;
    TextView mDeviceAddressValue;
    TextView mDepthValue;
    TextView mHeadingValue;
    TextView mVoltageValue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        FrameLayout root = null;

        if (activity != null) {
            String layoutVersion = helperProc.getLayoutVersion(activity.getSCSoftwareVersion());

            // Every software version currently uses the same title layout
            switch (layoutVersion) {
                default:
                    root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_title_8_2, container, false);
                    break;
            }

            if (root == null) return null;

            mModelValue = root.findViewById(R.id.modelValue);
            mSoftwareVersionValue = root.findViewById(R.id.softwareVersionValue);
            mDeviceAddressValue = root.findViewById(R.id.deviceAddressValue);
            mHeadingValue = root.findViewById(R.id.headingValue);
            mDepthValue = root.findViewById(R.id.depthValue);
            mVoltageValue = root.findViewById(R.id.voltageValue);

            setData();
        }

        return root;
    }

    /**
     * Fills only the model, software version and address; each setter can also be called alone and
     * skips when the activity or its view is absent.
     */
    public void setData() {
        setDataModel();
        setDataSoftwareVersion();
        setDataDeviceAddress();
    }

    public void setDataModel() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mModelValue == null) return;

        mModelValue.setText(activity.getSCModel());
    }

    public void setDataSoftwareVersion() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mSoftwareVersionValue == null) return;

        mSoftwareVersionValue.setText(activity.getSCSoftwareVersion());
    }

    public void setDataDeviceAddress() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mDeviceAddressValue == null) return;

        mDeviceAddressValue.setText(activity.getSCDeviceAddress());
    }
}
