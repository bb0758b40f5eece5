/*
 * Lets the user edit a profile's magnetic correction value and on/off switch in a frameless
 * dialog. onCreateDialog loads the profile named by the PROFILE_GUID argument from MainActivity,
 * wires the buttons and calls setData to fill the field and switch. Holding increase or decrease
 * runs a shared Timer that posts increaseValue or decreaseValue to the UI thread, stepping the
 * value by 1 between 3 and 100. Apply checks the text, writes the value and switch state into the
 * profile, hands it to MainActivity's addProfile and profileChanged, and dismisses.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DialogEditMagnetic extends DialogFragment {

    EditText mTextMagnetic;
    SwitchCompat mButCorMagnetic;

    /**
     * Profile being edited. It is null when no PROFILE_GUID argument is passed, and then Apply and
     * setData do nothing.
     */
    SCInfo mSCInfo;
    /**
     * Shared by both step buttons and cancelled before each new press and in onDestroy, so at most
     * one repeat runs at a time.
     */
    Timer mTimer;

    public DialogEditMagnetic()
    {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style; the window background is cleared in onResume so that only the layout
        // itself shows.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // If the activity or the inflated root is null, an empty dialog is still returned, with no
        // listeners and no data.
        MainActivity ma = (MainActivity)getActivity();

        ConstraintLayout rootView = (ConstraintLayout)getLayoutInflater().inflate(R.layout.dialog_edit_magnetic, null);

        String profileGuid = null;

        if (getArguments() != null)
            profileGuid = getArguments().getString("PROFILE_GUID");

        if(rootView != null && ma != null) {

            if(profileGuid != null)
                mSCInfo = ma.getProfile(profileGuid);
            else
                mSCInfo = null;

            mTextMagnetic = rootView.findViewById(R.id.textMagnetic);
            mButCorMagnetic = rootView.findViewById(R.id.butCorMagnetic);

            TextView textOnOff = rootView.findViewById(R.id.textOnOff);

            View butApply = rootView.findViewById(R.id.butApplyMagnetic);
            View butCancel = rootView.findViewById(R.id.butCancel);
            View butIncrease = rootView.findViewById(R.id.increase);
            View butDecrease = rootView.findViewById(R.id.decrease);

            if(butDecrease != null) {

                // Holding the button repeats the step every 100 ms
                butDecrease.setOnTouchListener((View v, MotionEvent event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Stops a repeat left from the other step button, since both share
                            // mTimer.
                            if(mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();

                            // The first step runs at once. Later steps follow every 100 ms from
                            // the Timer thread and are posted to the UI thread because they edit
                            // the view.
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    ma.runOnUiThread(decreaseValue);
                                }
                            }, 0, 100);

                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.cancel();
                            // The touch listener consumes every event, so the click is raised here
                            // by hand.
                            v.performClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mTimer.cancel();
                            break;
                        default:
                            break;
                    }

                    return true;
                });
            }

            if(butIncrease != null) {

                // Same press-and-hold handling as the decrease button, using increaseValue.
                butIncrease.setOnTouchListener((View v, MotionEvent event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            if(mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();

                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    ma.runOnUiThread(increaseValue);
                                }
                            }, 0, 100);

                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.cancel();
                            v.performClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mTimer.cancel();
                            break;
                        default:
                            break;
                    }

                    return true;
                });
            }

            if(mButCorMagnetic != null)
                mButCorMagnetic.setOnClickListener(view -> {

                    // Only sets the on/off label. setDataMagneticCorrectionEnabled calls this too,
                    // after loading the switch.
                    if (mButCorMagnetic != null && textOnOff != null) {

                        if (mButCorMagnetic.isChecked())
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        else
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                    }
                });

            if(butApply != null) {
                butApply.setOnClickListener(v -> {

                    if (mButCorMagnetic != null && mTextMagnetic != null && mSCInfo != null) {

                        String rawString = mTextMagnetic.getText().toString();

                        // An empty field is judged as 0 by isMagneticValueCorrect.
                        if (rawString.length() == 0)
                            rawString = "0";

                        // isDigitsOnly rejects signs, decimal points and spaces with one toast. A
                        // digit string that then fails isMagneticValueCorrect gets the other
                        // toast, and the dialog stays open in both cases.
                        if (TextUtils.isDigitsOnly(rawString)) {

                            if(helperProc.isMagneticValueCorrect(rawString)) {

                                String value;

                                value = rawString.replace("+", "");
                                value = value.replace("-", "");

                                // Unlike in the depth dialog, the switch state is written on every
                                // Apply, whether or not it changed.
                                mSCInfo.setMagneticCorrectionEnabled(mButCorMagnetic.isChecked());
                                mSCInfo.setMagneticCorrectionValue(value);
                                ma.addProfile(mSCInfo);
                                ma.profileChanged(mSCInfo.getProfileGUID());

                                dismiss();

                            } else {
                                Toast.makeText(getContext(), getString(R.string.error_magnetic_value_toast_message), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_magnetic_toast_message), Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

            if(butCancel != null) {

                butCancel.setOnClickListener(v -> {
                    dismiss();
                });
            }

            if(mTextMagnetic != null) {
                // Unsigned number input, matching the 3..100 range of the step buttons.
                mTextMagnetic.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            setData();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onDestroy()
    {
        // Cancels any pending repeat so that no step is posted after the dialog is destroyed.
        if(mTimer != null)
            mTimer.cancel();

        super.onDestroy();
    }

    // Steps by 1 within 3..100, clamped at the limits
    private final Runnable decreaseValue = new Runnable() {
        public void run() {

            // Starts from 0 when the field is empty or holds non-digits, and the clamp below then
            // lifts it to 3.
            int i = 0;
            int value;

            if(mTextMagnetic != null) {

                String data = mTextMagnetic.getText().toString();

                if (TextUtils.isDigitsOnly(data) && (data.length() > 0))
                    i = Integer.parseInt(data);

                // Clamping before the step keeps typed values in range. For example, 250 becomes
                // 100 and steps to 99, while 0 becomes 3, steps to 2 and is raised back to 3.
                if (i < 3) i = 3;
                if (i > 100) i = 100;

                value = --i;

                if (value < 3)
                    value = 3;

                mTextMagnetic.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };

    private final Runnable increaseValue = new Runnable() {
        public void run() {

            int i = 0;
            int value;

            if ((mTextMagnetic != null)) {

                String data = mTextMagnetic.getText().toString();

                if (TextUtils.isDigitsOnly(data) && (data.length() > 0))
                    i = Integer.parseInt(data);

                // For example, an empty field gives 0, which is clamped to 3 and then steps to 4,
                // while 100 steps to 101 and is held at 100.
                if (i < 3) i = 3;
                if (i > 100) i = 100;

                value = ++i;

                if (value > 100)
                    value = 100;

                mTextMagnetic.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };

    public void setData()
    {
        // Fills the field and then the switch. Each part does nothing when the profile or its view
        // is missing.
        setDataMagneticValue();
        setDataMagneticCorrectionEnabled();
    }

    public void setDataMagneticCorrectionEnabled()
    {
        // Unlike the depth dialog, there is no waiting-check guard, so the switch always mirrors
        // isMagneticCorrectionEnabled when a profile is loaded.
        if ((mSCInfo != null) && (mButCorMagnetic != null)) {
            mButCorMagnetic.setChecked(mSCInfo.isMagneticCorrectionEnabled());
            // setChecked does not run the click listener, which sets the on/off label.
            mButCorMagnetic.callOnClick();
        }
    }

    public void setDataMagneticValue()
    {
        // Shows the stored value as is. The step buttons and Apply parse and check it again.
        if ((mSCInfo != null) && (mTextMagnetic != null))
            mTextMagnetic.setText(mSCInfo.getMagneticCorrectionValue());
    }
}
