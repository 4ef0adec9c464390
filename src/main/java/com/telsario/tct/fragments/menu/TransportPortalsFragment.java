/*
 * Shows a menu screen with two choices, public or private transport, where an image button and a
 * text button for each choice call the same handler. On create and on every resume it sets the
 * host activity's mode, gotoState and action-bar title for this screen and closes the activity's
 * progress dialog if it is showing. A choice first calls the activity's matching activate method
 * and then asks the activity to show a new portal fragment, so the host must be MainActivity.
 */
package com.telsario.tct.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.privateTransport.PrivateTransportFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;

public class TransportPortalsFragment extends Fragment
{
    /**
     * TODO: This must be a friendly name, not the actual class name, but it must change to reflect each class using it. The class name is sufficient.
     */
    public static final String Tag = "TransportPortalsFragment";

    /**
     * Host activity, set once in onCreate; onCreateView, onResume and both show methods all read
     * it.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onResume, so this field is set before they use it;
        // the cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainActivity) getActivity();
        updateContext();
        //Stop spinner if active
        if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) mainActivity.progressDialog.dismiss();

    }

    /**
     * Shared by onCreate and onResume so the activity's mode, gotoState and title match this
     * screen whenever it is created or resumed.
     */
    private void updateContext()
    {
        mainActivity.gotoState = 6;
        mainActivity.activateMode(MainActivity.AppContext.TRANSPORT_PORTALS);
        mainActivity.getSupportActionBar().setTitle(R.string.transport_portals);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onCreate runs once per instance, but onResume runs each time the fragment comes back to
        // the foreground, so the context is applied again here.
        updateContext();

        //Stop spinner if active
        if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) mainActivity.progressDialog.dismiss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View returnView = inflater.inflate(R.layout.fragment_transport_portals, container, false);
        // Both the image buttons and the text buttons open the matching portal
        returnView.findViewById(R.id.image_button_public_transport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPublicTransportPortal(v);
            }
        });

        returnView.findViewById(R.id.button_public_transport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPublicTransportPortal(v);
            }
        });

        returnView.findViewById(R.id.image_button_private_transport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPrivateTransportPortal(v);
            }
        });

        returnView.findViewById(R.id.button_private_transport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPrivateTransportPortal(v);
            }
        });

        // Stop Spinner if active
        if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) mainActivity.progressDialog.dismiss();
        return returnView;
    }

    /**
     * The clicked view is passed in but not read; the result is the same from the image button or
     * the text button.
     */
    public void showPrivateTransportPortal(View v)
    {
        // The activity is switched to private transport before the portal fragment is shown, and
        // showPublicTransportPortal keeps the same order.
        mainActivity.activatePrivateTransport();
        mainActivity.activateFragment("PrivateTransportFragment", new PrivateTransportFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);

    }

    public void showPublicTransportPortal(View v)
    {
        mainActivity.activatePublicTransport();
        mainActivity.activateFragment("PublicTransportFragment", new PublicTransportFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);

    }
}
