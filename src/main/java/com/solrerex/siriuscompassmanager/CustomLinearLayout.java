/*
 * A LinearLayout that changes its background to show touch feedback. Touching down shows the
 * pressed shadow drawable, and lifting, cancelling or moving shows the released one.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

public class CustomLinearLayout extends LinearLayout
{
    /**
     * The context is cast to MainActivity, so this view can only be created inside that activity,
     * whose resources supply both drawables.
     */
    MainActivity mMainActivity;

    public CustomLinearLayout(Context context)
    {
        super(context);
        mMainActivity = (MainActivity) context;

    }
    public CustomLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mMainActivity = (MainActivity) context;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);

        // Returning true consumes these actions, so the rest of the gesture keeps arriving here. A
        // move resets the released look, so the pressed look lasts only until the finger moves.
        // Other actions return false.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                this.setBackground(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.shadow_profile_correction_down, null));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            {
                this.setBackground(ResourcesCompat.getDrawable(mMainActivity.getResources(), R.drawable.shadow_profile_correction_up, null));
                return true;
            }
        }

        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean performClick()
    {
        super.performClick();

        return true;
    }
}
