/*
 * Dialog with one text field for naming a pin, or for the location-sharing title when
 * setRenameMyLocation is true. Callers set the name, the mode and onDismiss before the dialog is
 * created, because onCreateDialog reads them then. OK stores the trimmed text and passes it to
 * onDismiss. Cancel leaves mName unchanged and calls nothing.
 */
package com.briterio.fullmap.view;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briterio.fullmap.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks the name of a pin (or of the shared location); OK hands the entered name to onDismiss.
 */
public class NameDialogFragment extends DialogFragment {
    private String mName = "";
    private boolean mRenameMyLocation;
    @Nullable private Function1<String, Unit> mOnDismiss;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setRenameMyLocation(boolean renameMyLocation) {
        mRenameMyLocation = renameMyLocation;
    }

    public void setOnDismiss(@Nullable Function1<String, Unit> onDismiss) {
        mOnDismiss = onDismiss;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The view id lets the platform save and restore the typed text when the dialog is
        // recreated.
        EditText input = new EditText(requireContext());
        input.setId(R.id.inputPinName);
        input.setText(mName);
        return new AlertDialog.Builder(requireContext(), R.style.AppDialog)
                .setTitle(mRenameMyLocation ? R.string.friendfinder_status_sharing_location_title : R.string.dynamicmap_pin_name_title)
                .setView(input)
                .setPositiveButton(R.string.general_alert_btn_ok, (dialog, which) -> {
                    // Trimmed before it is stored, so "  Stage  " becomes "Stage" and whitespace
                    // alone becomes an empty name. getName returns this value afterwards.
                    mName = input.getText().toString().trim();
                    if (mOnDismiss != null) mOnDismiss.invoke(mName);
                })
                .setNegativeButton(R.string.general_alert_btn_cancel, null)
                .create();
    }
}
