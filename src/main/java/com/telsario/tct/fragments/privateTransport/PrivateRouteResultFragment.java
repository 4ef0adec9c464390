/*
 * Shows step-by-step directions for the PrivateRoute set through setPrivateRoute, with total
 * distance, arrival time, duration, and a heading built from the "PrivateRouteQuery" stored in the
 * activity's dataObjects. The add-to-favourites button posts that query to the remote API as a
 * non-public Favourite. On success the returned id is copied onto the local Favourite, which is
 * then saved to the local database, and the button's listener is replaced so later taps only show
 * an "already stored" error. Both the route and the stored query must exist before onCreateView,
 * since both are dereferenced there.
 */
package com.telsario.tct.fragments.privateTransport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PrivateRouteResultAdapter;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.dataObjects.PrivateRoute;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.networking.WimtApiClient;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.DistanceUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivateRouteResultFragment extends Fragment
{
    public static String Tag = "DirectionsFragment";

    private PrivateRoute privateRoute;
    private MainActivity mainActivity;

    public void setPrivateRoute(PrivateRoute privateRoute)
    {
        // Must be called before onCreateView, which reads the route's steps, distance and time
        // without a null check.
        this.privateRoute = privateRoute;
    }

    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.PRIVATE_ROUTE);
        mainActivity.getSupportActionBar().setTitle(R.string.directions_large);
        ImageButton listButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        listButton.setImageResource(R.drawable.listlr);
        searchButton.setImageResource(R.drawable.arrowupgit);
        mapButton.setImageResource(R.drawable.mapgit);
    }

    /**
     * The adapter is given this fragment itself, so it can read the route through this getter.
     */
    public PrivateRoute getPrivateRoute()
    {
        return privateRoute;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 3;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // The activity is cached and the screen context applied as early as onCreate; onResume
        // applies the context again each time the screen returns.
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_directions, container, false);
        // The adapter receives the application context, the activity and this fragment.
        PrivateRouteResultAdapter adapter = new PrivateRouteResultAdapter(mainActivity.getApplicationContext(), mainActivity, this);

        adapter.updatePrivateRouteResultSteps(privateRoute.getSteps());
        final ListView list = (ListView)view.findViewById(R.id.listview_directions);
        list.setAdapter(adapter);

        TextView totalDistanceText = (TextView)view.findViewById(R.id.textview_private_route_summary_distance);
        String distance = DistanceUtility.getDistanceString(privateRoute.getTotalDistance());
        totalDistanceText.setText(distance);

        TextView estimatedArrivalTimeText = (TextView)view.findViewById(R.id.textview_private_route_summary_arrival_time);
        // The same estimated total time feeds both fields: here it is an offset from the current
        // time to give an arrival time, and below it is formatted as a duration.
        String arrivalTime = DateUtility.currentTimeOffsetBy(privateRoute.getEstimatedTotalTime());
        estimatedArrivalTimeText.setText(arrivalTime);

        TextView durationText = (TextView)view.findViewById(R.id.textview_private_route_summary_duration);
        String duration = DateUtility.convertMinutesToTimeString(privateRoute.getEstimatedTotalTime());
        durationText.setText(duration);

        ImageView addToFavouritesText = (ImageView)view.findViewById(R.id.imagebutton_private_route_add_to_favourites);
        addToFavouritesText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addToFavourites();
            }
        });

        RouteQuery routeQuery = (RouteQuery)mainActivity.dataObjects.get("PrivateRouteQuery");

        // The heading is "<start> to <end>", for example "Home to Office", taken from the stored
        // query rather than from the route.
        String directionsheading = routeQuery.getStartLocationText() + " to " + routeQuery.getEndLocationText();

        TextView directionHeading = (TextView)view.findViewById(R.id.textview_private_route_directions_heading);
        directionHeading.setText(directionsheading);

        return view;
    }

    private void setFavouriteUnclickable()
    {
        // getView() must be non-null here, which is why the success callback checks it before
        // calling this method.
        ImageButton addToFavouritesText = (ImageButton)getView().findViewById(R.id.imagebutton_private_route_add_to_favourites);
        addToFavouritesText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(getString(R.string.error), getString(R.string.already_stored_as_favourite), getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        });
    }

    /**
     * The progress dialog is held by the activity and is dismissed in both callbacks.
     */
    private void addToFavourites()
    {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.adding_to_favourites));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        RouteQuery routeQuery = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
        // This changes the stored query object itself, not a copy, so anything else reading
        // "PrivateRouteQuery" sees it as non-public from now on.
        routeQuery.setPublic(false);
        final Favourite favourite = new Favourite(routeQuery);

        WimtApiClient.getWimtApiClient(mainActivity).postFavourite(favourite, new Callback<Favourite>()
        {
            @Override
            public void success(Favourite returnedFavourite, Response response)
            {
                mainActivity.progressDialog.dismiss();
                OneButtonDialog dialog = new OneButtonDialog();
                // The reply may come after the screen was left, so the strings come from the
                // activity.
                dialog.initialise(mainActivity.getString(R.string.success), mainActivity.getString(R.string.successfully_added_to_favourites), mainActivity.getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");

                // Only success swaps the listener, and only while the view is there. After a
                // failure the original listener stays, so the user can try again.
                if (getView() != null)
                    setFavouriteUnclickable();

                // The server's id is copied onto the local Favourite before it is saved, so the
                // database record carries the same id as the server.
                favourite.setFavouriteId(returnedFavourite.getFavouriteId());
                mainActivity.databaseManager.addFavourite(favourite);
            }

            @Override
            public void failure(RetrofitError error)
            {
                // On failure nothing is written to the local database.
                mainActivity.progressDialog.dismiss();
                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(mainActivity.getString(R.string.error), mainActivity.getString(R.string.error_storing_favourite), mainActivity.getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        });

    }
}
