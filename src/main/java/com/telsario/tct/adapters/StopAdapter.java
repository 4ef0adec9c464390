/*
 * Lists Stop entries with name, operator and, when the device location is usable, the distance to
 * the stop. The adapter is Filterable: StopsFilter builds a case-insensitive name match over
 * originalData and publishes it into filteredData, which is the only list getCount, getItem and
 * getView read. Tapping a stop records it in the shared PublicRouteQuery and RouteQueryHelper
 * entries of MainActivity.dataObjects, hides the fragment's drop-down and navigates back.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.RouteQueryHelper;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StopAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private MainActivity mainActivity;

    private PublicRouteSearchFragment fragment;
    /**
     * originalData is the full set searched by the filter, and filteredData is the subset
     * currently displayed.
     */
    private List<Stop> originalData = Collections.emptyList();
    private List<Stop> filteredData = Collections.emptyList();
    private StopsFilter filter;

    public StopAdapter(final MainActivity mainActivity, final PublicRouteSearchFragment fragment) {
        this.mainActivity = mainActivity;
        context = mainActivity.getApplicationContext();
        this.fragment = fragment;
    }

    /**
     * Both fields reference the given list, so any earlier filter is dropped; this method sends no
     * change notification.
     */
    public void updateStops(final List<Stop> results) {
        originalData = results;
        filteredData = originalData;
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so the visible rows shrink when a filter narrows it.
        return filteredData.size();
    }

    @Override
    public Stop getItem(final int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id and is relative to the filtered list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TextView mTextView_stopName;
        LinearLayout mImageView_Stop;
        ImageView mImageView_type;
        TextView mDistance;
        TextView mOperator;
        // Views are looked up once per inflated row and kept in a ViewHolder tag for reuse.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_stop_tile, parent, false);
            mImageView_type = (ImageView) convertView.findViewById(R.id.imageview_stop_operator_icon);
            mTextView_stopName = (TextView) convertView.findViewById(R.id.textview_stop_name);
            mImageView_Stop = (LinearLayout) convertView.findViewById(R.id.imageview_stop_tile);
            mDistance = (TextView) convertView.findViewById(R.id.textview_stop_distance);
            mOperator = (TextView) convertView.findViewById(R.id.textview_operator_name);

            // assign viewholder to the tag
            final ViewHolder viewHolder = new ViewHolder(mImageView_type, mTextView_stopName, mImageView_Stop, mDistance, mOperator);
            convertView.setTag(viewHolder);
        } else {
            // retrieve viewholder
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            mImageView_type = viewHolder.icon;
            mTextView_stopName = viewHolder.stopName;
            mImageView_Stop = viewHolder.stopTile;
            mDistance = viewHolder.distanceTextView;
            mOperator = viewHolder.operatorTextView;
        }

        final Stop stop = getItem(position);
        final String operatorName = stop.getOperator();
        mOperator.setText(operatorName);
        mTextView_stopName.setText(stop.getName());
        // Rebound on each call so a recycled tile selects the stop it now shows.
        mImageView_Stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectStop(stop);
            }
        });
        // Starts empty, so a recycled row loses its old distance when location use is off,
        // unavailable or not yet initialised; all three checks must pass before a distance is
        // computed.
        String dist = "";
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
            // Only the first stop point is used. An empty stop point list throws
            // IndexOutOfBoundsException.
            final Point stopPoint = stop.getStopPoints().get(0).getPoint();
            // Measures from the location service's current point to the stop's first point and
            // formats the result as display text.
            dist = DistanceUtility.getDistanceString(DistanceUtility.getDistanceBetween(mainActivity.mLocationService.getPoint(), stopPoint));
        }
        mDistance.setText(dist);

        return convertView;
    }

    /**
     * RouteQueryHelper must already be stored in dataObjects, or setSelectedOperator throws
     * NullPointerException; PublicRouteQuery is created when missing.
     */
    public void selectStop(final Stop s) {
        mainActivity.hideKeyboard();
        final RouteQuery routeQuery;
        if (!mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            routeQuery = new RouteQuery();
        } else {
            routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }
        final RouteQueryHelper queryHelper = (RouteQueryHelper) mainActivity.dataObjects
                .get("RouteQueryHelper");
        // The operator of the chosen stop becomes the selected operator, and show-all-operator
        // stops is turned off.
        queryHelper.setSelectedOperator(s.getOperator());
        queryHelper.setShowAllOperatorStops(false);

        // Search state DEPARTURE sets the start and DESTINATION sets the end. Any other state
        // stores only the operator changes.
        if (queryHelper.getSearchState() == RouteQueryHelper.DEPARTURE) {
            routeQuery.setStartLocation(s.getStopPoints().get(0).getPoint());
            routeQuery.setStartLocationText(s.getName());
        } else if (queryHelper.getSearchState() == RouteQueryHelper.DESTINATION) {
            routeQuery.setEndLocation(s.getStopPoints().get(0).getPoint());
            routeQuery.setEndLocationText(s.getName());
        }
        // Both entries are put back, so a newly created query is saved and the previous screen
        // reads the updated values.
        mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
        mainActivity.dataObjects.put("RouteQueryHelper", queryHelper);
        // The drop-down is hidden before navigating back.
        fragment.hideDropDown();
        mainActivity.onBackPressed();

    }

    // filter stops according to name search
    private class StopsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Android's Filter runs this method on a worker thread and publishResults on the main
            // thread, so this method only reads originalData and builds a new list.
            final FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // if no filter is given, pass original list to view
                results.values = originalData;
                results.count = originalData.size();
            } else {
                // if filter is given, only pass matching stops to view
                final List<Stop> filteredList = new ArrayList<Stop>();
                for (final Stop data : originalData) {
                    // Both sides are lowercased, so the constraint "park" matches a stop named
                    // "Central Park" but not "Parade".
                    if (data.getName().toLowerCase()
                            .contains(constraint.toString().toLowerCase())) {
                        filteredList.add(data);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Every result replaces filteredData, so a filter that matches nothing empties the list.
            filteredData = (List<Stop>) results.values;
            // An empty result invalidates the data set, and any other result signals a change so
            // the view redraws with the new rows.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public Filter getFilter() {

        // Created on first request and then reused, so every caller shares one StopsFilter.
        if (filter == null) {
            filter = new StopsFilter();
        }
        return filter;
    }

    /**
     * Caches the five views of one stop tile for recycled rows.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView stopName;
        LinearLayout stopTile;
        TextView distanceTextView;
        TextView operatorTextView;

        private ViewHolder(final ImageView icon, final TextView stopName, final LinearLayout stopTile,
                           final TextView distanceTextView, final TextView operatorTextView) {
            this.icon = icon;
            this.stopName = stopName;
            this.stopTile = stopTile;
            this.distanceTextView = distanceTextView;
            this.operatorTextView = operatorTextView;
        }
    }

}
