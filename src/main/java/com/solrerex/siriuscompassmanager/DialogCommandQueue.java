/*
 * Shows a progress dialog while a background thread sends a list of terminal commands, passed in
 * the arguments, to the host MainActivity one at a time. onCreateDialog reads the list, wires the
 * Ok button and starts the thread. The thread updates a percent label and a progress bar by
 * posting to those views, and it sets the shared mIsRunnable flag so the Ok button will not close
 * the dialog during a run. When all commands are sent the title changes; when the host reports no
 * connection, the rest is skipped and DialogDisconnected is shown instead.
 */
package com.solrerex.siriuscompassmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

public class DialogCommandQueue extends DialogFragment {
    /**
     * Written by the worker thread and read by the Ok click listener on the UI thread; volatile
     * makes the worker's writes visible there.
     */
    private volatile boolean mIsRunnable;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the frameless style is in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transparent background
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ConstraintLayout dialog = (ConstraintLayout)
                getLayoutInflater().inflate(R.layout.dialog_command_queue, null);
        // Cleared before the thread starts, so Ok closes the dialog until the worker sets the flag
        // at the top of its run.
        mIsRunnable = false;
        if (getArguments() != null) {
            // The key comes from a string resource, so the caller must store the list under that
            // same text; without a list no thread starts and the dialog shows only its layout.
            final ArrayList<String> commandItems = getArguments().getStringArrayList(
                    getResources().getString(R.string.parameter_command_queue));
            // The host must be a MainActivity, or the cast throws.
            final MainActivity activity = (MainActivity) getActivity();
            if (dialog != null) {
                // Check if buttons exists
                View butOk = dialog.findViewById(R.id.butOk);
                if (butOk != null)
                    // Handle the Ok button
                    butOk.setOnClickListener(v -> {
                        if (!mIsRunnable)
                            dismiss();
                        else
                            Toast.makeText(activity,
                                    getString(R.string.layout_dialog_command_queue_alert),
                                    Toast.LENGTH_SHORT).show();
                    });
                if (commandItems != null && activity != null) {
                    final TextView title = dialog.findViewById(R.id.title);
                    final TextView procent = dialog.findViewById(R.id.procent);
                    final ProgressBar indicator = dialog.findViewById(R.id.indicator);
                    if (procent != null)
                        procent.setText("0");
                    if (indicator != null) {
                        indicator.setProgress(0);
                        // One progress step per command, so with 4 commands the bar is full after
                        // the fourth send.
                        indicator.setMax(commandItems.size());
                    }
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mIsRunnable = true;
                            int procDone;
                            boolean isJobDone = true;
                            for (int cmdCount = 0; cmdCount < commandItems.size(); cmdCount++) {
                                // A dialog that is gone (its activity was re-created) stops here;
                                // the restored dialog sends the queue again from the start.
                                if (!isAdded())
                                    return;
                                String command = commandItems.get(cmdCount);
                                // The connection is checked before each send; on loss the
                                // remaining commands are skipped and isJobDone marks the run as
                                // failed.
                                if (!activity.mIsConnected) {
                                    isJobDone = false;
                                    break;
                                }
                                activity.sendTerminal(command, true);
                                try {
                                    // Waits one second after each send before reporting it, so a
                                    // run of n commands takes about n seconds.
                                    Thread.sleep(1000);
                                    final int cmdCountTmp = cmdCount;
                                    if (procent != null) {
                                        // Integer percent of commands sent: with 3 commands it
                                        // goes 100/3 = 33, 200/3 = 66, 300/3 = 100. An empty list
                                        // never enters the loop, so this never divides by zero.
                                        procDone = ((cmdCount + 1) * 100) / commandItems.size();
                                        final int finalProcDone = procDone;
                                        // Views may only be changed on the UI thread, so the
                                        // worker posts each update to its view.
                                        procent.post(() -> procent.setText(
                                                String.format(Locale.getDefault(),
                                                        "%d", finalProcDone)));
                                    }
                                    if (indicator != null) {
                                        indicator.post(() -> indicator.setProgress(cmdCountTmp + 1));
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Lets Ok close the dialog again before the result is shown.
                            mIsRunnable = false;
                            if (isJobDone) {
                                if (title != null) {
                                    title.post(() -> title.setText(getString(
                                            R.string.layout_dialog_command_queue_title2)));
                                }
                            }
                            else {
                                // On a lost connection this dialog closes, and the disconnected
                                // prompt is shown through the host's fragment manager.
                                dismiss();
                                DialogDisconnected dialogDisconnected = new DialogDisconnected();
                                dialogDisconnected.show(activity.getSupportFragmentManager(),
                                        "DialogDisconnected");
                            }
                        }
                    };
                    Thread commandQueueThread = new Thread(runnable);
                    commandQueueThread.start();
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        return builder.create();
    }
}
