/*
 * A confirmation dialog for a reset. OK dismisses the dialog and then calls onDialogResetWarningOk
 * on the host, while Cancel only dismisses it. The host is found in onAttach by casting the
 * attaching context, so the activity that shows this fragment must implement
 * DialogResetWarningInterface. The frameless style and the transparent window background leave
 * only the inflated layout visible.
 */
package com.solrerex.siriuscompassmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

//Class reset warning dialog Window
public class DialogResetWarning extends DialogFragment {
    /**
     * Set in onAttach, before onCreateDialog attaches the OK listener that uses it.
     */
    private DialogResetWarningInterface mDialogResetWarningInterface;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast that follows throws ClassCastException if the host activity does not implement
        // the interface.
        super.onAttach(context);

        // Links to the parent Activity
        mDialogResetWarningInterface = (DialogResetWarningInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") ConstraintLayout dialog = (ConstraintLayout) getLayoutInflater().inflate(R.layout.dialog_reset_warning, null);

        if (dialog != null) {

            View butOk = dialog.findViewById(R.id.butOk);
            View butCancel = dialog.findViewById(R.id.butCancel);

            // Add callback to but ok
            butOk.setOnClickListener(view -> {
                // The dialog is dismissed before the host is notified, so it is already closing
                // when the host reacts.
                dismiss();
                mDialogResetWarningInterface.onDialogResetWarningOk();
            });

            // Add callback to but cancel
            butCancel.setOnClickListener(view -> {
                dismiss();
            });
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(dialog);

        return alertDialogBuilder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window exists only once the dialog has been created, which is why its background
            // is set here rather than in onCreate.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
