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

/**
 * Shows a message layout whose Ok only closes the dialog. The finished and warning dialogs extend
 * it with their own layout.
 */
public class DialogMessage extends DialogFragment {
    private final int mLayout;

    protected DialogMessage(int layout) {
        mLayout = layout;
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
                getLayoutInflater().inflate(mLayout, null);
        if (dialog != null) {
            View butOk = dialog.findViewById(R.id.butOk);

            // Ok only closes the dialog; the host is not told.
            butOk.setOnClickListener(v -> dismiss());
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
