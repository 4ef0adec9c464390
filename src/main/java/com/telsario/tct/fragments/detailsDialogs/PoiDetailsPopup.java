/*
 * Shows a point of interest's name and description, with buttons to close the dialog or get
 * directions. Before showing, call initialise for a private-transport results host or
 * initialisePublic for a public-transport one. Whichever host is set receives getDirectionsToPoi
 * and the unBlur on dismiss. When both are set, the private host wins, because only
 * fragmentPrivate is tested for null.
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
import android.widget.TextView;

import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.fragments.privateTransport.PrivatePoiResultsFragment;
import com.telsario.tct.fragments.publicTransport.PublicPoiResultsFragment;

public class PoiDetailsPopup extends DialogFragment
{
    public static final String Tag = "MyConnectDetailsPopup";
    private Location pointOfInterest;
    /**
     * A null value here routes every host call to fragmentPublic.
     */
    private PrivatePoiResultsFragment fragmentPrivate = null;
    private PublicPoiResultsFragment fragmentPublic = null;


    public void initialise(PrivatePoiResultsFragment f, Location poi)
    {
        pointOfInterest = poi;
        fragmentPrivate = f;
    }

    public void initialisePublic(PublicPoiResultsFragment f, Location poi)
    {
        pointOfInterest = poi;
        fragmentPublic = f;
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
        View rootView = inflater.inflate(R.layout.fragment_pois_details, container, false);

        TextView textView = (TextView) rootView.findViewById(R.id.textview_dialog_poi_detail_view_name);
        textView.setText(pointOfInterest.getName());

        textView = (TextView) rootView.findViewById(R.id.textview_dialog_poi_detail_view_address);
        // The address line shows the location's description.
        textView.setText(pointOfInterest.getDescription());

        Button button = (Button) rootView.findViewById(R.id.dialog_poi_detail_view_button_close_);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        button = (Button) rootView.findViewById(R.id.dialog_poi_detail_view_button_directions_);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDirections();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // If the private host is null, the public host must be set, or this call fails.
        if (fragmentPrivate == null)
        {
            fragmentPublic.unBlur();
        }
        else
        {
            fragmentPrivate.unBlur();
        }

        super.onDismiss(dialog);
    }

    private void getDirections()
    {
        if (fragmentPrivate == null)
        {
            fragmentPublic.getDirectionsToPoi(pointOfInterest);
        }
        else
        {
            fragmentPrivate.getDirectionsToPoi(pointOfInterest);
        }

        // Dismissing after the host has handled directions runs onDismiss, which unblurs the same
        // host.
        getDialog().dismiss();
    }
}
