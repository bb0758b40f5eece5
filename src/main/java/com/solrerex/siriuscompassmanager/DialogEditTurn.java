/*
 * A dialog for editing a compass profile's rotation correction, made up of a 0–359 angle and an
 * on/off switch. onCreateDialog looks up the profile through the parent MainActivity using the
 * PROFILE_GUID argument, wires every button, and then calls setData to copy the profile into the
 * views. The plus/minus buttons, presets and switch only change the views. Nothing is written back
 * until Apply passes validation, stores both values in mSCInfo and hands the profile to the
 * activity. Holding plus or minus repeats the step through the single mTimer field, which both
 * buttons share and onDestroy cancels.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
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

//Class edit turn angle dialog Window
public class DialogEditTurn extends DialogFragment {
    // Profile data
    SCInfo mSCInfo;

    // Edit text turn
    EditText mTextTurn;
    // Turn correction enabled button
    SwitchCompat mButCorTurn;
    // Timer
    Timer mTimer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 removes the fragment's own frame, so only the inflated
        // layout and the transparent window set in onResume show.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent ColorDrawable keeps the window's default backdrop from showing around
            // the layout. This is done in onResume because the window only exists once the dialog
            // is created.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Parent activity
        final MainActivity ma = (MainActivity) getActivity();

        // The layout is inflated with no parent because the AlertDialog that will host it does not
        // exist yet, which is why the lint warning is suppressed.
        @SuppressLint("InflateParams") ConstraintLayout dialog = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_edit_turn, null);

        // Without a PROFILE_GUID argument mSCInfo stays null, and setData then leaves the turn
        // text and the switch untouched, and apply does nothing.
        String profileGUID = null;
        if (getArguments() != null) {
            profileGUID = getArguments().getString("PROFILE_GUID");
        }

        // When either the layout or the activity is null, no listener is attached and setData is
        // not called, but the dialog is still built below.
        if ((dialog != null) && (ma != null)) {
            if (profileGUID != null) {
                mSCInfo = ma.getProfile(profileGUID);
            } else {
                mSCInfo = null;
            }

            // Find text turn
            mTextTurn = dialog.findViewById(R.id.textTurn);
            // Find but on off
            mButCorTurn = dialog.findViewById(R.id.butCorTurn);
            TextView textOnOff = dialog.findViewById(R.id.textOnOff);

            TextView butSet0 = dialog.findViewById(R.id.butSet0);
            TextView butSet90 = dialog.findViewById(R.id.butSet90);
            TextView butSet180 = dialog.findViewById(R.id.butSet180);
            TextView butSet270 = dialog.findViewById(R.id.butSet270);

            View butApplyTurn = dialog.findViewById(R.id.butApplyTurn);
            View butCancel = dialog.findViewById(R.id.butCancel);

            View decreaseButton = dialog.findViewById(R.id.decrease);
            View increaseButton = dialog.findViewById(R.id.increase);

            // Set input type for text turn
            if (mTextTurn != null) {
                // TYPE_CLASS_NUMBER brings up a digits-only keyboard with no sign or decimal
                // flags, which matches the isDigitsOnly checks used by Apply and the step
                // runnables.
                mTextTurn.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Add callback to button decrease
            if (decreaseButton != null) {
                // A touch listener is used instead of a click listener so that holding the button
                // keeps stepping the value.
                decreaseButton.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        // Touch down
                        case MotionEvent.ACTION_DOWN: {
                            if (mTimer != null) {
                                // Any repeating timer that is still running, from either button,
                                // is stopped first, so only one timer posts steps at a time.
                                mTimer.cancel();
                            }

                            // Create new timer
                            mTimer = new Timer();

                            // Set task
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the Timer's own background thread, so the
                                    // step is posted to the UI thread before it touches the
                                    // EditText.
                                    ma.runOnUiThread(decreaseValue);
                                }
                            };

                            // Schedule timer with period of 100 ms
                            mTimer.schedule(task, 0, 100);

                            // A delay of 0 makes the first step happen on the press itself, and a
                            // 100 ms period repeats it about ten times a second while the finger
                            // stays down.
                            break;
                        }
                        // Touch up
                        case MotionEvent.ACTION_UP: {
                            // Cancel timer
                            mTimer.cancel();
                            // The listener returns true and consumes the touch, so performClick is
                            // called by hand to keep click handling and accessibility events
                            // working.
                            view.performClick();
                            break;
                        }
                        // Touch cancelled
                        case MotionEvent.ACTION_CANCEL: {
                            mTimer.cancel();
                            break;
                        }
                    }

                    // Returning true for every action is what keeps the UP and CANCEL events
                    // coming to this listener after DOWN.
                    return true;
                });
            }

            // Add callback to but increase
            if (increaseButton != null) {
                // Works the same way as the decrease button, but posts increaseValue instead; both
                // buttons share mTimer.
                increaseButton.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        // Touch down
                        case MotionEvent.ACTION_DOWN: {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }

                            // Create new timer
                            mTimer = new Timer();

                            // Set task
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    ma.runOnUiThread(increaseValue);
                                }
                            };

                            // Schedule timer with period of 100 ms
                            mTimer.schedule(task, 0, 100);

                            break;
                        }
                        // Touch up
                        case MotionEvent.ACTION_UP: {
                            // Cancel timer
                            mTimer.cancel();
                            view.performClick();
                            break;
                        }
                        // Touch cancelled
                        case MotionEvent.ACTION_CANCEL: {
                            mTimer.cancel();
                            break;
                        }
                    }

                    return true;
                });
            }

            // Add callback to but set 0
            if (butSet0 != null) {
                // The preset buttons only replace the text. The value is saved only if Apply is
                // pressed afterwards.
                butSet0.setOnClickListener(view -> {
                    if (mTextTurn != null) {
                        mTextTurn.setText("0");
                    }
                });
            }

            // Add callback to but set 90
            if (butSet90 != null) {
                butSet90.setOnClickListener(view -> {
                    if (mTextTurn != null) {
                        mTextTurn.setText("90");
                    }
                });
            }

            // Add callback to but set 180
            if (butSet180 != null) {
                butSet180.setOnClickListener(view -> {
                    if (mTextTurn != null) {
                        mTextTurn.setText("180");
                    }
                });
            }

            // Add callback to but set 270
            if (butSet270 != null) {
                butSet270.setOnClickListener(view -> {
                    if (mTextTurn != null) {
                        mTextTurn.setText("270");
                    }
                });
            }

            // Add callback to but on off
            if (mButCorTurn != null) {
                // Sets the on/off label; setDataTurnCorrectionEnabled calls it after setChecked,
                // which does not fire it.
                mButCorTurn.setOnClickListener(view -> {
                    // The label is chosen from the switch's state after the click has toggled it.
                    if ((mButCorTurn != null) && (textOnOff != null)) {
                        // The switch is checked
                        if (mButCorTurn.isChecked()) {
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        } else {
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                        }
                    }
                });
            }

            // Add callback to but apply
            if (butApplyTurn != null) {
                butApplyTurn.setOnClickListener(view -> {
                    // Apply does nothing while no profile was found, so the dialog stays open.
                    if ((mButCorTurn != null) && (mSCInfo != null)) {
                        if (mTextTurn != null) {
                            // Set turn value
                            String turnValue = mTextTurn.getText().toString();
                            // An empty field is saved as 0. Otherwise isDigitsOnly, which returns
                            // true for an empty string, would let it through as "".
                            if (turnValue.length() == 0) {
                                turnValue = "0";
                            }

                            // There are two checks, each with its own toast. The first rejects any
                            // character that is not a digit, and the second lets
                            // helperProc.isTurnValueCorrect judge the digit string.
                            if (TextUtils.isDigitsOnly(turnValue)) {
                                // Turn value correct
                                if (helperProc.isTurnValueCorrect(turnValue)) {
                                    // Set result turn correction enabled
                                    mSCInfo.setRotationCorrectionEnabled(mButCorTurn.isChecked());
                                    // Set result turn correction value
                                    mSCInfo.setRotationCorrectionValue(turnValue);
                                    // Add profile
                                    ma.addProfile(mSCInfo);
                                    // Profile changed
                                    ma.profileChanged(mSCInfo.getProfileGUID());

                                    // The dialog closes only after a successful save. On either
                                    // toast it stays open, so the user can correct the value.
                                    dismiss();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error_turn_value_toast_message), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.error_turn_toast_message), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            // Add callback to but cancel
            if (butCancel != null) {
                butCancel.setOnClickListener(view -> {
                    dismiss();
                });
            }

            // Set data
            setData();
        }

        // getActivity is passed again here, so the builder gets the host activity even on the path
        // where no listeners were wired.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialog);

        return alertDialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        // Cancel timer
        if (mTimer != null) {
            // The timer has to be cancelled here too, because a finger still down when the dialog
            // goes away would leave it posting steps to a destroyed fragment.
            mTimer.cancel();
        }

        super.onDestroy();
    }

    // Call set data functions
    public void setData() {
        // Both helpers read mSCInfo, so this method does nothing when the profile lookup failed or
        // the views were not found.
        setDataTurnValue();
        setDataTurnCorrectionEnabled();
    }

    // Set turn correction enabled to switch
    public void setDataTurnCorrectionEnabled() {
        if (mSCInfo != null) {
            if (mButCorTurn != null) {
                mButCorTurn.setChecked(mSCInfo.isRotationCorrectionEnabled());
                // callOnClick runs the switch listener directly, so the on/off label matches the
                // checked state loaded from the profile.
                mButCorTurn.callOnClick();
            }
        }
    }

    // Set turn correction value to edit text
    public void setDataTurnValue() {
        if (mSCInfo != null) {
            if (mTextTurn != null) {
                // The stored correction value is shown as it is; the step runnables clamp it only
                // when plus or minus is pressed.
                mTextTurn.setText(mSCInfo.getRotationCorrectionValue());
            }
        }
    }

    // Runnables
    // Decrease value
    private final Runnable decreaseValue = new Runnable() {
        @Override
        public void run() {
            if (mTextTurn != null) {
                // Get text
                String text = mTextTurn.getText().toString();

                int value = 0;

                // Text that is empty, contains anything other than digits, or equals the "not
                // available" string counts as 0.
                if ((TextUtils.isDigitsOnly(text)) && (text.length() > 0) && (!text.equals(getResources().getString(R.string.layout_fragment_main_not_available)))) {
                    value = Integer.parseInt(text);
                }

                if (value < 0) {
                    value = 0;
                }

                // Values above the range are clamped before the step. For example, 400 becomes 359
                // and then steps down to 358.
                if (value > 359) {
                    value = 359;
                }

                value--;

                // Check value
                if (value < 0) {
                    // The angle wraps around. From 0 the step gives -1, which becomes 359.
                    value = 359;
                }

                // Set result text
                mTextTurn.setText(String.format(Locale.getDefault(),"%d", value));
            }
        }
    };

    // Increase value
    private final Runnable increaseValue = new Runnable() {
        @Override
        public void run() {
            if (mTextTurn != null) {
                // Get text
                String text = mTextTurn.getText().toString();

                int value = 0;

                // The parsing and clamping are the same as in decreaseValue.
                if ((TextUtils.isDigitsOnly(text)) && (text.length() > 0) && (!text.equals(getResources().getString(R.string.layout_fragment_main_not_available)))) {
                    value = Integer.parseInt(text);
                }

                if (value < 0) {
                    value = 0;
                }

                if (value > 359) {
                    value = 359;
                }

                value++;

                // Check value
                if (value > 359) {
                    // Wraps forward. From 359 the step gives 360, which becomes 0; 400 is first
                    // clamped to 359 and therefore also ends at 0.
                    value = 0;
                }

                // Set result text
                mTextTurn.setText(String.format(Locale.getDefault(),"%d", value));
            }
        }
    };
}
