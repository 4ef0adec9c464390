/*
 * Shows the private transport portal screen, where three pairs of image and text buttons open the
 * route, incidents and POI search fragments through MainActivity.activateFragment. On creation it
 * sets the activity's mode, title and current screen. It also records this portal as the last one
 * used and dismisses any progress dialog the activity still has showing. When its once-off
 * information dialog is due, it fades an overlay in behind the dialog, and unBlur, from
 * IBlurrable, fades the overlay back out.
 */
package com.telsario.tct.fragments.privateTransport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.detailsDialogs.OnceOffInformationDialog;
import com.telsario.tct.interfaces.IBlurrable;

public class PrivateTransportFragment extends Fragment implements IBlurrable{

    public static final String Tag = "PrivateTransportFragment";

    private MainActivity mainActivity;

    /**
     * Mode, action bar title and currentScreen are activity fields that every screen in this
     * package sets for itself. This method therefore runs both at creation and on each resume, so
     * the portal's values come back after another screen has changed them.
     */
    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.PRIVATE_TRANSPORT_PORTAL);
        mainActivity.getSupportActionBar().setTitle(R.string.private_transport_portal);
        mainActivity.currentScreen = MainActivity.TRANSPORT_PORTALS;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        // gotoState is set to 0 on every resume. The other screens in this package set it to 2 or
        // 4.
        mainActivity.gotoState = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes MainActivity hosts this fragment. The field must be assigned before
        // updateContext, which dereferences it.
        mainActivity = (MainActivity)getActivity();

        updateContext();

        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences();

        // The portal name is stored under the key "previous_protal_used", and any reader must use
        // exactly the same key. apply() writes it asynchronously.
        sharedPreferences.edit().putString("previous_protal_used", "PrivateTransport").apply();

        // The activity's progressDialog stays null until some screen creates one, as
        // AnnouncementsSearchFragment does, so the null check must come before isShowing.
        if(mainActivity.progressDialog != null)
        {
            if(mainActivity.progressDialog.isShowing())
            {
                mainActivity.progressDialog.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_private_transport, container, false);

        // Each action has an image button and a text button wired to the same handler, so a change
        // to one action means changing both listeners.
        view.findViewById(R.id.imagebutton_private_portal_route_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivateRouteSearch(v);
            }
        });

        view.findViewById(R.id.button_private_portal_route_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivateRouteSearch(v);
            }
        });

        view.findViewById(R.id.imagebutton_private_portal_incidents_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncidentsSearch(v);
            }
        });

        view.findViewById(R.id.button_private_portal_incidents_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncidentsSearch(v);
            }
        });

        view.findViewById(R.id.imagebutton_private_portal_poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivatePoiSearch(v);
            }
        });

        view.findViewById(R.id.button_private_portal_poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivatePoiSearch(v);
            }
        });

        // isShowDialog decides whether the dialog appears. setBlurrableFragment gives the dialog
        // this fragment, so the dialog can reach unBlur.
        OnceOffInformationDialog dialog = new OnceOffInformationDialog();
        dialog.initialise(mainActivity, R.string.private_transport_portal_once_off_content, "PrivateTransportOnceOffDialog");
        dialog.setBlurrableFragment(this);

        if(dialog.isShowDialog()) {
            ImageView imageView = (ImageView) view.findViewById(R.id.private_transport_alpha_blur_overlay);

            imageView.setVisibility(View.VISIBLE);
            // The overlay fades from fully transparent to 0.7 opacity over 500 ms. setFillAfter
            // keeps it at 0.7 once the animation ends, instead of letting it jump back.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0.7f);

            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            imageView.startAnimation(alphaAnimation);

            // The dialog is shown through the activity's shared fragment manager under the tag
            // "dialog".
            dialog.show(mainActivity.fragmentManager, "dialog");
        }

        return view;
    }

    /**
     * Builds a fresh PrivateRouteSearchFragment on each click and passes it to the activity with
     * its Tag, true and TRANSIT_ENTER_MASK. The incidents and POI methods below follow the same
     * pattern.
     */
    public void showPrivateRouteSearch(View view)
    {
        PrivateRouteSearchFragment fragment = new PrivateRouteSearchFragment();
        mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, fragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    public void showIncidentsSearch(View view)
    {
        IncidentsSearchFragment fragment = new IncidentsSearchFragment();
        mainActivity.activateFragment(IncidentsSearchFragment.Tag, fragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    public void showPrivatePoiSearch(View view)
    {
        PrivatePoiSearchFragment fragment = new PrivatePoiSearchFragment();
        mainActivity.activateFragment(PrivatePoiSearchFragment.Tag, fragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    @Override
    public void unBlur() {
        // getView returns null once the fragment's view is destroyed, so findViewById would throw
        // there. The empty catch absorbs that and any other failure and leaves the overlay as it
        // is.
        try {
            View view = getView();
            ImageView imageView = (ImageView) view.findViewById(R.id.private_transport_alpha_blur_overlay);

            // Reverses the fade from onCreateView, going from 0.7 back to transparent over 500 ms
            // and held at 0 by setFillAfter. The overlay stays VISIBLE but draws nothing.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0);

            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            imageView.startAnimation(alphaAnimation);
        }
        catch(Exception e)
        {

        }
    }
}
