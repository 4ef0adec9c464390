/*
 * Shows the public-transport portal, where three actions (route search, announcements search and
 * point-of-interest search) are each wired to two views on the layout. onCreate records this
 * portal in shared preferences under "previous_protal_used" and sets both the activity's gotoState
 * and this fragment's gotoOnBackPressed to 0. Building or resuming the view puts MainActivity into
 * portal mode with the portal title, and each action pushes a new search fragment through
 * MainActivity.activateFragment.
 */
package com.telsario.tct.fragments.publicTransport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.TctFragment;
import com.telsario.tct.interfaces.IBlurrable;

/**
 * Public transport portal, giving access to route, announcements and stop searches.
 */

public class PublicTransportFragment extends TctFragment  implements IBlurrable {

    public static final String Tag = "PublicTransportFragment";
    MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and fetched again in onCreateView. The cast throws unless the host is
        // MainActivity.
        mainActivity = (MainActivity) getActivity();
        gotoOnBackPressed = 0;
        mainActivity.gotoState = 0;
        SharedPreferences sharedPref = mainActivity.getSharedPreferences();
        // apply() writes in the background, so onCreate does not wait for the preference to reach
        // disk.
        sharedPref.edit().putString("previous_protal_used", "PublicTransport").apply();

        // A progress dialog still showing from the previous screen would otherwise stay over the
        // portal. The same check runs again in onCreateView.
        if(mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
            mainActivity.progressDialog.dismiss();
        }
    }

    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.PUBLIC_TRANSPORT_PORTAL);
        mainActivity.getSupportActionBar().setTitle(R.string.public_transport_portal);

        mainActivity.currentScreen = MainActivity.TRANSPORT_PORTALS;
    }

    /**
     * Runs updateContext each time the fragment resumes, so returning to the portal restores its
     * mode, title and currentScreen, and resets gotoState to 0 again.
     */
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // Safe to call before the view is inflated because updateContext touches only the
        // activity, not getView().
        updateContext();

        View view = inflater.inflate(R.layout.fragment_public_transport, container, false);

        // Public Route Search Click events
        view.findViewById(R.id.imagebutton_public_portal_route_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicRouteSearch(v);
            }
        });

        view.findViewById(R.id.button_public_portal_route_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicRouteSearch(v);
            }
        });

        // Announcements Search Click events
        view.findViewById(R.id.imagebutton_public_portal_announcements_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncementsSearch(v);
            }
        });

        view.findViewById(R.id.button_public_portal_announcements_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncementsSearch(v);
            }
        });


        // Public POI Search Events
        view.findViewById(R.id.image_button_public_portal_poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicPoiSearch(v);
            }
        });

        view.findViewById(R.id.button_public_portal_poi_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublicPoiSearch(v);
            }
        });

        if(mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
            mainActivity.progressDialog.dismiss();
        }

        return view;
    }

    /**
     * Each call creates a new fragment instance. The tag, the true flag and the enter transition
     * are passed straight to activateFragment.
     */
    public void showPublicRouteSearch(View source) {
        PublicRouteSearchFragment publicRouteSearchFragment = new PublicRouteSearchFragment();
        mainActivity.activateFragment(PublicRouteSearchFragment.Tag, publicRouteSearchFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);

    }

    /**
     * Registered under the literal tag "AnnouncementsSearchFragment".
     */
    public void showAnnouncementsSearch(View source) {
        AnnouncementsSearchFragment announcementsSearchFragment = new AnnouncementsSearchFragment();
        mainActivity.activateFragment("AnnouncementsSearchFragment", announcementsSearchFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    public void showPublicPoiSearch(View source)
    {
        PublicPoiSearchFragment publicPoiSearchFragment = new PublicPoiSearchFragment();
        mainActivity.activateFragment(PublicPoiSearchFragment.Tag, publicPoiSearchFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    /**
     * Runs the same fade as the result screen's unBlur, from 0.7 alpha to 0 over 500 ms, on this
     * layout's overlay. The fade starts from 0.7 whatever the overlay's current state, and an
     * exception such as a null view is ignored.
     */
    @Override
    public void unBlur(){
        try{
            ImageView backgroundBlur = (ImageView)getView().findViewById(R.id.public_transport_alpha_blur_overlay);
            AlphaAnimation transit = new AlphaAnimation( 0.7F, 0F);
            transit.setDuration(500);
            transit.setFillAfter(true);
            backgroundBlur.startAnimation(transit);
        }catch (Exception ex){};
    }
}
