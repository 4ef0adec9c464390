/*
 * Shows the public transport itineraries found for a trip and lets the user edit the current
 * search or start a new one. The caller hands over the results with setPublicRouteOptions before
 * the fragment is created. onCreate then stores them in the activity's shared dataObjects map and
 * sets the activity's mode, title and footer icons, and onResume sets them again. onCreateView
 * fills the list and may show a once-off dialog over a faded overlay when the stored query
 * excludes modes or operators. unBlur fades that overlay back out.
 */
package com.telsario.tct.fragments.publicTransport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PublicRouteOptionAdapter;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.detailsDialogs.OnceOffInformationDialog;
import com.telsario.tct.interfaces.IBlurrable;

import java.util.List;

import transportapisdk.models.Itinerary;

public class PublicRouteOptionsFragment extends Fragment implements IBlurrable {

    public static String Tag = "PublicRouteOptionsFragment";
    MainActivity mainActivity;
    List<Itinerary> publicRouteOptions;

    /**
     * Must be called before onCreate, because onCreate stores this list and onCreateView passes it
     * to the adapter.
     */
    public void setPublicRouteOptions(List<Itinerary> resultRoutes) {
        publicRouteOptions = resultRoutes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later method reads mainActivity, so it relies on onCreate having run first, which
        // the fragment lifecycle ensures for onCreateView and onResume.
        mainActivity = (MainActivity)getActivity();

        mainActivity.dataObjects.put("PublicRoutesResultsList", publicRouteOptions);

        updateContext();
    }



    /**
     * Sets public-route mode, the trip-options title, this screen's footer icons and NORMAL as the
     * current screen. It runs from both onCreate and onResume, so this screen's chrome is restored
     * when the user comes back to it.
     */
    private void updateContext() {

        mainActivity.activateMode(MainActivity.AppContext.PUBLIC_ROUTE);

        mainActivity.getSupportActionBar().setTitle(R.string.get_trip_options);

        ImageButton list = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton search = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton map = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        list.setImageResource(R.drawable.listlr);
        search.setImageResource(R.drawable.arrowupgit);
        map.setImageResource(R.drawable.mapgit);

        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContext();

        mainActivity.gotoState = 2;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_public_route_options, container, false);

        PublicRouteOptionAdapter adapter = new PublicRouteOptionAdapter(mainActivity);
        adapter.updatePublicRoutes(publicRouteOptions);
        ((ListView)rootView.findViewById(R.id.listview_public_route_options)).setAdapter(adapter);

        ((Button)rootView.findViewById(R.id.button_public_route_options_edit_trip)).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Leaves "PublicRouteQuery" as it is, so the search screen opens with the query that
            // produced these results.
            mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), true, mainActivity.transitionType);
        }});

        ((Button)rootView.findViewById(R.id.button_public_route_options_new_trip)).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Puts a newly constructed RouteQuery in place of the old one before opening the
            // search screen.
            mainActivity.dataObjects.put("PublicRouteQuery", new RouteQuery());
            mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), true, mainActivity.transitionType);
        }});


        //Show only the 1st time excluded modes / operators are used to find routes
        if (hasExcludedModes() || hasExcludedOperators()) {
            // The same dialog key is used whether modes or operators are excluded, so both cases
            // share one once-off flag.
            OnceOffInformationDialog dialog = new OnceOffInformationDialog();
            dialog.initialise(mainActivity, R.string.excluded_modes_once_off_message, "ExcludedOperatorsOnceOffDialog");
            dialog.setBlurrableFragment(this);

            if (dialog.isShowDialog()) {
                ImageView blur = (ImageView) rootView.findViewById(R.id.public_transport_options_alpha_blur_overlay);
                blur.setVisibility(View.VISIBLE);

                // The overlay fades from 0 to 0.7 alpha over 500 ms. setFillAfter keeps it at 0.7
                // afterwards; without it the overlay would drop back to its un-animated look.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.7f);

                animation.setDuration(500);
                animation.setFillAfter(true);
                blur.startAnimation(animation);

                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        }

        return rootView;
    }

    /**
     * Returns true only when a query is stored, its excluded-operators list is non-null and the
     * list has at least one entry. A missing key or a null list gives false. hasExcludedModes
     * below follows the same rule for modes.
     */
    private boolean hasExcludedOperators() {
        RouteQuery query = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
        if(query != null && query.getExcludedOperators() != null){
            return query.getExcludedOperators().size() > 0;
        }

        return false;
    }

    private boolean hasExcludedModes() {
        RouteQuery query = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
        if(query != null && query.getExcludedModes() != null){
            return query.getExcludedModes().size() > 0;
        }

        return false;
    }

    @Override
    public void unBlur() {
        // Plays the opening fade in reverse, from 0.7 to 0, and fill-after holds the overlay
        // invisible. Any exception, such as getView() returning null once the view is gone, is
        // caught and ignored, so the call then does nothing.
        try {
            ImageView blur = (ImageView) getView().findViewById(R.id.public_transport_options_alpha_blur_overlay);

            AlphaAnimation animation = new AlphaAnimation(0.7f, 0.0f);

            animation.setDuration(500);
            animation.setFillAfter(true);
            blur.startAnimation(animation);
        }
        catch (Exception e){
        }
    }

}
