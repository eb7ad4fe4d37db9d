/*
 * Builds a confirmation alert for deleting a named item and reports the choice back to the hosting
 * activity. The caller supplies the name and a list position as arguments. Only the delete button
 * calls the host's onFinishDialog, passing the fragment tag, RESULT_DELETE and that position.
 * Cancel just dismisses with no callback.
 */
package com.fendazo.weather.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fendazo.weather.R;

public class ConfirmDeleteDialog extends DialogFragment {

    public static final String PARAM_NAME = "param_nam";
    public static final String PARAM_POSITION = "param_position";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown, because the name fills the
        // confirm_delete format string.
        String name = getArguments().getString(PARAM_NAME);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirm_delete, name))
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement DialogResultInterface, otherwise this
                        // cast throws ClassCastException.
                        DialogResultInterface activity = (DialogResultInterface) getActivity();
                        activity.onFinishDialog(getTag(),
                                DialogResultInterface.RESULT_DELETE, getArguments().getInt(PARAM_POSITION));
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                })
                .setInverseBackgroundForced(true)
        ;
        return builder.create();
    }
}
