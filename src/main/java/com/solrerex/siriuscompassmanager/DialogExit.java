package com.solrerex.siriuscompassmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Asks before leaving the app from the main screen. Ok finishes the host activity, Cancel only
 * closes the dialog.
 */
public class DialogExit extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ConstraintLayout dialog = (ConstraintLayout)
                getLayoutInflater().inflate(R.layout.dialog_exit, null);
        if (dialog != null) {
            View butOk = dialog.findViewById(R.id.butOk);
            View butCancel = dialog.findViewById(R.id.butCancel);

            // The dialog closes first, then the activity is finished; its onDestroy detaches the
            // terminal and stops any scan.
            butOk.setOnClickListener(v -> {
                FragmentActivity activity = getActivity();
                dismiss();
                if (activity != null) {
                    activity.finish();
                }
            });

            butCancel.setOnClickListener(v -> dismiss());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transparent background
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
