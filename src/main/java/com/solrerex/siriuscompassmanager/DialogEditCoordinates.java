/*
 * Edits the position-correction settings of one stored profile: an on/off switch and signed X and
 * Y offsets, each shown as an unsigned number plus a direction spinner. onCreateDialog loads the
 * profile named by the PROFILE_GUID argument from MainActivity into mSCInfo, finds the views,
 * fills the spinners and binds the listeners; setData then copies the profile's values into the
 * views. Apply checks both numbers, turns the spinner choice back into a minus sign, writes all
 * three values to the profile and hands it to the host to store and report. The view fields are
 * shared by onCreateDialog, the listeners and setData, so setData must run after the views are
 * found.
 */
package com.solrerex.siriuscompassmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Objects;

public class DialogEditCoordinates extends DialogFragment {
    /**
     * Profile being edited; null when no GUID was passed, and then setData and Apply do nothing.
     */
    SCInfo mSCInfo;
    private EditText mTextX;
    private EditText mTextY;
    private SwitchCompat mButCorGPS;
    /**
     * Labels for the direction spinners, filled in onCreateDialog; index 0 stands for a zero or
     * positive offset and index 1 for a negative one.
     */
    private final ArrayList<String> offsetTextX = new ArrayList<>();
    private final ArrayList<String> offsetTextY = new ArrayList<>();
    private Spinner mSpinnerX;
    private Spinner mSpinnerY;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transparent background
        if (getDialog() != null && getDialog().getWindow() != null)
            Objects.requireNonNull(getDialog().getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        final ConstraintLayout dialog = (ConstraintLayout)
                getLayoutInflater().inflate(R.layout.dialog_edit_coordinates, null);
        String profileGUID = null;
        if (getArguments() != null) {
            profileGUID = getArguments().getString("PROFILE_GUID");
        }
        if (dialog != null && activity != null) {
            if (profileGUID != null) {
                // The returned profile is changed through its setters on Apply and passed back to
                // addProfile.
                mSCInfo = activity.getProfile(profileGUID);
            }
            else
                mSCInfo = null;
            mTextX = dialog.findViewById(R.id.textX);
            mTextY = dialog.findViewById(R.id.textY);
            mButCorGPS = dialog.findViewById(R.id.butCorGPS);
            final TextView onOffText = dialog.findViewById(R.id.textOnOff);
            final View butApplyCoordCorrection = dialog.findViewById(R.id.butApplyCoordCorrection);
            final View butCancel = dialog.findViewById(R.id.butCancel);
            mSpinnerX = dialog.findViewById(R.id.offsetX);
            mSpinnerY = dialog.findViewById(R.id.offsetY);

            offsetTextX.add(getResources().getString(
                    R.string.layout_fragment_coordinates_offset_x_right));
            offsetTextX.add(getResources().getString(
                    R.string.layout_fragment_coordinates_offset_x_left));
            offsetTextY.add(getResources().getString(
                    R.string.layout_fragment_coordinates_offset_y_forward));
            offsetTextY.add(getResources().getString(
                    R.string.layout_fragment_coordinates_offset_y_back));
            ArrayAdapter<String> adapterX = new ArrayAdapter<>(
                    activity, R.layout.spinner_layout, R.id.offset, offsetTextX);
            if (mSpinnerX != null)
                mSpinnerX.setAdapter(adapterX);
            ArrayAdapter<String> adapterY = new ArrayAdapter<>(
                    activity, R.layout.spinner_layout, R.id.offset, offsetTextY);
            if (mSpinnerY != null)
                mSpinnerY.setAdapter(adapterY);
            // Plain number input has no sign key, so the sign comes only from the spinners.
            if (mTextX != null)
                mTextX.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(mTextY != null)
                mTextY.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (mButCorGPS != null)
                mButCorGPS.setOnClickListener(view -> {
                    if (mButCorGPS != null && onOffText != null) {
                        if (mButCorGPS.isChecked()) {
                            onOffText.setText(getResources().getString(
                                    R.string.layout_fragment_turn_angle_corr_switch_on));
                        } else {
                            onOffText.setText(getResources().getString(
                                    R.string.layout_fragment_turn_angle_corr_switch_off));
                        }
                    }
                });
            if (butApplyCoordCorrection != null)
                butApplyCoordCorrection.setOnClickListener(view -> {
                    // Returns with no message when the profile or any view is missing.
                    if (mSCInfo == null || mButCorGPS == null ||
                            mTextX == null ||mTextY == null ||
                            mSpinnerX == null || mSpinnerY == null)
                        return;
                    String coordOffsetX = mTextX.getText().toString();
                    String coordOffsetY = mTextY.getText().toString();
                    // An empty field counts as zero.
                    if (coordOffsetX.length() == 0)
                        coordOffsetX = "0";
                    if (coordOffsetY.length() == 0)
                        coordOffsetY = "0";
                    // Digits-only rejects signs, spaces and decimal points, so "-5" or "2.5" gets
                    // the format toast; helperProc.isCoordinateValueCorrect is checked only after
                    // both fields pass, and its failure gets the value toast.
                    if(TextUtils.isDigitsOnly(coordOffsetX)) {
                        if (TextUtils.isDigitsOnly(coordOffsetY)) {
                            if (helperProc.isCoordinateValueCorrect(coordOffsetX)) {
                                if (helperProc.isCoordinateValueCorrect(coordOffsetY)) {
                                    // Second spinner entry means a negative offset
                                    if(mSpinnerX.getSelectedItemPosition() == 1
                                            && !coordOffsetX.equals("0")) {
                                        // Zero never gets a prefix, so index 1 with 0 stores "0",
                                        // not "-0"; for example, 25 with index 1 becomes "-25".
                                        coordOffsetX = "-"+coordOffsetX;
                                    }
                                    if(mSpinnerY.getSelectedItemPosition() == 1
                                            && !coordOffsetY.equals("0")) {
                                        coordOffsetY = "-"+coordOffsetY;
                                    }
                                    // The switch state and both offsets are written only after
                                    // every check passes, so a rejected entry leaves the profile
                                    // unchanged.
                                    mSCInfo.setPositionCorrectionEnabled(mButCorGPS.isChecked());
                                    mSCInfo.setPositionCorrectionX(coordOffsetX);
                                    mSCInfo.setPositionCorrectionY(coordOffsetY);
                                    // Apply changes to memory
                                    activity.addProfile(mSCInfo);
                                    // profileChanged gets the GUID only after addProfile has
                                    // received the updated profile.
                                    activity.profileChanged(mSCInfo.getProfileGUID());
                                    dismiss();
                                }
                                else {
                                    Toast.makeText(getContext(), getString(
                                            R.string.error_coordinates_offset_value_toast_message), Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(getContext(), getString(
                                        R.string.error_coordinates_offset_value_toast_message), Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(getContext(),
                                    getString(R.string.error_coordinates_offset_toast_message), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getContext(),
                                getString(R.string.error_coordinates_offset_toast_message), Toast.LENGTH_LONG).show();
                    }
                });
            if (butCancel != null)
                butCancel.setOnClickListener(view -> dismiss());
        }
        // Runs after the views and listeners are set up; when the host or the layout was missing,
        // each step returns early because its fields are null.
        setData();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        return builder.create();
    }

    public void setData() {
        setDataOffsetX();
        setDataOffsetY();
        setDataCoordinateCorrectionEnabled();
    }

    public void setDataOffsetX() {
        if (mSCInfo == null || mTextX == null || mSpinnerX == null)
            return;
        // The stored value is a string: either the not-available text, shown unchanged with index
        // 0, or a number whose sign is moved into the spinner.
        String displayData = mSCInfo.getPositionCorrectionX();
        if (displayData.equals(getResources()
                .getString(R.string.layout_fragment_main_not_available))) {
            mSpinnerX.setSelection(0);
            mTextX.setText(displayData);
        }
        else {
            // parseInt is reached only when isCoordsOffsetCorrect accepts the text, since && stops
            // early; for example, "-25" selects index 1 and shows "25", while "40" or any rejected
            // text keeps index 0 and is shown as it is.
            if (helperProc.isCoordsOffsetCorrect(displayData)
                    && Integer.parseInt(displayData) < 0) {
                displayData = displayData.replace("-","");
                mSpinnerX.setSelection(1);
                mTextX.setText(displayData);
            }
            else {
                mSpinnerX.setSelection(0);
                mTextX.setText(displayData);
            }
        }
    }

    public void setDataOffsetY() {
        if (mSCInfo == null || mTextY == null || mSpinnerY == null)
            return;
        String displayData = mSCInfo.getPositionCorrectionY();
        if (displayData.equals(getResources()
                .getString(R.string.layout_fragment_main_not_available))) {
            mSpinnerY.setSelection(0);
            mTextY.setText(displayData);
        }
        else {
            // Same split as for X: a negative value selects index 1 and loses its minus sign for
            // display.
            if (helperProc.isCoordsOffsetCorrect(displayData)
                    && Integer.parseInt(displayData) < 0) {
                mSpinnerY.setSelection(1);
                displayData = displayData.replace("-","");
                mTextY.setText(displayData);
            }
            else {
                mSpinnerY.setSelection(0);
                mTextY.setText(displayData);
            }
        }
    }

    /**
     * setChecked does not fire the click listener, so it is called after it to set the on/off
     * label next to the switch.
     */
    public void setDataCoordinateCorrectionEnabled() {
        if (mSCInfo != null) {
            if (mButCorGPS != null) {
                mButCorGPS.setChecked(mSCInfo.isPositionCorrectionEnabled());
                mButCorGPS.callOnClick();
            }
        }
    }
}
