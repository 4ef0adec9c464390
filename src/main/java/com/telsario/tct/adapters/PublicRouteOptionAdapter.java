/*
 * Feeds a list of public-transport itineraries to a list view, one route-option row each. For each
 * row getView derives a relative departure text, the arrival time, the first leg's walking
 * distance, start and end stop names, the transport-mode icons and whether the myCitiCard icon
 * shows. The helper methods read the itinerary's legs for these values, and setModeImage fills up
 * to seven icon slots in order. Tapping a row opens a PublicRouteResultFragment with the whole
 * list and the chosen index and records that index in mainActivity.dataObjects.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.publicTransport.PublicRouteResultFragment;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import transportapisdk.models.Itinerary;
import transportapisdk.models.Leg;

public class PublicRouteOptionAdapter extends BaseAdapter {
    private MainActivity mainActivity;
    private final Context context;
    /**
     * Starts empty so getCount returns 0 until updatePublicRoutes supplies a list; the given list
     * is then held by reference.
     */
    private List<Itinerary> values = Collections.emptyList();
    public PublicRouteOptionAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // The application context is the one used to inflate rows.
        this.context = mainActivity.getApplicationContext();
    }

    /**
     * itineraries must not be null, because getCount calls size on it; notifying makes the list
     * view rebind every row.
     */
    public void updatePublicRoutes(List<Itinerary> itineraries) {
        ThreadPreconditions.checkOnMainThread();
        this.values = itineraries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Itinerary getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Seven mode icon slots plus the modeEtc marker that appears when the legs fill all seven.
     */
    private class ViewHolder {
        TextView departureTime;
        TextView distance;
        TextView startLocation;
        TextView endLocation;
        ImageView myCitiCard;

        ImageView firstMode;
        ImageView secondMode;
        ImageView thirdMode;
        ImageView fourthMode;
        ImageView fifthMode;
        ImageView sixthMode;
        ImageView seventhMode;
        TextView modeEtc;

        LinearLayout clickableArea;

        private ViewHolder(TextView departureTime, TextView distance, TextView startLocation, TextView endLocation, ImageView myCitiCard, ImageView firstMode, ImageView secondMode, ImageView thirdMode,
                           ImageView fourthMode, ImageView fifthMode, ImageView sixthMode, ImageView seventhMode, TextView modeEtc, LinearLayout clickableArea) {
            this.departureTime = departureTime;
            this.distance = distance;
            this.startLocation = startLocation;
            this.endLocation = endLocation;
            this.myCitiCard = myCitiCard;
            this.firstMode = firstMode;
            this.secondMode = secondMode;
            this.thirdMode = thirdMode;
            this.fourthMode = fourthMode;
            this.fifthMode = fifthMode;
            this.sixthMode = sixthMode;
            this.seventhMode = seventhMode;
            this.modeEtc = modeEtc;
            this.clickableArea = clickableArea;
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_public_route_option, parent, false);
            TextView departureTime = (TextView) convertView.findViewById(R.id.departure_time_tile);
            TextView distance = (TextView) convertView.findViewById(R.id.distance_startlocation_public_option);
            TextView startLocation = (TextView) convertView.findViewById(R.id.start_location_option_tile);
            TextView endLocation = (TextView) convertView.findViewById(R.id.end_location_option_tile);
            ImageView myCitiCard = (ImageView) convertView.findViewById(R.id.myconnect_card_public_result_option);

            ImageView firstMode = (ImageView) convertView.findViewById(R.id.mode_first);
            ImageView secondMode = (ImageView) convertView.findViewById(R.id.mode_second);
            ImageView thirdMode = (ImageView) convertView.findViewById(R.id.mode_third);
            ImageView fourthMode = (ImageView) convertView.findViewById(R.id.mode_fourth);
            ImageView fifthMode = (ImageView) convertView.findViewById(R.id.mode_fifth);
            ImageView sixthMode = (ImageView) convertView.findViewById(R.id.mode_sixth);
            ImageView seventhMode = (ImageView) convertView.findViewById(R.id.mode_seventh);

            TextView modeEtc = (TextView) convertView.findViewById(R.id.mode_etc);

            LinearLayout clickableArea = (LinearLayout) convertView.findViewById(R.id.imageview_public_route_option_background);

            holder = new ViewHolder(departureTime, distance, startLocation, endLocation, myCitiCard, firstMode, secondMode, thirdMode, fourthMode,
                    fifthMode, sixthMode, seventhMode, modeEtc, clickableArea);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Itinerary itinerary = getItem(position);

        String departureTimeIso;
        String arrivalTime = "";
        String departureTime = "";
        // Any exception while reading or parsing the times is swallowed, so both strings stay "",
        // and the row then reads "Leaving in: " and "Arriving at: " with nothing after.
        try{
            departureTimeIso = itinerary.getDepartureTime();
            departureTime = DateUtility.getTimeDifferenceDisplayString(DateUtility.isoFormatStringToLocalDate(departureTimeIso));
            arrivalTime = DateUtility.dateToTimeString(DateUtility.isoFormatStringToLocalDate(itinerary.getArrivalTime()));
            DateUtility.dateToTimeString(DateUtility.isoFormatStringToLocalDate(itinerary.getArrivalTime()));

        } catch (Exception e) {
            // times that cannot be parsed are left blank
        }
        String distance = "";
        // Only a first leg of type Walking gives a distance, i.e. the walk to the first stop;
        // get(0) requires at least one leg.
        if (itinerary.getLegs().get(0).getType().equalsIgnoreCase("Walking")) {
            distance = DistanceUtility.getDistanceString(itinerary.getLegs().get(0).getDistance().getValue());
        }
        String startLocation = getStartLocationText(itinerary);
        String endLocation = getEndLocationText(itinerary);
        ArrayList<String> modes = getModes(itinerary);

        String departTimeText = "";
        // Compared case-insensitively, the "now" returned by getTimeDifferenceDisplayString
        // becomes "Leaving now"; any other value, e.g. "5 min", becomes "Leaving in: 5 min".
        if (departureTime.equalsIgnoreCase("now")) {
            departureTime = "Leaving now";
        } else {
            departureTime = "Leaving in: "+departureTime;
        }

        holder.departureTime.setText(departTimeText+""+departureTime);
        holder.distance.setText(distance);
        holder.startLocation.setText(startLocation+" - "+endLocation);
        holder.endLocation.setText("Arriving at: "+arrivalTime);
        if (isUsingMyCiti(itinerary)) {
            holder.myCitiCard.setVisibility(View.VISIBLE);
        } else {
            holder.myCitiCard.setVisibility(View.GONE);
        }

        // Every slot is hidden first because a recycled row may still show icons from an itinerary
        // with more legs.
        holder.firstMode.setVisibility(View.GONE);
        holder.secondMode.setVisibility(View.GONE);
        holder.thirdMode.setVisibility(View.GONE);
        holder.fourthMode.setVisibility(View.GONE);
        holder.fifthMode.setVisibility(View.GONE);
        holder.sixthMode.setVisibility(View.GONE);
        holder.seventhMode.setVisibility(View.GONE);
        holder.modeEtc.setVisibility(View.GONE);

        // Index of the next icon slot, advanced once per leg.
        int modeNumber = 0;

        // Modes other than the five names listed leave their slot hidden but still advance
        // modeNumber, leaving a gap. Once seven slots are used, modeEtc is shown and the loop
        // stops: with nine legs, slots 0 to 6 show legs one to seven and the last two appear only
        // as modeEtc.
        for (String mode : modes) {
            if (mode.equalsIgnoreCase("Walking")) {
                setModeImage(holder, convertView.getResources().getDrawable(R.drawable.walkinggit), modeNumber);
            } else if (mode.equalsIgnoreCase("Rail")) {
                setModeImage(holder, convertView.getResources().getDrawable(R.drawable.train), modeNumber);
            } else if(mode.equalsIgnoreCase("Bus")) {
                setModeImage(holder, convertView.getResources().getDrawable(R.drawable.bus), modeNumber);
            }else if(mode.equalsIgnoreCase("Boat")) {
                setModeImage(holder, convertView.getResources().getDrawable(R.drawable.boat), modeNumber);
            }else if(mode.equalsIgnoreCase("Taxi")) {
                setModeImage(holder, convertView.getResources().getDrawable(R.drawable.taxi), modeNumber);
            }
            modeNumber++;
            if (modeNumber == 7) {
                holder.modeEtc.setVisibility(View.VISIBLE);
                break;
            }
        }
        // Set on every bind so a recycled row opens the position it now shows.
        holder.clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteOptionResult(position);
            }
        });
        return convertView;
    }

    /**
     * Walk, Bus, Walk gives the bus leg's first stop name; an itinerary with only walking legs
     * falls back to the address of the first leg's first waypoint.
     */
    private String getStartLocationText(Itinerary itinerary) {
        for (Leg leg: itinerary.getLegs()) {
            if (!leg.getType().equalsIgnoreCase("Walking")) {
                return leg.getWaypoints().get(0).getStop().getName();
            }
        }
        return itinerary.getLegs().get(0).getWaypoints().get(0).getLocation().getAddress();
    }

    /**
     * Mirrors getStartLocationText from the end: the last non-walking leg's final stop name, or
     * else the address of the last waypoint of the last leg.
     */
    private String getEndLocationText(Itinerary itinerary) {
        for (int i = itinerary.getLegs().size()-1; i >= 0; i--) {
            Leg leg = itinerary.getLegs().get(i);
            if (!leg.getType().equalsIgnoreCase("Walking")) {
                int wayPointSize = leg.getWaypoints().size()-1;
                return leg.getWaypoints().get(wayPointSize).getStop().getName();
            }
        }
        int legSize = itinerary.getLegs().size()-1;
        int wayPointSize = itinerary.getLegs().get(legSize).getWaypoints().size()-1;

        return itinerary.getLegs().get(legSize).getWaypoints().get(wayPointSize).getLocation().getAddress();
    }
    /**
     * Slot indexes 0 to 6 map to the seven icons; any other value changes nothing.
     */
    public void setModeImage(ViewHolder holder, Drawable modeImage, int modeNumber) {
        if (modeNumber == 0) {
            holder.firstMode.setImageDrawable(modeImage);
            holder.firstMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 1) {
            holder.secondMode.setImageDrawable(modeImage);
            holder.secondMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 2) {
            holder.thirdMode.setImageDrawable(modeImage);
            holder.thirdMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 3) {
            holder.fourthMode.setImageDrawable(modeImage);
            holder.fourthMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 4) {
            holder.fifthMode.setImageDrawable(modeImage);
            holder.fifthMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 5) {
            holder.sixthMode.setImageDrawable(modeImage);
            holder.sixthMode.setVisibility(View.VISIBLE);
        } else if (modeNumber == 6) {
            holder.seventhMode.setImageDrawable(modeImage);
            holder.seventhMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One entry per leg, in leg order; walking legs are recorded as "Walking" without consulting
     * their line, and other legs use the mode of their line.
     */
    public ArrayList<String> getModes(Itinerary itinerary) {
        ArrayList<String> modes = new ArrayList<>();
        for (Leg l: itinerary.getLegs()) {
            if (l.getType().equalsIgnoreCase("Walking")) {
                modes.add("Walking");
            } else {
                modes.add(l.getLine().getMode());
            }
        }
        return modes;
    }

    /**
     * Returns true at the first non-walking leg whose agency name matches case-insensitively;
     * walking legs are skipped, so their line is never read.
     */
    public boolean isUsingMyCiti(Itinerary itinerary) {
        boolean usingMyCiti = false;
        for (Leg l: itinerary.getLegs()) {
            if (!l.getType().equalsIgnoreCase("Walking")) {
                if (l.getLine().getAgency().getName().equalsIgnoreCase("MyCiTi")) {
                    usingMyCiti = true;
                    break;
                }
            }
        }
        return usingMyCiti;
    }

    /**
     * The detail fragment gets the full list and the index; the index is also stored as a string,
     * e.g. "2", under "PublicResultSelectedIndex".
     */
    public void showRouteOptionResult(int position) {
        PublicRouteResultFragment publicRouteResultFragment = new PublicRouteResultFragment();
        publicRouteResultFragment.initialise(values, position);
        mainActivity.dataObjects.put("PublicResultSelectedIndex", ""+position);
        mainActivity.activateFragment(PublicRouteResultFragment.Tag, publicRouteResultFragment, true, mainActivity.transitionType);
    }
}
