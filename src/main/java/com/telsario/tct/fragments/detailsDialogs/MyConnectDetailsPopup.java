/*
 * Shows a payment station's name, contact number, type, hours, address and trading limits, and
 * lets the user dial the number or ask for directions. The dialog can be hosted by a
 * MyConnectStationsFragment or a TctMapFragment. Wherever fragment is null the code falls back to
 * mapFragment, so setPaymentStation and at least one host setter must be called before the view is
 * created. Directions go to whichever host is set. On dismiss, only the stations fragment is
 * unblurred; a map host gets no unBlur call.
 */
package com.telsario.tct.fragments.detailsDialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.menu.MyConnectStationsFragment;

public class MyConnectDetailsPopup extends DialogFragment
{
    public static final String Tag = "MyConnectDetailsPopup";
    /**
     * Station that fills every label and whose contact number is dialled.
     */
    private PaymentStation paymentStation;
    /**
     * Host when opened from the stations list; null means the dialog was opened from the map and
     * mapFragment is used instead.
     */
    private MyConnectStationsFragment fragment;
    private TctMapFragment mapFragment;

    public void setMyConnectStationFragment(MyConnectStationsFragment f)
    {
        fragment = f;
    }

    public void setPaymentStation(PaymentStation ps)
    {
        paymentStation = ps;
    }

    public void setTctMapFragment(TctMapFragment f)
    {
        mapFragment = f;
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
        View rootView = inflater.inflate(R.layout.dialog_detail_view, container, false);
        final TextView contactTextView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_contact);

        boolean conditionsAreNone = true;

        // Joins the non-empty load, sale and mover conditions in that order, with ", " between
        // them. For example, load "A", an empty sale condition and mover "C" give "A, C".
        String limits = "";

        if (paymentStation.getLoadCondition() != null && paymentStation.getLoadCondition().length() > 0)
        {
            conditionsAreNone = false;
            limits += paymentStation.getLoadCondition();
        }

        if (paymentStation.getSaleCondition() != null && paymentStation.getSaleCondition().length() > 0)
        {
            conditionsAreNone = false;
            if (limits.length() > 0) limits += ", ";
            limits += paymentStation.getSaleCondition();
        }

        if (paymentStation.getMoverCondition() != null && paymentStation.getMoverCondition().length() > 0)
        {
            conditionsAreNone = false;
            if (limits.length() > 0) limits += ", ";
            limits += paymentStation.getMoverCondition();
        }

        // When all three conditions are null or empty, the label reads "None" instead of an empty
        // string.
        if (conditionsAreNone) limits = "None";


        // setPaintFlags replaces all of the view's paint flags with FAKE_BOLD_TEXT_FLAG alone; it
        // does not add the flag to the existing ones.
        contactTextView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        TextView textView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_name);
        textView.setText(paymentStation.getName());

        textView = contactTextView;
        textView.setText(paymentStation.getContactNumber());

        textView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_type);
        textView.setText(paymentStation.getPaymentStationType());

        textView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_hours);
        textView.setText(paymentStation.getBusinessHours());

        textView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_address);
        textView.setText(paymentStation.getAddress());

        textView = (TextView) rootView.findViewById(R.id.textview_dialog_detail_view_limits);
        textView.setText(limits);

        contactTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int phoneType = 1;

                // TelephonyManager is reached through the mainActivity of whichever host is set;
                // the stations fragment is used when it is present.
                if (fragment == null)
                {
                    TelephonyManager telMgr = (TelephonyManager)mapFragment.mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    phoneType = telMgr.getPhoneType();
                }
                else
                {
                    TelephonyManager telMgr = (TelephonyManager)fragment.mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    phoneType = telMgr.getPhoneType();
                }

                // On a device whose phone type is PHONE_TYPE_NONE, tapping the number does
                // nothing.
                if (phoneType != TelephonyManager.PHONE_TYPE_NONE)
                {
                    //the device can make calls, open the dialer with the contact number
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    intent.setData(Uri.parse("tel:" + paymentStation.getContactNumber()));
                    startActivity(intent);
                }
            }
        });

        Button button = (Button) rootView.findViewById(R.id.dialog_detail_view_button_close);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        button = (Button) rootView.findViewById(R.id.dialog_detail_view_button_directions);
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
        // Only the stations host is unblurred; a dialog opened from the map skips this step.
        if (fragment != null)
        {
            fragment.unBlur();
        }

        super.onDismiss(dialog);
    }

    private void getDirections()
    {
        // The stations fragment takes precedence when both hosts are set.
        if (fragment != null)
        {
            fragment.getDirectionsToPayStation(paymentStation);
        }
        else
        {
            mapFragment.getDirectionsToPayStation(paymentStation);
        }
        // Dismissing after the host has handled directions runs onDismiss, so the stations host is
        // unblurred.
        getDialog().dismiss();
    }
}
