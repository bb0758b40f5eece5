/*
 * Screen with one button that asks MainActivity to reset the device to defaults. A click starts
 * the reset only while mResetting is false; otherwise a toast asks the user to wait. The activity
 * reports progress through setResetStart and setResetEnd, which set the flag, spin or stop the
 * icon, and on finish show DialogResetFinished. Both need onCreateView to have linked mResetIcon
 * first.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * @noinspection unused
 */
public class ResetDefaultFragment extends Fragment {

  ImageView mResetIcon;
  Animation mRotation;
  /**
   * Cleared in onCreateView so a new view starts idle; set only by setResetStart, never by the
   * click itself.
   */
  boolean mResetting;

  /**
   * @noinspection EmptyMethod
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mResetting = false;

    final MainActivity activity = (MainActivity) getActivity();

    FrameLayout resetDefaultLayout =
        (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_reset_default, container, false);

    if (resetDefaultLayout != null) {
      if (activity != null) {
        /*
         * Set up the title bar
         */
        activity.backButtonShow(true);
        activity.setTitleText(getResources().getString(R.string.layout_fragment_main_reset_button));
        activity.setSubtitleText("");
        activity.setLogo(null);

        /*
         * Link UI objects
         */
        mResetIcon = resetDefaultLayout.findViewById(R.id.reset_icon);
        View butReset = resetDefaultLayout.findViewById(R.id.butResetDefault);

        /*
         * Load animation from resources
         */
        mRotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_icon);

        if (butReset != null) {
          butReset.setOnClickListener(view -> {
            // The check relies on the activity having called setResetStart; a second click before
            // that still starts another reset.
            if (!mResetting) {
              activity.resetDeviceToDefault();
            }
            else {
              Toast.makeText(getContext(), getString(R.string.layout_fragment_reset_default_alert_wait), Toast.LENGTH_SHORT).show();
            }
          });
        }
      }
    }

    return resetDefaultLayout;
  }

  @Override
  public void onDestroy()
  {
    // Stops the rotation in case the fragment is destroyed mid-reset.
    if (mResetIcon != null)
      mResetIcon.clearAnimation();

    super.onDestroy();
  }

  public void setResetStart()
  {
    // mResetIcon is used without a null check, so this must follow onCreateView.
    mResetting = true;

    /*
     * Start rotation animation
     */
    mResetIcon.startAnimation(mRotation);
  }

  public void setResetEnd()
  {
    mResetting = false;

    /*
     * Stop rotation animation
     */
    mResetIcon.clearAnimation();

    // The dialog is shown only while the fragment is attached to an activity.
    if (getActivity() != null)
      new DialogResetFinished().show(getActivity().getSupportFragmentManager(), "DialogResetFinished");
  }
}
