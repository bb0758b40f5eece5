/*
 * Drives the calibration screen. The start button asks the hosting MainActivity to begin
 * calibration, unless its mIsCalibrationProcess flag shows one is already running; in that case a
 * short toast asks the user to wait. updateStart runs a background counter thread that posts
 * elapsed whole seconds to a main-looper Handler, which writes them into the spend-time text view.
 * setData puts a not-available text into that same view. The worker thread and the activity share
 * the mIsCalibrationProcess flag, and that flag ends the counting loop.
 */
package com.solrerex.siriuscompassmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class CalibrationFragment extends Fragment {
    /**
     * Host activity, cached in onCreateView. While it is null, startCalibration and updateStart do
     * nothing.
     */
    MainActivity mMainActivity;
    Thread mThread;
    TextView mTextSpendTime;

    public CalibrationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainActivity = (MainActivity) getActivity();
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_calibration, container, false);

        if (layout != null && mMainActivity != null) {
            mMainActivity.backButtonShow(true);
            mMainActivity.setTitleText(getResources().getString(R.string.layout_fragment_calibr_title));
            mMainActivity.setSubtitleText("");
            mMainActivity.setLogo(null);
            View button = layout.findViewById(R.id.butStartCalibr);
            mTextSpendTime = layout.findViewById(R.id.textSpendTime);

            if (button != null)
                button.setOnClickListener(v -> {
                    startCalibration();
                });
        }
        return layout;
    }

    public void setData() {
        if (mTextSpendTime != null) {
            mTextSpendTime.setText(getResources().getString(R.string.layout_fragment_main_not_available));
        }
    }

    public void startCalibration() {
        if (mMainActivity != null) {
            if (mMainActivity.mIsCalibrationProcess != true) {
                mMainActivity.startCalibration();
            }
            else {
                Toast.makeText(getContext(), getString(R.string.layout_fragment_calibr_alert_wait_finish), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and is the only place
     * mTextSpendTime is written while counting; the worker thread only posts messages. It reads
     * the bundle under the same resource-string key the worker writes with.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String value = msg.getData().getString(mMainActivity.getResources().getString(R.string.thread_parameter_1));
            mTextSpendTime.setText(value);
        }
    };

    public void updateStart() {
        if (mMainActivity != null) {
            mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Worker loop: one message every 100 ms until the calibration flag is no longer true or
            // this screen is gone. The activity's resources are used, since a detached fragment
            // has none.
            Runnable run = () -> {
                int counter = 0;
                while (mMainActivity.mIsCalibrationProcess == true && isAdded()) {
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // counter counts 100 ms ticks, so counter / 10 is whole seconds: ticks 0 to 9
                    // show "0", and tick 25 shows "2".
                    bundle.putString(mMainActivity.getResources().getString(R.string.thread_parameter_1), Integer.toString(counter / 10));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    counter++;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            mThread = new Thread(run);
            mThread.start();
        }
    }
}
