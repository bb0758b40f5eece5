/*
 * Screen for the depth correction: an on/off switch, a signed number field, and decrease and
 * increase buttons that repeat while held. Each press starts a Timer that posts decreaseValue or
 * increaseValue to the UI thread every 100 ms, stepping the field by 10 and wrapping at -1000 and
 * 1000. Release or cancel stops the timer, and onDestroy cancels any timer still running. Apply
 * checks the text through helperProc. It toggles the correction in MainActivity only if the switch
 * changed since loading, then sends the value and goes back.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DepthFragment extends Fragment
{
    /**
     * Switch state as last loaded from MainActivity; apply compares with it so that
     * enableDepthCorrection is called only on a change.
     */
    boolean oldSwitchEnabled;
    SwitchCompat mButCorDepth;
    EditText mTextDepth;
    /**
     * A single Timer shared by both step buttons; each new press replaces it.
     */
    Timer mTimer;

    public DepthFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MainActivity ma = (MainActivity) getActivity();
        FrameLayout mFrameLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.fragment_depth, container, false);

        // Reset here so a new view starts from false until setDataDepthCorrectionEnabled reads the
        // real state.
        oldSwitchEnabled = false;

        if (mFrameLayout != null && ma != null)
        {
            ma.backButtonShow(true);
            ma.setTitleText(getResources().getString(R.string.layout_fragment_depth_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            mTextDepth = mFrameLayout.findViewById(R.id.textDepth);
            mButCorDepth = mFrameLayout.findViewById(R.id.butCorDepth);
            TextView mTextSwitch = mFrameLayout.findViewById(R.id.textOnOff);
            View mButApplyDepth = mFrameLayout.findViewById(R.id.butApplyDepth);
            View mButtonDecrease = mFrameLayout.findViewById(R.id.decrease);
            View mButtonIncrease = mFrameLayout.findViewById(R.id.increase);

            if (mButtonDecrease != null)
            {
                //noinspection AndroidLintClickableViewAccessibility
                mButtonDecrease.setOnTouchListener((v, event) ->
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // Cancelling first keeps two timers from stepping the value at once
                            // when a new press begins before the old one ended.
                            if (mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();
                            // First run at once (delay 0), then every 100 ms. A short tap steps
                            // once, and a one-second hold steps about ten times.
                            mTimer.schedule(new TimerTask()
                            {
                                    @Override
                                    public void run()
                                    {
                                        // TimerTask runs on the timer's own thread, so the view
                                        // change is posted to the UI thread.
                                        ma.runOnUiThread(decreaseValue);
                                    }
                            }, 0, 100);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            mTimer.cancel();
                            // Returning true from this listener stops the view's own click
                            // handling, so the click is raised here on release.
                            v.performClick();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            // A cancelled gesture stops the repeat without counting as a click.
                            mTimer.cancel();
                            break;
                        }
                    }
                    return true;
                });
            }

            // Mirrors the decrease button but posts increaseValue.
            if (mButtonIncrease != null)
            {
                //noinspection AndroidLintClickableViewAccessibility
                mButtonIncrease.setOnTouchListener((v, event) ->
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            if (mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    ma.runOnUiThread(increaseValue);
                                }
                            }, 0, 100);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            mTimer.cancel();
                            v.performClick();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            mTimer.cancel();
                            break;
                        }
                    }
                    return true;
                });
            }

            if (mButCorDepth != null)
                mButCorDepth.setOnClickListener(v ->
                {
                    if (mButCorDepth != null && mTextSwitch != null)
                    {
                        if (mButCorDepth.isChecked())
                            mTextSwitch.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        else
                            mTextSwitch.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                    }
                });

            if (mButApplyDepth != null)
                mButApplyDepth.setOnClickListener(v ->
                {
                    if (mButCorDepth != null && mTextDepth != null)
                    {
                        String depthValue = mTextDepth.getText().toString();

                        // An empty field counts as zero.
                        if (depthValue.length() == 0)
                            depthValue = "0";

                        // If isDepthCorrect fails, the format error is shown; if
                        // isDepthValueCorrect fails, the value error is shown.
                        if (helperProc.isDepthCorrect(depthValue))
                        {
                            if (helperProc.isDepthValueCorrect(depthValue))
                            {
                                if (oldSwitchEnabled != mButCorDepth.isChecked())
                                    ma.enableDepthCorrection(mButCorDepth.isChecked());

                                // The depth value is sent on every successful apply, whether or
                                // not the switch changed.
                                ma.setDepthCorrection(depthValue);
                                ma.onBackPressed();
                            }
                            else
                            {
                                Toast.makeText(getContext(), getString(R.string.error_depth_value_toast_message), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getContext(), getString(R.string.error_depth_toast_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            // Signed numeric keyboard, because depth values can be negative.
            if (mTextDepth != null)
                mTextDepth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

            setData();
        }

        return mFrameLayout;
    }

    @Override
    public void onDestroy()
    {
        // Stops a repeat still running, for example when the screen closes while a button is held,
        // so no task keeps posting updates.
        if (mTimer != null)
        {
            mTimer.cancel();
        }

        super.onDestroy();
    }

    public void setData()
    {
        setDataDepthValue();
        setDataDepthCorrectionEnabled();
    }

    /**
     * Updates the switch only when MainActivity is waiting on neither depth check. The switch
     * shows on only if both depth correction and depth are enabled.
     */
    public void setDataDepthCorrectionEnabled()
    {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null && mButCorDepth != null)
            if (!ma.isSCWaitingDepthCorrectionCheck() && !ma.isSCWaitingDepthCheck())
            {
                boolean isEnabled = ma.isSCDepthCorrectionEnabled() && ma.isSCDepthEnabled();
                mButCorDepth.setChecked(isEnabled);
                // setChecked does not run the click listener, which sets the on/off label.
                mButCorDepth.callOnClick();
                // Stores the loaded state as the baseline for the apply handler.
                oldSwitchEnabled = isEnabled;
            }
    }

    /**
     * Writes getSCDepthValue into the field as text, replacing any unsaved edit.
     */
    public void setDataDepthValue()
    {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null)
        {
            if (mTextDepth != null)
                mTextDepth.setText(String.valueOf(ma.getSCDepthValue()));
        }
    }

    /**
     * Steps the field down by 10, wrapping within -1000 to 1000.
     */
    private final Runnable decreaseValue = new Runnable()
    {
        @Override
        public void run()
        {
            if (mTextDepth != null)
            {
                int value;

                String oldSum = mTextDepth.getText().toString();

                // Text that fails isDepthCorrect, or is empty or the not-available text, counts as
                // 0, so the first step shows -10.
                if (helperProc.isDepthCorrect(oldSum) && oldSum.length() > 0 && !oldSum.equals(getResources().getString(R.string.layout_fragment_main_not_available)))
                    value = Integer.parseInt(oldSum);
                else
                    value = 0;

                // Out-of-range text is moved to the opposite end before stepping: 1500 becomes
                // -1000, then -1010, which wraps to 1000.
                if (value < -1000)
                    value = 1000;

                if (value > 1000)
                    value = -1000;

                value -= 10;

                // Wraps after stepping: -1000 minus 10 gives -1010, shown as 1000, so holding the
                // button cycles through the range.
                if (value < -1000)
                    value = 1000;

                // Writes the new value back, where the next tick reads it again.
                mTextDepth.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };

    /**
     * Steps up by 10 with the same parsing and wrapping as decreaseValue.
     */
    private final Runnable increaseValue = new Runnable()
    {
        @Override
        public void run()
        {
            if (mTextDepth != null)
            {
                int value;

                String oldSum = mTextDepth.getText().toString();

                if (helperProc.isDepthCorrect(oldSum) && oldSum.length() > 0 && !oldSum.equals(getResources().getString(R.string.layout_fragment_main_not_available)))
                    value = Integer.parseInt(oldSum);
                else
                    value = 0;

                if (value < -1000)
                    value = 1000;

                if (value > 1000)
                    value = -1000;

                value += 10;

                // 1000 plus 10 gives 1010, which wraps to -1000.
                if (value > 1000)
                    value = -1000;

                mTextDepth.setText(String.format(Locale.getDefault(), "%d", value));
            }
        }
    };
}
