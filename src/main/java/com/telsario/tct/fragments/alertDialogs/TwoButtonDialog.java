package com.telsario.tct.fragments.alertDialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This fragment given a title, message and button text will allow the user to launch a dialog box & alert the user.
 * This fragment allows the pausing of a fragment until a user decides on a course of action.
 */
public class TwoButtonDialog extends DialogFragment {
    /**
     * No constructor is declared, so the implicit public no-argument one is what the framework
     * uses to recreate this dialog.
     */
    private String title = "Information";
    private String message = "Message";
    private String positiveButton = "Ok";
    private String negativeButton = "Cancel";

    /**
     * This function will set all the necessary member variables for this fragment.
     * @param title The title of the dialog
     * @param message The message we want to show to the user
     * @param positiveButton The text we want to appear on the positive button
     * @param negativeButton The text we want to appear on the negative button
     */
    public void initialise(String title, String message, String positiveButton, String negativeButton)
    {
        // Delegates to setFields. The values are held only in fields, so a dialog recreated by the
        // framework falls back to the defaults above.
        setFields(title, message, positiveButton, negativeButton);
    }

    /**
     * This function will set all fields required by the backend of this fragment.
     * @param title The title of the dialog
     * @param message The message we want to show to the user
     * @param positiveButton The text appearing on the positive button
     * @param negativeButton The text we want to appear on the negative button
     */
    public void setFields(String title, String message, String positiveButton, String negativeButton)
    {
        this.message = message;
        this.title = title;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both listeners need a target fragment set before showing, since each calls its
        // onActivityResult directly. The request code set with the target comes back unchanged.
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //report acceptance to the target fragment
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,getActivity().getIntent());

            }

        };

        // Closing with back or an outside touch calls neither listener, so the target then
        // receives no result at all.
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //report cancellation to the target fragment
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,getActivity().getIntent());

            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(positiveButton, positiveButtonListener);
        builder.setNegativeButton(negativeButton, negativeButtonListener);
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
