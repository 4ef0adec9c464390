/*
 * Lists the private route options handed in through setPrivateRouteOptions and offers buttons to
 * start a new trip or edit the current one. Both buttons open PrivateRouteSearchFragment. The
 * new-trip button first replaces the "PrivateRouteQuery" entry in the activity's dataObjects with
 * an empty RouteQuery, while the edit button keeps the stored query.
 */
package com.telsario.tct.fragments.privateTransport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PrivateRouteOptionAdapter;
import com.telsario.tct.dataObjects.PrivateRoute;
import com.telsario.tct.dataObjects.RouteQuery;

import java.util.List;

public class PrivateRouteOptionsFragment extends Fragment
{
    public static String Tag = "PrivateRouteOptionsFragment";

    /**
     * Passed directly to the adapter in onCreateView, so it must be set before the view is
     * created.
     */
    List<PrivateRoute> privateRouteOptions;
    MainActivity mainActivity;

    /**
     * getActivity() returns null while the fragment is not yet attached, which is why onCreateView
     * reads the activity again.
     */
    public void setPrivateRouteOptions(List<PrivateRoute> privateRouteOptions)
    {
        this.privateRouteOptions = privateRouteOptions;
        mainActivity = (MainActivity) getActivity();
    }

    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.PRIVATE_ROUTE);
        mainActivity.getSupportActionBar().setTitle(R.string.route_options);
        ImageButton listButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        listButton.setImageResource(R.drawable.listlr);
        searchButton.setImageResource(R.drawable.arrowupgit);
        mapButton.setImageResource(R.drawable.mapgit);

        // Unlike the other screens in this package, currentScreen is set inside updateContext, so
        // it is applied both when the view is built and on every resume.
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_private_route_options, container, false);
        // The activity is read again here because the value cached by setPrivateRouteOptions may
        // have been taken before the fragment was attached.
        mainActivity = (MainActivity) getActivity();

        // Called here as well as in onResume, so the title and footer icons are already correct
        // when the view is first shown.
        updateContext();

        PrivateRouteOptionAdapter adapter = new PrivateRouteOptionAdapter(mainActivity);
        adapter.updatePrivateRoutes(privateRouteOptions);

        ListView list = (ListView)view.findViewById(R.id.listview_private_route_options);
        list.setAdapter(adapter);

        Button newTripButton = (Button)view.findViewById(R.id.button_private_route_options_new_trip);

        newTripButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The empty query overwrites the stored one, so the search screen starts blank
                // instead of showing the previous trip.
                RouteQuery query = new RouteQuery();
                mainActivity.dataObjects.put("PrivateRouteQuery", query);
                mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), true, mainActivity.transitionType);
            }
        });

        Button editTripButton = (Button)view.findViewById(R.id.button_private_route_options_edit_trip);

        editTripButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The stored "PrivateRouteQuery" is left as it is, so the search screen opens with
                // the previous trip's values.
                mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), true, mainActivity.transitionType);
            }
        });

        return view;
    }
}
