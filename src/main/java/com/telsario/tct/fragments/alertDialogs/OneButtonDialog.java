package com.telsario.tct.fragments.alertDialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This fragment given a title, message and button text will allow the user to launch a dialog box & alert the user
 * if a one button response is needed. Use this method for alerting the user to an error if a callback response is not
 * needed.
 */
public class OneButtonDialog extends DialogFragment {
    private String title = "Title";
    private String message = "Message";
    private String buttonText = "Ok";

    public OneButtonDialog()
    {

    }

    /**
     * This function will set all the necessary member variables for this fragment.
     * @param title  The title of the dialog
     * @param message The message we want to show to the user
     * @param buttonText The text we want to appear on the button
     */
    public void initialise(String title, String message, String buttonText)
    {
        // Delegates to setFields so both entry points set the same fields.
        setFields(title, message, buttonText);
    }

    /**
     * This function will set all fields required by the backend of this fragment.
     * @param title  The title of the dialog
     * @param message The message we want to show to the user
     * @param buttonText The text we want to appear on the button
     */
    public void setFields(String title, String message, String buttonText)
    {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The press only closes the dialog. No result is sent anywhere, so no target fragment is
        // needed.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //dismiss the dialog
               dismissAllowingStateLoss();
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        // The single button sits in the negative slot. Its position is the only thing that differs
        // from a positive button here.
        builder.setNegativeButton(buttonText, buttonListener);
        builder.setTitle(title);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
