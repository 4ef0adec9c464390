/*
 * Lists private-transport route options as lettered tiles showing travel time, arrival time and
 * distance. Each row's map button puts the route into MainActivity's mapData with the
 * PRIVATE_TRANSPORT_RESULT state and opens TctMapFragment. The tile itself opens
 * PrivateRouteResultFragment for that route. Routes are replaced as a whole by
 * updatePrivateRoutes, which calls notifyDataSetChanged so the list redraws.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PrivateRoute;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteResultFragment;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.Collections;
import java.util.List;

public class PrivateRouteOptionAdapter extends BaseAdapter {

    private MainActivity mainActivity;
    private final Context context;
    /**
     * Starts as the immutable empty list, so the list shows no rows until updatePrivateRoutes
     * supplies data.
     */
    private List<PrivateRoute> privateRoutes = Collections.emptyList();

    public PrivateRouteOptionAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.context = mainActivity.getApplicationContext();
    }

    public void updatePrivateRoutes(List<PrivateRoute> data) {
        ThreadPreconditions.checkOnMainThread();
        privateRoutes = data;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return privateRoutes.size();
    }

    @Override
    public PrivateRoute getItem(int position) {
        return privateRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View row;
        final TextView routeOptionLetter;
        final TextView travelTime, distance, arrivalTime;
        final ImageView mapButton;
        final LinearLayout tileButton;
        if (view == null) {
            // A new row is inflated only when none is offered for reuse. Its child views are then
            // cached in a ViewHolder tag so later binds skip findViewById.
            row = LayoutInflater.from(context).inflate(R.layout.listitem_private_route_option, viewGroup, false);
            routeOptionLetter = row.findViewById(R.id.textview_private_route_option_letter);
            travelTime = row.findViewById(R.id.textview_private_route_option_travel_time);
            distance = row.findViewById(R.id.textview_private_route_option_distance);
            arrivalTime = row.findViewById(R.id.textview_private_route_option_arrival_time);
            mapButton = row.findViewById(R.id.imageview_private_route_option_map);
            tileButton = row.findViewById(R.id.imageview_public_route_option_background);
            ViewHolder holder = new ViewHolder(routeOptionLetter, travelTime, distance, arrivalTime, mapButton, tileButton);
            row.setTag(holder);
        } else {
            row = view;
            final ViewHolder viewHolder = (ViewHolder) row.getTag();
            routeOptionLetter = viewHolder.routeOptionLetter;
            travelTime = viewHolder.travelTime;
            distance = viewHolder.distance;
            arrivalTime = viewHolder.arrivalTime;
            mapButton = viewHolder.mapButton;
            tileButton = viewHolder.tileButton;
        }

        final PrivateRoute privateRoute = getItem(position);
        // Listeners are rebound on every call and capture this bind's route, so a recycled row
        // opens the route it currently shows.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRouteOptionOnMap(mapButton, privateRoute);
            }
        });
        tileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRouteOptionDirections(tileButton, privateRoute);
            }
        });
        // The same estimated total time drives both fields: arrival is the current time offset by
        // it, and travel time is that value converted to a time string.
        arrivalTime.setText(DateUtility.currentTimeOffsetBy(privateRoute.getEstimatedTotalTime()));
        travelTime.setText(DateUtility.convertMinutesToTimeString(privateRoute.getEstimatedTotalTime()));
        // The letter comes from the position, so the first route is A and the second is B;
        // getLetterFromIndex handles positions past Z.
        routeOptionLetter.setText(getLetterFromIndex(position));
        int distanceVal = privateRoute.getTotalDistance();
        // Only positive distances are shown. A total of 0 or less leaves the field blank, which
        // also clears text left over from a recycled row.
        if (distanceVal > 0) {
            distance.setText(DistanceUtility.getDistanceString(distanceVal));
        } else {
            distance.setText("");
        }
        return row;
    }

    void showRouteOptionOnMap(View view, PrivateRoute privateRoute) {
        // The state and route are written to mapData before TctMapFragment is activated. The
        // fragment is built here with no arguments, so mapData is the only thing this method
        // passes it.
        mainActivity.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_RESULT; // Set the map state to show map preview
        mainActivity.mapData.privateRoute = privateRoute;
        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    void showRouteOptionDirections(View view, PrivateRoute privateRoute) {
        // The route is set on the new fragment before activation. The fragment is shown with
        // TRANSIT_ENTER_MASK instead of the activity's transitionType used for the map.
        PrivateRouteResultFragment fragment = new PrivateRouteResultFragment();
        fragment.setPrivateRoute(privateRoute);
        mainActivity.activateFragment(PrivateRouteResultFragment.Tag, fragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    /**
     * Maps 0 to "A" through 25 to "Z", so index 2 gives "C", while index 26 or more returns null
     * instead of a letter. A negative index is not checked and throws
     * ArrayIndexOutOfBoundsException.
     */
    String getLetterFromIndex(int index) {
        char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        if (index > letters.length - 1) {
            return null;
        }
        return Character.toString(letters[index]);
    }

    private static class ViewHolder {
        TextView routeOptionLetter;
        TextView travelTime, distance, arrivalTime;
        ImageView mapButton;
        LinearLayout tileButton;
        private ViewHolder(TextView routeOptionLetter, TextView travelTime, TextView distance, TextView arrivalTime, ImageView mapButton, LinearLayout tileButton) {
            this.routeOptionLetter = routeOptionLetter;
            this.travelTime = travelTime;
            this.distance = distance;
            this.arrivalTime = arrivalTime;
            this.mapButton = mapButton;
            this.tileButton = tileButton;
        }
    }

}
