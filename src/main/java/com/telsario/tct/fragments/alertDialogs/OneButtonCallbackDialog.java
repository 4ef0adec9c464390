package com.telsario.tct.fragments.alertDialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This fragment given a title, message and button text will allow the user to launch a dialog box & alert the user.
 * Pressing the button reports the result back to the target fragment.
 */
public class OneButtonCallbackDialog extends DialogFragment {

    private String title = "Title";
    private String message = "Message";
    private String buttonText = "Ok";

    public OneButtonCallbackDialog()
    {

    }

    /**
     * This function is called on the creating of this fragment with the relevant information contained within to allow
     * the construction of this fragment.
     * @param title The title of the dialog
     * @param message The message we wish to show to the user
     * @param buttonText the text we wish to appear on the button
     */
    public void initialise(String title, String message, String buttonText)
    {
        // Values live only in fields, not in the fragment arguments, so a dialog recreated by the
        // framework shows the defaults above. Call this before the dialog is shown.
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A target fragment must be set before this dialog is shown, because the press is
        // delivered straight to its onActivityResult. The data is always the activity's launching
        // intent.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                //report the button press to the target fragment
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,getActivity().getIntent());

            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(message);
        // The single button sits in the negative slot but still reports RESULT_OK.
        builder.setNegativeButton(buttonText, buttonListener);
        builder.setTitle(title);
        // Create the AlertDialog object and return it
        return builder.create();
    }


}
