/*
 * Shows a wayfinder entry's text and image in a dialog hosted by CityWayfinderFragment, with a
 * single close button. initialise must supply the text, bitmap and host before the view is
 * created, because onCreateView and onDismiss read them directly. The host is unblurred on every
 * dismissal. The layout is shared with UserInformationPopup, which hides the icon that this class
 * fills.
 */
package com.telsario.tct.fragments.detailsDialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.tct.R;
import com.telsario.tct.fragments.menu.CityWayfinderFragment;

public class WayfinderDetailsPopup extends DialogFragment
{
    public static final String Tag = "WayfinderDetailsPopup";
    private Bitmap image;
    private String details;
    /**
     * Host that must be set, since onDismiss calls unBlur on it without a null check.
     */
    private CityWayfinderFragment fragment;

    public void initialise(String d, Bitmap b, CityWayfinderFragment f)
    {
        image = b;
        details = d;
        fragment = f;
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
        // A null bitmap leaves the image view empty.
        imageView.setImageBitmap(image);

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
        // Runs for the close button and for system dismissals alike, so the host never stays
        // blurred after the dialog goes away.
        fragment.unBlur();
        super.onDismiss(dialog);
    }
}
