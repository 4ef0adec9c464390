/*
 * Shows one incident's type, posting date, location and notes in a panel-styled dialog. Callers
 * must call setIncidentResultsFragment and setIncident before the view is built, because
 * onCreateView reads both fields and reaches the activity's databaseManager through the results
 * fragment. The map button passes the incident back to that fragment and then closes the dialog.
 * The close button, the map button and a system dismissal all end in onDismiss, which asks the
 * same fragment to unBlur.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.fragments.privateTransport.IncidentsResultsFragment;
import com.telsario.tct.utilities.DateUtility;

public class IncidentsDetailsPopup extends DialogFragment
{
    public static final String Tag = "MyConnectDetailsPopup";
    /**
     * Set through setIncident and read without a null check in onCreateView and viewOnMap, so it
     * must be set before the dialog is shown.
     */
    private Incident incident;
    /**
     * Host results fragment: the dialog gets the activity from it, calls its showIncidentOnMap,
     * and unblurs it on dismiss.
     */
    private IncidentsResultsFragment fragment;

    public void setIncidentResultsFragment(IncidentsResultsFragment f)
    {
        fragment = f;
    }

    public void setIncident(Incident i)
    {
        incident = i;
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
        View rootView = inflater.inflate(R.layout.dialog_detail_view_incidents, container, false);

        MainActivity activity = (MainActivity)(fragment.getActivity());
        String address = incident.getLocationDescription();

        TextView textView = (TextView) rootView.findViewById(R.id.textview_incidents_dialog_detail_view_type);
        // The type label is the resource's text when the database knows the incident's resource
        // id, and the literal "General" otherwise.
        textView.setText(activity.databaseManager.hasResource(incident.getResourceId())? activity.databaseManager.getResourceFromId(incident.getResourceId()).getText() : "General");

        //an invalid start date leaves the posted field unset
        try
        {
            textView = (TextView) rootView.findViewById(R.id.textview_incidents_dialog_detail_posted);
            // If toDisplayDate throws on the start date, the catch below swallows it and the
            // posted field keeps the layout's text.
            textView.setText(DateUtility.toDisplayDate(incident.getStartDate()));
        }
        catch (Exception e)
        {
            //ignore
        }

        textView = (TextView) rootView.findViewById(R.id.textview_incidents_dialog_detail_view_address);
        textView.setText(address);

        textView = (TextView) rootView.findViewById(R.id.textview_incidents_dialog_detail_view_notes);
        textView.setText(incident.getDescription());

        Button btn = (Button) rootView.findViewById(R.id.dialog_incidents_detail_view_button_close);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        ImageButton imgBtn = (ImageButton) rootView.findViewById(R.id.dialog_incidents_detail_view_button_map);
        imgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewOnMap();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Every dismissal path comes through here, so the host is unblurred whether the user taps
        // close, taps map or backs out.
        fragment.unBlur();
        super.onDismiss(dialog);
    }

    private void viewOnMap()
    {
        // The host acts on the incident first, then dismiss runs onDismiss, which unblurs the
        // host.
        fragment.showIncidentOnMap(incident);
        getDialog().dismiss();
    }
}
