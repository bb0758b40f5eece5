/*
 * Prompt that DialogCommandQueue shows when the host reports no connection during a run. Ok closes
 * the dialog and then calls onDialogDisconnectedGoToConnection on the host activity, which
 * onAttach stores as a DialogDisconnectedInterface; Cancel only closes it.
 */
package com.solrerex.siriuscompassmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

public class DialogDisconnected extends DialogFragment {
    private DialogDisconnectedInterface mDialogDisconnectedInterface;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DialogDisconnectedInterface, or this cast throws
        // ClassCastException on attach; the reference is kept for the Ok click.
        mDialogDisconnectedInterface = (DialogDisconnectedInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ConstraintLayout dialog = (ConstraintLayout)
                getLayoutInflater().inflate(R.layout.dialog_disconnected, null);
        if (dialog != null) {
            View butOk = dialog.findViewById(R.id.butOk);
            View butCancel = dialog.findViewById(R.id.butCancel);

            butOk.setOnClickListener(v -> {
                dismiss();
                mDialogDisconnectedInterface.onDialogDisconnectedGoToConnection();
            });

            butCancel.setOnClickListener(v -> dismiss());
        }
        // The builder adds no buttons, so the layout's Ok and Cancel are the only actions.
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
