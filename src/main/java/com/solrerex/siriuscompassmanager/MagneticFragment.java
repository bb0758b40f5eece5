/*
 * Magnetic correction screen: the user edits a whole-number value in a text field, nudges it with
 * hold-to-repeat minus and plus buttons, turns correction on or off with a switch, and applies
 * both to the host MainActivity. onCreateView sets up the toolbar and wires the listeners, then
 * calls setData, which copies the activity's current value and switch state into the views. The
 * two repeat buttons share one Timer whose ticks hop onto the UI thread to run decreaseValue or
 * increaseValue, and onDestroy cancels it.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MagneticFragment extends Fragment {
    /**
     * Field where the value is typed; it is limited to numeric input near the end of onCreateView.
     */
    EditText mTextMagnetic;
    SwitchCompat mButCorMagnetic;
    /**
     * Single repeat timer shared by both step buttons; a press on either button cancels whatever
     * timer is still running, so at most one repeat runs at a time.
     */
    Timer mTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; its getters and setters are the only source
        // and destination of the values shown here.
        MainActivity activity = (MainActivity) getActivity();
        FrameLayout root = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_magnetic, container, false);
        if (root == null) return null;

        // Without an activity the layout is still returned, but no listener is set and no data is
        // filled in.
        if (activity == null) return root;

        activity.backButtonShow(true);
        activity.setTitleText(getResources().getString(R.string.layout_fragment_magnetic_title));
        activity.setSubtitleText("");
        activity.setLogo(null);

        mTextMagnetic = root.findViewById(R.id.textMagnetic);
        mButCorMagnetic = root.findViewById(R.id.butCorMagnetic);

        TextView textOnOff = root.findViewById(R.id.textOnOff);
        View butApply = root.findViewById(R.id.butApplyMagnetic);
        View decrease = root.findViewById(R.id.decrease);
        View increase = root.findViewById(R.id.increase);

        // Holding the button repeats the step every 100 ms until it is released or the touch is
        // cancelled
        if (decrease != null) {
            decrease.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mTimer != null) mTimer.cancel();
                        // Timer tasks run on a background thread, so each tick posts the step to
                        // the UI thread before touching the text field; a delay of 0 makes the
                        // first step happen at once on press.
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(decreaseValue);
                            }
                        }, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTimer.cancel();
                        // Reports the tap as a click, since this touch listener consumes the
                        // events itself.
                        view.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mTimer.cancel();
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture
                // coming to this listener, so ACTION_UP or ACTION_CANCEL can stop the timer.
                return true;
            });
        }

        if (increase != null) {
            increase.setOnTouchListener((view, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mTimer != null) mTimer.cancel();
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(increaseValue);
                            }
                        }, 0, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTimer.cancel();
                        view.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mTimer.cancel();
                        break;
                }
                return true;
            });
        }

        if (mButCorMagnetic != null) {
            // Sets the on/off label; setDataMagneticCorrectionEnabled calls it after setChecked,
            // which does not fire it.
            mButCorMagnetic.setOnClickListener(view -> {
                if (mButCorMagnetic == null) return;
                if (textOnOff == null) return;
                if (mButCorMagnetic.isChecked()) {
                    textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                } else {
                    textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                }
            });
        }

        if (butApply != null) {
            butApply.setOnClickListener(view -> {
                if (mButCorMagnetic == null) return;
                if (mTextMagnetic == null) return;
                String magneticValue = mTextMagnetic.getText().toString();
                // An empty field is applied as 0.
                if (magneticValue.length() == 0) magneticValue = "0";

                // The two checks give two messages: text with any non-digit character gets the
                // generic error toast, while digits that helperProc.isMagneticValueCorrect rejects
                // get the value error toast.
                if (TextUtils.isDigitsOnly(magneticValue)) {
                    if (helperProc.isMagneticValueCorrect(magneticValue)) {
                        magneticValue = magneticValue.replace("+", "").replace("-", "");
                        // The switch state is sent before the value, then the screen is left by
                        // simulating Back; on either error the screen stays open.
                        activity.enableMagneticCorrection(mButCorMagnetic.isChecked());
                        activity.setMagneticCorrection(magneticValue);
                        activity.onBackPressed();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_magnetic_value_toast_message), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_magnetic_toast_message), Toast.LENGTH_LONG).show();
                }
            });
        }

        if (mTextMagnetic != null) mTextMagnetic.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Runs after the switch listener is installed, because setDataMagneticCorrectionEnabled
        // relies on callOnClick reaching that listener to set the on/off label.
        setData();

        return root;
    }

    @Override
    public void onDestroy() {
        // Stops any repeat still running, so no tick keeps posting steps for a fragment that is
        // gone.
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Refills the field and the switch from the activity's current values, the value first, then
     * the switch and its label.
     */
    public void setData() {
        setDataMagneticValue();
        setDataMagneticCorrectionEnabled();
    }

    public void setDataMagneticCorrectionEnabled() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mButCorMagnetic == null) return;
        mButCorMagnetic.setChecked(activity.isSCMagneticCorrectionEnabled());
        // setChecked alone would leave the on/off label stale, so the switch's own click listener
        // is run to refresh it.
        mButCorMagnetic.callOnClick();
    }

    public void setDataMagneticValue() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        if (mTextMagnetic == null) return;
        // Overwrites whatever the user had typed with the activity's stored value.
        mTextMagnetic.setText(String.valueOf(activity.getSCMagneticValue()));
    }

    // Steps the value down by one, kept within 3..100
    private final Runnable decreaseValue = new Runnable() {
        @Override
        public void run() {
            int magneticValue;
            if (mTextMagnetic == null) return;
            String magneticValueString = mTextMagnetic.getText().toString();
            // Empty or non-digit text counts as 0, which the clamp below then raises to 3.
            if (TextUtils.isDigitsOnly(magneticValueString) && (magneticValueString.length() > 0)) {
                magneticValue = Integer.parseInt(magneticValueString);
            } else {
                magneticValue = 0;
            }
            // Clamping before the step pulls an out-of-range entry back into range first; e.g. 250
            // becomes 100 then 99, and an empty field becomes 3, then 2, then 3 again.
            if (magneticValue < 3) magneticValue = 3;
            if (magneticValue > 100) magneticValue = 100;
            magneticValue -= 1;
            if (magneticValue < 3) magneticValue = 3;
            mTextMagnetic.setText(String.format(Locale.getDefault(), "%d", magneticValue));
        }
    };

    // Steps the value up by one, kept within 3..100
    private final Runnable increaseValue = new Runnable() {
        @Override
        public void run() {
            int magneticValue;
            if (mTextMagnetic == null) return;
            String magneticValueString = mTextMagnetic.getText().toString();
            if (TextUtils.isDigitsOnly(magneticValueString) && (magneticValueString.length() > 0)) {
                magneticValue = Integer.parseInt(magneticValueString);
            } else {
                magneticValue = 0;
            }
            // Same clamping as decreaseValue: 250 becomes 100, then 101, then 100; 50 becomes 51;
            // an empty field becomes 3 then 4.
            if (magneticValue < 3) magneticValue = 3;
            if (magneticValue > 100) magneticValue = 100;
            magneticValue += 1;
            if (magneticValue > 100) magneticValue = 100;
            mTextMagnetic.setText(String.format(Locale.getDefault(), "%d", magneticValue));
        }
    };
}
