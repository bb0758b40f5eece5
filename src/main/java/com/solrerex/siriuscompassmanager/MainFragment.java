/*
 * Main dashboard: chooses a layout matching the connected device's software version and shows the
 * coordinate, turn, depth and magnetic corrections with their on/off switches. It also links to
 * each editing screen and to calibration, info, reset and presets. All state lives in
 * MainActivity: row clicks call its open* methods, switch clicks call its enable* methods, and the
 * setData* methods read its getters back into the views. After the views are filled, the device
 * header is placed by committing a MainFragmentTitleView into the fragment_main_view_title
 * container. Layouts differ in which views they contain, so every lookup may yield null and each
 * use is guarded.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {
    /**
     * Switches mirror the activity's enable flags; they are set through setChecked, which does not
     * fire their click listeners, so refreshing the screen sends no enable command back.
     */
    private SwitchCompat mCoordinateCorrectionEnabled;
    private SwitchCompat mTurnCorrectionEnabled;
    private SwitchCompat mDepthCorrectionEnabled;
    private SwitchCompat mMagneticCorrectionEnabled;
    private TextView mCoordinateX;
    private TextView mCoordinateY;
    private TextView mDepthValue;
    private TextView mOffsetX;
    private TextView mOffsetY;
    private TextView mTurnValue;
    private TextView mMagneticValue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        FrameLayout root = null;

        // Unlike the magnetic screen, a missing activity yields no view at all, since the layout
        // choice needs the device version.
        if (activity == null) return null;

        // helperProc maps the full version string to a layout key; only five keys have layouts
        // here, so any other key leaves root null and the fragment shows nothing.
        String layoutVersion = helperProc.getLayoutVersion(activity.getSCSoftwareVersion());

        // Layout is picked by the device software version
        switch (layoutVersion) {
            case "5.2":
                root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_5_2, container, false);
                break;
            case "7.4":
                root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_7_4, container, false);
                break;
            case "7.9":
                root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_7_9, container, false);
                break;
            case "8.2":
                root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_8_2, container, false);
                break;
            case "8.3":
                root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_main_8_3, container, false);
                break;
            default:
                root = null;
                break;
        }
        if (root == null) return null;

        // Main screen toolbar: no back button, the app title, the connection status as subtitle
        // and the logo, replacing whatever the previous screen set.
        activity.backButtonShow(false);
        activity.setTitleText(getResources().getString(R.string.app_title_name));
        if (activity.mIsConnected) {
            activity.setSubtitleText(getResources().getString(R.string.layout_fragment_terminal_status_text_connected));
        } else {
            activity.setSubtitleText(getResources().getString(R.string.layout_fragment_terminal_status_text_not_connected));
        }
        activity.setLogo(AppCompatResources.getDrawable(activity, R.drawable.logo));

        mCoordinateX = root.findViewById(R.id.coordX);
        mCoordinateY = root.findViewById(R.id.coordY);
        mOffsetX = root.findViewById(R.id.offsetX);
        mOffsetY = root.findViewById(R.id.offsetY);
        mCoordinateCorrectionEnabled = root.findViewById(R.id.switchCoordinateCorrectionEnabled);
        mTurnCorrectionEnabled = root.findViewById(R.id.switchTurnCorrectionEnabled);
        mTurnValue = root.findViewById(R.id.turn);
        mDepthCorrectionEnabled = root.findViewById(R.id.switchDepthCorrectionEnabled);
        mDepthValue = root.findViewById(R.id.depthValue);
        mMagneticCorrectionEnabled = root.findViewById(R.id.switchMagneticCorrectionEnabled);
        mMagneticValue = root.findViewById(R.id.magneticValue);

        LinearLayout coordinateCorrection = root.findViewById(R.id.coordinateCorrection);
        LinearLayout turnCorrection = root.findViewById(R.id.turnCorrection);
        LinearLayout depthCorrection = root.findViewById(R.id.depthCorrection);
        LinearLayout magneticCorrection = root.findViewById(R.id.magneticCorrection);
        LinearLayout calibration = root.findViewById(R.id.calibration);
        LinearLayout info = root.findViewById(R.id.info);
        LinearLayout reset = root.findViewById(R.id.reset);
        View presets = root.findViewById(R.id.presets);

        if (coordinateCorrection != null) coordinateCorrection.setOnClickListener(view -> activity.openCoordinatesFragment());
        if (turnCorrection != null) turnCorrection.setOnClickListener(view -> activity.openTurnFragment());
        if (depthCorrection != null) depthCorrection.setOnClickListener(view -> activity.openDepthFragment());
        if (magneticCorrection != null) magneticCorrection.setOnClickListener(view -> activity.openMagneticFragment());

        // Each switch click forwards its new checked state straight to the activity.
        if (mCoordinateCorrectionEnabled != null) mCoordinateCorrectionEnabled.setOnClickListener(view -> activity.enableGPSCorrection(mCoordinateCorrectionEnabled.isChecked()));
        if (mTurnCorrectionEnabled != null) mTurnCorrectionEnabled.setOnClickListener(view -> activity.enableTurnCorrection(mTurnCorrectionEnabled.isChecked()));
        if (mDepthCorrectionEnabled != null) mDepthCorrectionEnabled.setOnClickListener(view -> activity.enableDepthCorrection(mDepthCorrectionEnabled.isChecked()));
        if (mMagneticCorrectionEnabled != null) mMagneticCorrectionEnabled.setOnClickListener(view -> activity.enableMagneticCorrection(mMagneticCorrectionEnabled.isChecked()));

        if (calibration != null) calibration.setOnClickListener(view -> activity.openCalibrationFragment());
        if (info != null) info.setOnClickListener(view -> activity.openInfoFragment());
        if (reset != null) reset.setOnClickListener(view -> activity.openResetDefaultFragment());
        if (presets != null) presets.setOnClickListener(view -> activity.openPresetsFragment());

        // The views are filled before the title fragment is committed; the commit is asynchronous,
        // so the header is added after this view is returned.
        setData();

        // Uses replace on the activity's fragment manager, so each recreation of this view swaps
        // in a fresh title fragment rather than stacking another one.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_view_title, MainFragmentTitleView.class, null).commit();

        return root;
    }

    /**
     * Refreshes every displayed field from the activity; each setter can also be called alone and
     * does nothing when the activity or its view is missing.
     */
    public void setData() {
        setDataOffsetX();
        setDataOffsetY();
        setDataCoordinateCorrectionEnabled();
        setDataTurnCorrectionEnabled();
        setDataTurnValue();
        setDataDepthCorrectionEnabled();
        setDataDepthValue();
        setDataMagneticCorrectionEnabled();
        setDataMagneticValue();
    }

    public void setDataOffsetX() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mCoordinateX == null || mOffsetX == null) return;
        // The activity returns either the not-available text or an offset string; the screen shows
        // a magnitude plus a direction label instead of a sign.
        String value = activity.getSCCoordinateCorrectionX();
        if (value.equals(getResources().getString(R.string.layout_fragment_main_not_available))) {
            mOffsetX.setText(getResources().getString(R.string.layout_fragment_main_coordinates_x_right));
            mCoordinateX.setText(value);
        } else {
            // The && order means parseInt only runs on a string that isCoordsOffsetCorrect
            // accepted. A negative value loses its minus and gets the left label, e.g. "-15" shows
            // as 15 with left; "20", or a string that fails the check, is shown unchanged with the
            // right label.
            if (helperProc.isCoordsOffsetCorrect(value) && (Integer.parseInt(value) < 0)) {
                value = value.replace("-", "");

                mOffsetX.setText(getResources().getString(R.string.layout_fragment_main_coordinates_x_left));
                mCoordinateX.setText(value);
            } else {
                mOffsetX.setText(getResources().getString(R.string.layout_fragment_main_coordinates_x_right));
                mCoordinateX.setText(value);
            }
        }
    }

    public void setDataOffsetY() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mCoordinateY == null || mOffsetY == null) return;
        String value = activity.getSCCoordinateCorrectionY();
        if (value.equals(getResources().getString(R.string.layout_fragment_main_not_available))) {
            mOffsetY.setText(getResources().getString(R.string.layout_fragment_main_coordinates_y_forward));
            mCoordinateY.setText(value);
        } else {
            // Same scheme for the Y axis: "-8" shows as 8 with the back label, anything else shows
            // unchanged with the forward label.
            if (helperProc.isCoordsOffsetCorrect(value) && (Integer.parseInt(value) < 0)) {
                value = value.replace("-", "");

                mOffsetY.setText(getResources().getString(R.string.layout_fragment_main_coordinates_y_back));
                mCoordinateY.setText(value);
            } else {
                mOffsetY.setText(getResources().getString(R.string.layout_fragment_main_coordinates_y_forward));
                mCoordinateY.setText(value);
            }
        }
    }

    public void setDataCoordinateCorrectionEnabled() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mCoordinateCorrectionEnabled == null) return;

        mCoordinateCorrectionEnabled.setChecked(activity.isSCCoordinateCorrectionEnabled());
    }

    public void setDataTurnCorrectionEnabled() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mTurnCorrectionEnabled == null) return;

        mTurnCorrectionEnabled.setChecked(activity.isSCTurnCorrectionEnabled());
    }

    public void setDataTurnValue() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mTurnValue == null) return;

        mTurnValue.setText(String.valueOf(activity.getSCTurnValue()));
    }

    public void setDataDepthCorrectionEnabled() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mDepthCorrectionEnabled == null) return;
        // While the activity is still waiting on either depth check, the switch keeps its current
        // state instead of showing a value that is only partly known.
        if (activity.isSCWaitingDepthCorrectionCheck() || activity.isSCWaitingDepthCheck()) return;
        // Shown on only when both depth correction and depth itself are enabled.
        mDepthCorrectionEnabled.setChecked(activity.isSCDepthCorrectionEnabled() && activity.isSCDepthEnabled());
    }

    public void setDataDepthValue() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mDepthValue == null) return;

        mDepthValue.setText(String.valueOf(activity.getSCDepthValue()));
    }

    public void setDataMagneticCorrectionEnabled() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mMagneticCorrectionEnabled == null) return;

        mMagneticCorrectionEnabled.setChecked(activity.isSCMagneticCorrectionEnabled());
    }

    public void setDataMagneticValue() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mMagneticValue == null) return;

        mMagneticValue.setText(String.valueOf(activity.getSCMagneticValue()));
    }
}
