/*
 * Shows a plain message string with a close button, using the wayfinder dialog layout with its
 * icon hidden. Unlike the other popups in this package, it keeps no host fragment, so dismissing
 * it unblurs nothing and initialise only has to supply the text.
 */
package com.telsario.tct.fragments.detailsDialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.tct.R;

public class UserInformationPopup extends DialogFragment
{
    public static final String Tag = "UserInformationPopup";
    private String details;

    public void initialise(String d)
    {
        // Read in onCreateView, so this must be called before the dialog is shown.
        details = d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_Panel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_wayfinder, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textview_wayfinder_dialog_detail);
        textView.setText(details);

        ImageView  imageView = (ImageView) rootView.findViewById(R.id.imageview_detials_wayfinder_icon);
        // GONE rather than INVISIBLE, so the unused icon takes no space in the shared layout.
        imageView.setVisibility(View.GONE);

        Button button = (Button) rootView.findViewById(R.id.dialog_wayfinder_detail_view_button_close);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Does nothing beyond the default dismissal, because there is no host to unblur.
        super.onDismiss(dialog);
    }
}
