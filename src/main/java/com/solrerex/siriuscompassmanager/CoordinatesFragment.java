/*
 * Screen for editing the GPS coordinate correction: an on/off switch plus X and Y offsets. Each
 * offset is typed as a non-negative whole number, with its direction picked in a spinner
 * (right/left, forward/back). onCreateView inflates the layout, sets MainActivity's title bar,
 * fills the spinners and loads the current values from MainActivity through setData. Apply checks
 * both fields, turns left or back into a minus sign, sends the switch state and both offsets to
 * MainActivity and goes back. Loading does the reverse: a negative stored offset selects the
 * second spinner item and shows the number without its minus.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class CoordinatesFragment extends Fragment
{
    /**
     * Spinner labels in a fixed order. Index 0 is right/forward and index 1 is left/back, and both
     * the apply and the load code rely on that order.
     */
    private final ArrayList<String> offsetTextX = new ArrayList<>();
    private final ArrayList<String> offsetTextY = new ArrayList<>();
    /**
     * Views found in onCreateView; they stay null if the layout lacks them, so each use is
     * guarded.
     */
    private EditText mTextX;
    private EditText mTextY;
    private SwitchCompat mButCorGPS;

    private Spinner mSpinnerX;
    private Spinner mSpinnerY;

    public CoordinatesFragment()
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
        // getActivity returns null when the fragment is not attached; then no setup runs and the
        // inflated layout is returned as it is.
        MainActivity ma = (MainActivity) getActivity();

        FrameLayout mFrameLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.fragment_coordinates, container, false);
        if (mFrameLayout != null && ma != null)
        {
            // Sets the shared title bar for this screen: back button shown, empty subtitle, no
            // logo.
            ma.backButtonShow(true);
            ma.setTitleText(getResources().getString(R.string.layout_fragment_coordinates_title_coord));
            ma.setSubtitleText("");
            ma.setLogo(null);

            mTextX = mFrameLayout.findViewById(R.id.textX);
            mTextY = mFrameLayout.findViewById(R.id.textY);
            mButCorGPS = mFrameLayout.findViewById(R.id.butCorGPS);
            TextView mTextSwitch = mFrameLayout.findViewById(R.id.textOnOff);
            View mButApplyCoordCorrection = mFrameLayout.findViewById(R.id.butApplyCoordCorrection);
            mSpinnerX = mFrameLayout.findViewById(R.id.offsetX);
            mSpinnerY = mFrameLayout.findViewById(R.id.offsetY);

            offsetTextX.add(getResources().getString(R.string.layout_fragment_coordinates_offset_x_right));
            offsetTextX.add(getResources().getString(R.string.layout_fragment_coordinates_offset_x_left));

            offsetTextY.add(getResources().getString(R.string.layout_fragment_coordinates_offset_y_forward));
            offsetTextY.add(getResources().getString(R.string.layout_fragment_coordinates_offset_y_back));

            // Each spinner row uses spinner_layout, with its text placed in the R.id.offset view.
            ArrayAdapter<String> arrayAdapterX = new ArrayAdapter<>(ma, R.layout.spinner_layout, R.id.offset, offsetTextX);
            if (mSpinnerX != null)
                mSpinnerX.setAdapter(arrayAdapterX);

            ArrayAdapter<String> arrayAdapterY = new ArrayAdapter<>(ma, R.layout.spinner_layout, R.id.offset, offsetTextY);
            if (mSpinnerY != null)
                mSpinnerY.setAdapter(arrayAdapterY);

            // Number class without the signed flag, so only digits are typed; the sign comes from
            // the spinner instead.
            if (mTextX != null)
                mTextX.setInputType(InputType.TYPE_CLASS_NUMBER);

            if (mTextY != null)
                mTextY.setInputType(InputType.TYPE_CLASS_NUMBER);

            // Keeps the on/off label in step with the switch; setDataCoordinateCorrectionEnabled
            // also fires this listener after setting the state.
            if (mButCorGPS != null)
                mButCorGPS.setOnClickListener(v ->
                {
                    if (mButCorGPS != null && mTextSwitch != null)
                    {
                        if (mButCorGPS.isChecked())
                            mTextSwitch.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_on));
                        else
                            mTextSwitch.setText(getResources().getString(R.string.layout_fragment_turn_angle_corr_switch_off));
                    }
                });

            if (mButApplyCoordCorrection != null)
                mButApplyCoordCorrection.setOnClickListener(v ->
                {
                    // Acts only when every needed view exists; otherwise the press does nothing.
                    if (mButCorGPS != null && mTextX != null && mTextY != null && mSpinnerX != null && mSpinnerY != null)
                    {
                        String offsetX = mTextX.getText().toString();
                        String offsetY = mTextY.getText().toString();

                        // An empty field counts as a zero offset.
                        if (offsetX.length() == 0)
                        {
                            offsetX = "0";
                        }
                        if (offsetY.length() == 0)
                        {
                            offsetY = "0";
                        }

                        // A non-digit entry in either field shows the format error. A digit string
                        // that helperProc.isCoordinateValueCorrect rejects shows the value error
                        // instead.
                        if (TextUtils.isDigitsOnly(offsetX))
                        {
                            if (TextUtils.isDigitsOnly(offsetY))
                            {
                                if (helperProc.isCoordinateValueCorrect(offsetX))
                                {
                                    if (helperProc.isCoordinateValueCorrect(offsetY))
                                    {
                                        // Item 1 negates the offset: 25 with left selected becomes
                                        // "-25". Zero keeps no sign, so "-0" is never sent.
                                        if (mSpinnerX.getSelectedItemPosition() == 1) // left
                                        {
                                            if (!offsetX.equals("0"))
                                            {
                                                offsetX = "-" + offsetX;
                                            }
                                        }

                                        if (mSpinnerY.getSelectedItemPosition() == 1) // back
                                        {
                                            if (!offsetY.equals("0"))
                                            {
                                                offsetY = "-" + offsetY;
                                            }
                                        }

                                        // The switch state is sent first, then the X and Y offsets
                                        // as strings; going back closes this screen once they are
                                        // handed over.
                                        ma.enableGPSCorrection(mButCorGPS.isChecked());
                                        ma.setGPSCoordinatesXOffset(offsetX);
                                        ma.setGPSCoordinatesYOffset(offsetY);

                                        ma.onBackPressed();
                                    }
                                    else
                                    {
                                        Toast.makeText(getContext(), getString(R.string.error_coordinates_offset_value_toast_message), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getContext(), getString(R.string.error_coordinates_offset_value_toast_message), Toast.LENGTH_LONG).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(getContext(), getString(R.string.error_coordinates_offset_toast_message), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getContext(), getString(R.string.error_coordinates_offset_toast_message), Toast.LENGTH_LONG).show();
                        }

                    }
                });

            // Runs after all listeners are attached, because the switch listener must be in place
            // to set the label.
            setData();
        }

        return mFrameLayout;
    }

    /**
     * Loads the X offset, the Y offset and the switch state from MainActivity into the views; it
     * can be called again to refresh them.
     */
    public void setData()
    {
        setDataOffsetX();
        setDataOffsetY();
        setDataCoordinateCorrectionEnabled();
    }

    /**
     * Shows the stored X offset as a size plus a direction. The not-available text, and any text
     * that helperProc.isCoordsOffsetCorrect rejects, is shown unchanged with right selected. "-30"
     * selects left and shows "30"; "30" selects right and shows "30".
     */
    public void setDataOffsetX()
    {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null && mTextX != null && mSpinnerX != null)
        {
            String result = ma.getSCCoordinateCorrectionX();

            if (result.equals(getResources().getString(R.string.layout_fragment_main_not_available)))
            {
                mSpinnerX.setSelection(0); // right
                mTextX.setText(result);
            }
            else if (helperProc.isCoordsOffsetCorrect(result))
            {
                // Parsed only after isCoordsOffsetCorrect accepts the text; only its sign is used.
                int numOffset = Integer.parseInt(result);

                if (numOffset < 0)
                {
                    // Strips the minus so the field holds digits only, as its number-only input
                    // type expects.
                    result = result.replace("-", "");
                    mSpinnerX.setSelection(1); // left
                    mTextX.setText(result);
                }
                else
                {
                    mSpinnerX.setSelection(0); // right
                    mTextX.setText(result);
                }
            }
            else
            {
                mSpinnerX.setSelection(0); // right
                mTextX.setText(result);
            }
        }
    }

    /**
     * Same steps as setDataOffsetX, for Y, with forward at index 0 and back at index 1.
     */
    public void setDataOffsetY()
    {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null && mTextY != null && mSpinnerY != null)
        {
            String result = ma.getSCCoordinateCorrectionY();

            if (result.equals(getResources().getString(R.string.layout_fragment_main_not_available)))
            {
                mSpinnerY.setSelection(0); // forward
                mTextY.setText(result);
            }
            else if (helperProc.isCoordsOffsetCorrect(result))
            {
                int numOffset = Integer.parseInt(result);

                if (numOffset < 0)
                {
                    result = result.replace("-", "");
                    mSpinnerY.setSelection(1); // back
                    mTextY.setText(result);
                }
                else
                {
                    mSpinnerY.setSelection(0); // forward
                    mTextY.setText(result);
                }
            }
            else
            {
                mSpinnerY.setSelection(0); // forward
                mTextY.setText(result);
            }

        }
    }

    /**
     * Sets the switch from MainActivity's current correction state; does nothing if the activity
     * or the switch is missing.
     */
    public void setDataCoordinateCorrectionEnabled()
    {
        MainActivity ma = (MainActivity)getActivity();
        if (ma != null)
        {
            if (mButCorGPS != null)
            {
                mButCorGPS.setChecked(ma.isSCCoordinateCorrectionEnabled());
                // setChecked does not run the click listener, which sets the on/off label.
                mButCorGPS.callOnClick();
            }
        }
    }
}
