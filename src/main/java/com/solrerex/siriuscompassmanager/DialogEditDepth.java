/*
 * Lets the user edit a profile's depth correction value and turn depth correction on or off in a
 * frameless dialog. onCreateDialog reads the PROFILE_GUID argument, looks up that profile through
 * MainActivity, wires the buttons and then calls setData to fill the field and switch from the
 * profile. Holding the increase or decrease button starts a shared Timer whose ticks post
 * increaseValue or decreaseValue to the UI thread, and each tick rewrites the text field. Apply
 * checks the text, writes it and any change of the switch into the profile, passes the profile to
 * MainActivity's addProfile and profileChanged, and then dismisses the dialog.
 */
package com.solrerex.siriuscompassmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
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

public class DialogEditDepth extends DialogFragment {
    EditText mTextDepth;
    SwitchCompat mButCorDepth;

    /**
     * Profile being edited. It stays null when no PROFILE_GUID argument is given, and then Apply
     * and setData do nothing.
     */
    SCInfo mSCInfo;
    /**
     * Shared by both step buttons, so pressing one cancels any repeat still running from the
     * other. It is cancelled again in onDestroy.
     */
    Timer mTimer;
    /**
     * Switch state as last loaded from the profile, on only when both depth flags are on. Apply
     * compares against it and writes the flags only when the user has changed the switch.
     */
    boolean oldSwitchEnabled;

    public DialogEditDepth()
    {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame is drawn, and onResume also clears the window background, so only the inflated
        // layout is visible.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The activity is cast to MainActivity for profile lookup and saving. If it or the
        // inflated root is null, the dialog is still built, but it has no listeners and no data.
        MainActivity ma = (MainActivity)getActivity();

        ConstraintLayout rootView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_edit_depth, null);

        // Reset before setData so that it stays false when the profile is waiting on a depth check
        // and the switch is not loaded.
        oldSwitchEnabled = false;

        String profileGuid = null;

        if (getArguments() != null)
            profileGuid = getArguments().getString("PROFILE_GUID");

        if (rootView != null && ma != null) {

            if(profileGuid != null)
                mSCInfo = ma.getProfile(profileGuid);
            else
                mSCInfo = null;

            mTextDepth = rootView.findViewById(R.id.textDepth);
            mButCorDepth = rootView.findViewById(R.id.butCorDepth);

            TextView textOnOff = rootView.findViewById(R.id.textOnOff);

            View butApply = rootView.findViewById(R.id.butApplyDepth);
            View butCancel = rootView.findViewById(R.id.butCancel);
            View butIncrease = rootView.findViewById(R.id.increase);
            View butDecrease = rootView.findViewById(R.id.decrease);

            if(butDecrease != null) {

                // Holding the button repeats the step every 100 ms
                butDecrease.setOnTouchListener((View v, MotionEvent event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // mTimer is shared with the increase button, so an earlier repeat is
                            // stopped before a new one starts.
                            if(mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();

                            // A delay of 0 makes the first step happen at once on touch. Ticks run
                            // on the Timer's own thread, so each step is posted to the UI thread
                            // to edit the view.
                            mTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    ma.runOnUiThread(decreaseValue);
                                }
                            }, 0, 100);

                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.cancel();
                            // Returning true consumes the whole gesture, so the click is raised
                            // here by hand to keep normal click handling such as accessibility.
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

                // Same press-and-hold scheme as the decrease button, stepping the other way.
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

            if(mButCorDepth != null)
                mButCorDepth.setOnClickListener(view -> {

                    if (mButCorDepth != null && textOnOff != null) {

                        if (mButCorDepth.isChecked())
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        else
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                    }
                });

            if(butApply != null) {
                butApply.setOnClickListener(v -> {

                    if (mButCorDepth != null && mTextDepth != null && mSCInfo != null) {

                        String rawString = mTextDepth.getText().toString();

                        // An empty field is treated as 0, so it still goes through both checks and
                        // can be stored as "0".
                        if (rawString.length() == 0)
                            rawString = "0";

                        // A failure of isDepthCorrect shows one toast and a failure of
                        // isDepthValueCorrect shows another. The dialog stays open in both cases.
                        if(helperProc.isDepthCorrect(rawString)) {

                            if(helperProc.isDepthValueCorrect(rawString)) {

                                // Both flags are set together, which matches the load side, where
                                // the switch shows on only when both are true. If the switch is
                                // unchanged, the flags are left alone, so a profile with depth
                                // enabled but correction off keeps that state.
                                if (oldSwitchEnabled != mButCorDepth.isChecked()) {

                                    mSCInfo.setDepthEnabled(mButCorDepth.isChecked());
                                    mSCInfo.setDepthCorrectionEnabled(mButCorDepth.isChecked());
                                }

                                // The value is stored even when only the switch changed. The
                                // profile is then handed back to MainActivity and its GUID
                                // reported before the dialog closes.
                                mSCInfo.setDepthCorrectionValue(rawString);
                                ma.addProfile(mSCInfo);
                                ma.profileChanged(mSCInfo.getProfileGUID());

                                dismiss();

                            } else {
                                Toast.makeText(getContext(), getString(R.string.error_depth_value_toast_message), Toast.LENGTH_LONG).show();
                            }

                        } else {

                            Toast.makeText(getContext(), getString(R.string.error_depth_toast_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            if(butCancel != null) {

                butCancel.setOnClickListener(v -> {
                    dismiss();
                });
            }

            if(mTextDepth != null) {
                // Signed input allows the negative half of the -1000..1000 range used by the step
                // buttons.
                mTextDepth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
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
        // Stops any repeat still scheduled so that no more steps are posted after the dialog is
        // gone.
        if(mTimer != null)
            mTimer.cancel();

        super.onDestroy();
    }

    // Steps by 10 within -1000..1000, wrapping around at the limits
    private final Runnable decreaseValue = new Runnable() {
        public void run() {

            // Starts from 0 when the field is empty, fails isDepthCorrect or shows the
            // not-available text.
            int i = 0;
            int value;

            if ((mTextDepth != null)) {

                String data = mTextDepth.getText().toString();

                if (helperProc.isDepthCorrect(data) && (data.length() > 0) && (!data.equals(getResources().getString(R.string.layout_fragment_main_not_available))))
                    i = Integer.parseInt(data);

                // Out-of-range input is wrapped before the step. For example, 1005 becomes -1000,
                // steps to -1010 and wraps again to 1000.
                if (i < -1000) i = 1000;

                if (i > 1000) i = -1000;

                i -= 10;

                // Values that are not on a multiple of 10 keep their offset. For example, -995
                // steps to -1005 and wraps to 1000.
                if (i < -1000) i = 1000;

                value = i;

                mTextDepth.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };

    private final Runnable increaseValue = new Runnable() {
        public void run() {

            int i = 0;
            int value;

            if ((mTextDepth != null)) {

                String data = mTextDepth.getText().toString();

                if (helperProc.isDepthCorrect(data) && (data.length() > 0) && (!data.equals(getResources().getString(R.string.layout_fragment_main_not_available))))
                    i = Integer.parseInt(data);

                if (i < -1000) i = 1000;

                if (i > 1000) i = -1000;

                i += 10;

                // For example, 1000 steps to 1010 and wraps to -1000, and 995 steps to 1005 and
                // also wraps to -1000.
                if (i > 1000) i = -1000;

                value = i;

                mTextDepth.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };

    public void setData()
    {
        // Fills the field and the switch from mSCInfo. Each part does nothing when the profile or
        // its view is missing.
        setDataDepthValue();
        setDataDepthCorrectionEnabled();
    }

    public void setDataDepthCorrectionEnabled()
    {
        // Skipped while the profile is waiting for a depth or depth correction check. In that case
        // the switch keeps its layout state and oldSwitchEnabled stays false.
        if ((mSCInfo != null) && (mButCorDepth != null) && (!mSCInfo.isWaitingDepthCorrectionCheck()) && (!mSCInfo.isWaitingDepthCheck())) {
            mButCorDepth.setChecked(mSCInfo.isDepthCorrectionEnabled() && mSCInfo.isDepthEnabled());
            // setChecked does not run the click listener, which sets the on/off label.
            mButCorDepth.callOnClick();
            oldSwitchEnabled = mSCInfo.isDepthCorrectionEnabled() && mSCInfo.isDepthEnabled();
        }
    }

    public void setDataDepthValue()
    {
        // The stored correction value is shown as is. The step buttons and Apply parse and check
        // it again later.
        if ((mSCInfo != null) && (mTextDepth != null))
            mTextDepth.setText(mSCInfo.getDepthCorrectionValue());
    }
}
