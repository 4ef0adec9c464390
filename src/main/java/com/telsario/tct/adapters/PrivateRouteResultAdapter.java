/*
 * Feeds a list of private-route direction steps to a list view, showing each row with a 1-based
 * step number, a duration, the instruction text and a distance. updatePrivateRouteResultSteps
 * replaces the list and notifies the view, which then calls getCount and getView. getView reuses
 * recycled rows through a ViewHolder stored in each row's tag. Tapping a row builds a MapData for
 * that step and the fragment's route, stores it on mainActivity.mapData and activates a new
 * TctMapFragment.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Step;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteResultFragment;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.Collections;
import java.util.List;

public class PrivateRouteResultAdapter extends BaseAdapter{
    private final Context context;
    /**
     * Starts as the shared empty list so getCount returns 0 before any update; later the caller's
     * list is assigned by reference, not copied.
     */
    public List<Step> steps = Collections.emptyList();
    private final MainActivity mainActivity;
    private PrivateRouteResultFragment privateRoutesFragment;

    public PrivateRouteResultAdapter(Context context, MainActivity mainActivity, PrivateRouteResultFragment privateRoutesFragment) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.privateRoutesFragment = privateRoutesFragment;
    }
    /**
     * directionSteps must not be null, because getCount calls size on it; notifyDataSetChanged
     * makes the list view rebind its rows from the new list.
     */
    public void updatePrivateRouteResultSteps(List<Step> directionSteps) {
        ThreadPreconditions.checkOnMainThread();
        this.steps = directionSteps;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so a recycled row is rebound without repeating the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView stepNumber;
        TextView duration;
        TextView instruction;
        TextView distance;
        RelativeLayout clickableArea;

        public ViewHolder(TextView stepNumber, TextView duration, TextView instruction, TextView distance, RelativeLayout clickableArea) {
            this.stepNumber = stepNumber;
            this.duration = duration;
            this.instruction = instruction;
            this.distance = distance;
            this.clickableArea = clickableArea;
        }
    }

    /**
     * The map is opened with both the single step and the whole route, taken from the owning
     * fragment at tap time rather than when the row was bound.
     */
    private void showStepOnMap(Step step) {
        MapData mapData = new MapData();
        // map state for a selected private route direction step
        mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_ROUTE_STEP;
        mapData.step = step;
        mapData.privateRoute = privateRoutesFragment.getPrivateRoute();
        mainActivity.mapData = mapData;

        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Step getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with a step when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated with attachToRoot
        // false (the list view adds it itself) and its holder is cached in the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_direction_step, parent, false);

            TextView stepNumber = (TextView) convertView.findViewById(R.id.textview_tile_directions_number);
            TextView duration = (TextView) convertView.findViewById(R.id.textview_directions_duration);
            TextView instruction = (TextView) convertView.findViewById(R.id.textview_tile_directions_description);
            TextView distance = (TextView) convertView.findViewById(R.id.textview_tile_directions_distance);
            RelativeLayout clickableArea = (RelativeLayout) convertView.findViewById(R.id.private_route_direction_step_button);

            holder = new ViewHolder(stepNumber,duration,instruction,distance, clickableArea);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Step step = getItem(position);

        // A duration whose intValue is 0 shows "< 1min"; any other whole-minute count is formatted
        // by DateUtility, so the fractional part is dropped first.
        String timeStampString = (step.getDuration().intValue() == 0) ?  "< 1min" : (""+ DateUtility.convertMinutesToTimeString(step.getDuration().intValue()));
        String distanceInfo = DistanceUtility.getDistanceString(step.getDistance());
        // Positions are 0-based, so position 0 shows "1.".
        holder.stepNumber.setText(""+(position+1)+".");
        holder.duration.setText(timeStampString);
        holder.instruction.setText(step.getInstructions());
        holder.distance.setText(distanceInfo);
        // The listener is set again on every bind, so a recycled row opens the step it now shows,
        // held in the final local step.
        holder.clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStepOnMap(step);
            }
        });

        return convertView;
    }
}
