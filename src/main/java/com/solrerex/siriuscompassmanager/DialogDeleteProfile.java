/*
 * Asks the user to confirm deleting one profile, named by the PROFILE_GUID argument, and on Ok has
 * the host MainActivity delete it and then report the deletion. Without that argument or a host
 * activity, neither button gets a listener. The frameless style and the transparent window
 * background are set the same way as in the other dialogs here.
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

public class DialogDeleteProfile extends DialogFragment {
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        final MainActivity activity = (MainActivity) getActivity();
        ConstraintLayout dialog = (ConstraintLayout)
                getLayoutInflater().inflate(R.layout.dialog_delete_profile, null);
        String profileGUID = null;
        if (getArguments() != null) {
            profileGUID = getArguments().getString("PROFILE_GUID");
        }
        if (dialog != null && activity != null && profileGUID != null) {
            View butOk = dialog.findViewById(R.id.butOk);
            View butCancel = dialog.findViewById(R.id.butCancel);

            // The lambda needs an effectively final copy of the GUID.
            final String finalProfileGUID = profileGUID;
            // The dialog is dismissed first; then deleteProfile runs before profileDeleted, and
            // both get the same GUID.
            butOk.setOnClickListener(v -> {
                dismiss();
                activity.deleteProfile(finalProfileGUID);
                activity.profileDeleted(finalProfileGUID);
            });

            butCancel.setOnClickListener(v -> dismiss());
        }
        // The builder adds no buttons of its own, so the layout's Ok and Cancel are the only
        // actions.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        return builder.create();
    }
}
