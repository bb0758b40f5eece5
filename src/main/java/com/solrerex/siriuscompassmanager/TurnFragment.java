/*
 * Lets the user pick a compass turn angle in whole degrees, previews it by rotating an icon, and
 * passes the angle and an on/off correction flag back to MainActivity. Typing, the preset buttons,
 * the hold-to-repeat arrows and setData all change the angle by writing the EditText. Its text
 * watcher then turns that text into a rotation from mOldDegree to the new value. Both arrows share
 * one Timer field, so a new hold cancels the previous one, and onDestroy cancels any timer still
 * running. Apply checks the text, hands both settings to MainActivity and then leaves the screen.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TurnFragment extends Fragment {
    ImageView mTurnIcon;
    EditText mTextTurn;
    SwitchCompat mButCorTurn;
    /**
     * Angle the icon was last rotated to. Each new RotateAnimation starts here, so the preview
     * turns from its previous position instead of jumping back to zero.
     */
    float mOldDegree;

    /**
     * Shared by both arrow buttons. ACTION_DOWN cancels any earlier timer before replacing it, so
     * only one repeat runs at a time.
     */
    Timer mTimer;

    /**
     * Steps the shown angle down by one and wraps around. Unreadable text or the not-available
     * string counts as 0, so empty text or 0 becomes 359, and 5 becomes 4.
     */
    private final Runnable decreaseValue = new Runnable() {
        @Override
        public void run() {
            if (mTextTurn != null) {
                String value = mTextTurn.getText().toString();
                int number = 0;

                // TextUtils.isDigitsOnly is true for an empty string, so the length check must
                // pass before parseInt is called.
                if (TextUtils.isDigitsOnly(value) && value.length() > 0 && !value.equals(getResources().getString(R.string.layout_fragment_main_not_available)))
                    number = Integer.parseInt(value);
                if (number < 0) number = 0;
                // Clamps large input before stepping: 500 becomes 359 and then 358.
                if (number > 359) number = 359;
                number--;
                if (number < 0) number = 359;
                mTextTurn.setText(String.format(Locale.getDefault(), "%d", number));
            }
        }
    };

    /**
     * Mirror of decreaseValue: 359 wraps to 0, 400 is clamped to 359 and then wraps to 0, and
     * empty text gives 1.
     */
    private final Runnable increaseValue = new Runnable() {
        @Override
        public void run() {
            if (mTextTurn != null) {
                String value = mTextTurn.getText().toString();
                int number = 0;

                if (TextUtils.isDigitsOnly(value) && value.length() > 0  && !value.equals(getResources().getString(R.string.layout_fragment_main_not_available)) )
                    number = Integer.parseInt(value);
                if (number < 0) number = 0;
                if (number > 359) number = 359;
                number++;
                if (number > 359) number = 0;
                mTextTurn.setText(String.format(Locale.getDefault(), "%d", number));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity ma = (MainActivity) getActivity();
        final FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_turn, container, false);
        // The icon starts unrotated; the layout listener below sets the stored starting angle once
        // the icon has real sizes.
        mOldDegree = 0;

        // Without an attached MainActivity nothing is wired up, and the bare layout is returned.
        if (layout != null && ma != null) {
            ma.backButtonShow(true);
            ma.setTitleText(getResources().getString(R.string.layout_fragment_turn_title));
            ma.setSubtitleText("");
            ma.setLogo(null);

            mTurnIcon = layout.findViewById(R.id.turn_icon);
            mTextTurn = layout.findViewById(R.id.textTurn);
            mButCorTurn = layout.findViewById(R.id.butCorTurn);
            TextView textOnOff = layout.findViewById(R.id.textOnOff);
            TextView butSet0 = layout.findViewById(R.id.butSet0);
            TextView butSet90 = layout.findViewById(R.id.butSet90);
            TextView butSet180 = layout.findViewById(R.id.butSet180);
            TextView butSet270 = layout.findViewById(R.id.butSet270);
            View butApplyTurn = layout.findViewById(R.id.butApplyTurn);
            View decreaseValue = layout.findViewById(R.id.decrease);
            View increaseValue = layout.findViewById(R.id.increase);

            if (mTextTurn != null) {
                mTextTurn.setInputType(InputType.TYPE_CLASS_NUMBER);
                mTextTurn.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String newValue = mTextTurn.getText().toString();
                        // Empty text previews as 0 degrees, but the field itself stays empty.
                        if (newValue.length() == 0) newValue = "0";

                        // Only values accepted by helperProc.isTurnValueCorrect rotate the icon;
                        // any other value leaves the icon and mOldDegree unchanged.
                        if (TextUtils.isDigitsOnly(newValue) && helperProc.isTurnValueCorrect(newValue)) {
                            // The pivot is the icon's centre, so a 200x120 icon turns about (100,
                            // 60).
                            float tpx = (float) (mTurnIcon.getWidth() / 2.0);
                            float tpy = (float) (mTurnIcon.getHeight() / 2.0);
                            RotateAnimation rotate = new RotateAnimation(mOldDegree, Float.parseFloat(newValue), tpx, tpy);
                            rotate.setInterpolator(new LinearInterpolator());
                            rotate.setDuration(50);
                            // The animation does not change the view's own rotation, so fill-after
                            // is what holds the icon at the end angle once the 50 ms run ends.
                            rotate.setFillAfter(true);
                            mTurnIcon.startAnimation(rotate);
                            mOldDegree = Float.parseFloat(newValue);
                        }
                    }
                });
            }

            if (decreaseValue != null) {
                // Press and hold repeats the step until the finger lifts or the touch is cancelled.
                decreaseValue.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(mTimer != null)
                                 mTimer.cancel();

                            // No initial delay and a 100 ms period: one step fires at once on
                            // press, then about ten per second while the finger is held.
                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                               @Override
                                               public void run() {
                                                   // TimerTask runs on the timer's background thread,
                                                   // so the step is posted to the UI thread, where the
                                                   // EditText may be changed. The local View named
                                                   // decreaseValue hides the field, so the Runnable is
                                                   // reached through TurnFragment.this.
                                                   ma.runOnUiThread(TurnFragment.this.decreaseValue);
                                               }
                                           }, 0, 100);
                            break;
                        case MotionEvent.ACTION_UP:
                            mTimer.cancel();
                            // performClick keeps the view's click and accessibility handling in
                            // step with a touch this listener consumes.
                            view.performClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            mTimer.cancel();
                            break;
                    }

                    // Returning true claims the gesture, so the later UP and CANCEL events come
                    // back to this listener and stop the timer.
                    return true;
                });
            }

            if (increaseValue != null) {
                // Same press-and-hold handling as the decrease arrow, but it repeats
                // increaseValue.
                increaseValue.setOnTouchListener((view, motionEvent) -> {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(mTimer != null)
                                mTimer.cancel();

                            mTimer = new Timer();
                            mTimer.schedule(new TimerTask() {
                                public void run() {
                                    ma.runOnUiThread( TurnFragment.this.increaseValue );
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

            // Presets only write the text; the watcher then animates the icon to the new angle.
            if (butSet0 != null)
                butSet0.setOnClickListener(view -> {
                    if (mTextTurn != null)
                        mTextTurn.setText("0");
                });

            if (butSet90 != null)
                butSet90.setOnClickListener(view -> {
                    if (mTextTurn != null)
                        mTextTurn.setText("90");
                });

            if (butSet180 != null)
                butSet180.setOnClickListener(view -> {
                    if (mTextTurn != null)
                        mTextTurn.setText("180");
                });

            if (butSet270 != null)
                butSet270.setOnClickListener(view -> {
                    if (mTextTurn != null)
                        mTextTurn.setText("270");
                });

            if (mButCorTurn != null)
                mButCorTurn.setOnClickListener(view -> {
                    if (mButCorTurn != null && textOnOff != null) {
                        if (mButCorTurn.isChecked())
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        else
                            textOnOff.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                    }
                });

            if (butApplyTurn != null) {
                butApplyTurn.setOnClickListener(view -> {
                    if (mButCorTurn != null && mTextTurn != null) {
                        String newValue = mTextTurn.getText().toString();
                        // Empty text is applied as 0, the same as in the preview.
                        if (newValue.length() == 0) newValue = "0";

                        // Non-digit text and a number rejected by isTurnValueCorrect show
                        // different toasts, and the screen stays open.
                        if (TextUtils.isDigitsOnly(newValue)) {
                            if (helperProc.isTurnValueCorrect(newValue)) {
                                // The flag is set first, then the angle, and only then does
                                // onBackPressed leave the screen.
                                ma.enableTurnCorrection(mButCorTurn.isChecked());
                                ma.setTurnCorrection(newValue);
                                ma.onBackPressed();
                            } else
                                Toast.makeText(getContext(), getString(R.string.error_turn_value_toast_message), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getContext(), getString(R.string.error_turn_toast_message), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // setData writes the text before the icon is measured, so the watcher's rotation uses
            // zero sizes as its pivot. The layout listener below repeats the rotation about the
            // real centre.
            setData();

            if (mTurnIcon != null) {
                // Runs after every layout pass and removes itself only once MainActivity's stored
                // value passes the check. Until then it stays registered.
                mTurnIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        String newValue = ma.getSCTurnValue();
                        if (newValue.length() == 0) newValue = "0";

                        if (TextUtils.isDigitsOnly(newValue) && helperProc.isTurnValueCorrect(newValue)) {
                            mTurnIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            float tpx = (float) (mTurnIcon.getWidth() / 2.0);
                            float tpy = (float) (mTurnIcon.getHeight() / 2.0);
                            // Starts from 0 because the icon is unrotated when the view is
                            // created.
                            RotateAnimation rotate = new RotateAnimation(0, Float.parseFloat(newValue), tpx, tpy);
                            rotate.setInterpolator(new LinearInterpolator());
                            rotate.setDuration(50);
                            rotate.setFillAfter(true);
                            mTurnIcon.startAnimation(rotate);
                            mOldDegree = Float.parseFloat(newValue);
                        }
                    }
                });
            }
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        // Stops any hold-to-repeat timer so it posts no more steps once the fragment is destroyed.
        if(mTimer != null)
            mTimer.cancel();

        super.onDestroy();
    }

    /**
     * Loads both controls from MainActivity's stored settings, angle first; with no activity
     * attached, each part does nothing.
     */
    public void setData() {
        setDataTurnValue();
        setDataTurnCorrectionEnabled();
    }

    public void setDataTurnCorrectionEnabled() {
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            if (mButCorTurn != null) {
                mButCorTurn.setChecked(ma.isSCTurnCorrectionEnabled());
                // setChecked does not run the click listener, which sets the on/off label.
                mButCorTurn.callOnClick();
            }
        }
    }

    /**
     * Writing the text triggers the watcher, so the icon preview follows the loaded value.
     */
    public void setDataTurnValue() {
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            if (mTextTurn != null)
                mTextTurn.setText(String.valueOf(ma.getSCTurnValue()));
        }
    }
}
