/*
 * Shows incidents in tile rows with a heading, two text lines, an optional distance and two
 * buttons. updateIncidents swaps in the list, and getView binds each row. It looks up the category
 * text through the activity's databaseManager and measures from the device location when it can.
 * Both buttons pass the row's incident back to the owning IncidentsResultsFragment, through
 * showIncidentOnMap or showIncidentDetails. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.fragments.privateTransport.IncidentsResultsFragment;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.Collections;
import java.util.List;

/**
 * Lists incidents: category, description and location, with a map button and a details area.
 */
public class IncidentAdapter extends BaseAdapter {

    private final Context context;
    private MainActivity mainActivity;
    private IncidentsResultsFragment fragment;
    /**
     * Empty until the first updateIncidents, so no rows are drawn before then.
     */
    private List<Incident> incidents = Collections.emptyList();

    public IncidentAdapter(final Context context, final MainActivity mainActivity, final IncidentsResultsFragment fragment) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.fragment = fragment;
    }

    public void updateIncidents(final List<Incident> items) {
        ThreadPreconditions.checkOnMainThread();
        // The caller's list is kept as it is, and the view is told to rebind.
        incidents = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return incidents.size();
    }

    @Override
    public Incident getItem(final int position) {
        return incidents.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_tile_map_detail, viewGroup, false);
            holder = new ViewHolder((TextView) view.findViewById(R.id.textview_tile_map_detail_heading),
                    (TextView) view.findViewById(R.id.textview_tile_map_detail_description1),
                    (TextView) view.findViewById(R.id.textview_tile_map_detail_description2),
                    (TextView) view.findViewById(R.id.textview_tile_map_detail_distance),
                    (ImageView) view.findViewById(R.id.imageview_tile_map_detail_button_map),
                    (RelativeLayout) view.findViewById(R.id.imageview_tile_map_detail_button_detail));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Incident incident = getItem(position);
        // The category name is the resource text of the incident's id, "General" if there is none.
        holder.heading.setText(mainActivity.databaseManager.hasResource(incident.getResourceId()) ? mainActivity.databaseManager.getResourceFromId(incident.getResourceId()).getText() : "General");
        holder.description.setText(incident.getDescription());
        // The location line goes into the tile layout's second description view.
        holder.location.setText(incident.getLocationDescription());
        // Distance is shown only when location use is on, a location can be had and the location
        // service is initialised; all three must hold before getPoint is read.
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
            holder.distance.setText(DistanceUtility.getDistanceString(DistanceUtility.getDistanceBetween(mainActivity.mLocationService.getPoint(), incident.getPoint())));
        } else {
            // Cleared rather than left alone, because a recycled row would otherwise still show
            // the previous incident's distance.
            holder.distance.setText("");
        }
        // Both listeners are replaced on each bind, so a recycled row acts on the incident it now
        // shows.
        holder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.showIncidentOnMap(incident);
            }
        });
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.showIncidentDetails(incident);
            }
        });
        return view;
    }

    /**
     * Holds the six child views, which are found once per inflated row.
     */
    private static class ViewHolder {
        TextView heading, description, location, distance;
        ImageView mapButton;
        RelativeLayout detailButton;

        private ViewHolder(final TextView heading, final TextView description, final TextView location, final TextView distance,
                           final ImageView mapButton, final RelativeLayout detailButton) {
            this.heading = heading;
            this.description = description;
            this.location = location;
            this.distance = distance;
            this.mapButton = mapButton;
            this.detailButton = detailButton;
        }
    }
}
