/*
 * Lists payment stations with their type, name, business hours and, when location is available,
 * their distance from the user, and narrows the list by name through a Filter. Two lists are kept:
 * originalData holds everything set by updatePaymentStations, while filteredData is what getCount,
 * getItem and getView read. The filter builds a subset of originalData and publishResults swaps
 * that subset into filteredData. Row buttons hand the chosen station to MyConnectStationsFragment,
 * either for its detail popup or to show it on the map.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.fragments.menu.MyConnectStationsFragment;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaymentStationAdapter extends BaseAdapter implements Filterable {

    private MainActivity mainActivity;
    private final Context context;
    private MyConnectStationsFragment fragment;
    /**
     * originalData and filteredData may be the same list object. Filtering never changes either
     * list in place; it only replaces the filteredData reference.
     */
    private List<PaymentStation> originalData = Collections.emptyList();
    private List<PaymentStation> filteredData = Collections.emptyList();
    private PaymentStationFilter filter;

    public PaymentStationAdapter(final Context context, MainActivity mainActivity, MyConnectStationsFragment fragment) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.fragment = fragment;
    }

    /**
     * Update the list of payment stations with new data
     * @param items - new payment station data to display
     */
    public void updatePaymentStations(final List<PaymentStation> items) {
        ThreadPreconditions.checkOnMainThread();
        // Resetting filteredData to the new data drops any active filter, so text typed earlier is
        // not applied to the new items until the filter runs again.
        originalData = items;
        filteredData = originalData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public PaymentStation getItem(int i) {
        return filteredData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TextView heading, name, tradingHours, distance;
        final ImageView mapButton;
        final RelativeLayout detailButton;
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.listitem_tile_map_detail, viewGroup, false);
            heading = view.findViewById(R.id.textview_tile_map_detail_heading);
            name = view.findViewById(R.id.textview_tile_map_detail_description1);
            tradingHours = view.findViewById(R.id.textview_tile_map_detail_description2);
            distance = view.findViewById(R.id.textview_tile_map_detail_distance);
            mapButton = view.findViewById(R.id.imageview_tile_map_detail_button_map);
            detailButton = view.findViewById(R.id.imageview_tile_map_detail_button_detail);
            ViewHolder holder = new ViewHolder(heading, name, distance, tradingHours, mapButton, detailButton);
            view.setTag(holder);
        } else {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            heading = viewHolder.heading;
            name = viewHolder.name;
            tradingHours= viewHolder.tradingHours;
            distance = viewHolder.distance;
            mapButton = viewHolder.mapButton;
            detailButton = viewHolder.detailButton;
        }
        heading.setText(filteredData.get(position).getPaymentStationType());
        name.setText(filteredData.get(position).getName());
        tradingHours.setText(filteredData.get(position).getBusinessHours());
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
            // Set distance only if we are using the GPS/Location service and it is initialised
            distance.setText(DistanceUtility.getDistanceString(DistanceUtility.getDistanceBetween(mainActivity.mLocationService.getPoint(), filteredData.get(position).getPoint())));
        } else {
            // Clearing the field matters because the row may be recycled and could otherwise still
            // show another station's distance.
            distance.setText("");
        }
        // The click listeners capture this bind's position and are reset each time, so they follow
        // the row's current item in filteredData.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentStationOnMap(position);
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentStationDetailPopup(position);
            }
        });
        return view;
    }

    public void showPaymentStationDetailPopup(int position) {
        PaymentStation paymentStation = filteredData.get(position);
        fragment.showPopup(paymentStation);
    }

    /**
     * The fragment receives the whole unfiltered list plus an index. For example, with
     * filteredData [C] drawn from originalData [A, B, C], position 0 becomes index 2. indexOf
     * returns -1 if no element of originalData equals the station.
     */
    public void showPaymentStationOnMap(int position) {
        // position refers to the filtered list; map it back to the full list
        fragment.showPaymentStationOnMap(originalData, originalData.indexOf(filteredData.get(position)));
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and then reused, so every getFilter call returns the same filter
        // instance.
        if (filter == null) {
            filter = new PaymentStationFilter();
        }
        return filter;
    }

    /**
     * Caches the six child views of a row; it is stored as the row's tag when the row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView heading, name, distance, tradingHours;
        ImageView mapButton;
        RelativeLayout detailButton;

        public ViewHolder(TextView heading, TextView name, TextView distance, TextView tradingHours, ImageView mapButton, RelativeLayout detailButton) {
            this.heading = heading;
            this.name = name;
            this.distance = distance;
            this.tradingHours = tradingHours;
            this.mapButton = mapButton;
            this.detailButton = detailButton;
        }
    }

    private class PaymentStationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                filterResults.values = originalData;
                filterResults.count = originalData.size();
            } else {
                // Matching is a case-insensitive substring test on the name. For example,
                // constraint "MALL" keeps a station named "City Mall" but not one named "Market".
                List<PaymentStation> resultsData = new ArrayList<>();
                for (PaymentStation payStn : originalData) {
                    if (payStn.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                        resultsData.add(payStn);
                }
                filterResults.values = resultsData;
                filterResults.count = resultsData.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Every result replaces filteredData, so a filter that matches nothing empties the list.
            filteredData = (List<PaymentStation>) results.values;
            // An empty result calls notifyDataSetInvalidated instead of notifyDataSetChanged,
            // marking the data as no longer valid rather than just changed.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
