/*
 * Shows one public-transport itinerary out of a list of alternatives as a list of stop, walking
 * and total-distance rows, and lets the user step to the previous or next itinerary. initialise
 * must be called with the itineraries and a starting position before the view is created, because
 * onCreateView builds the list straight from them. createList fills the cost, wires the buttons
 * and gives the rows from getRouteResultsList to a PublicRouteResultAdapter. updateContext then
 * sets the header text, action-bar title and footer icons on the shared MainActivity. The position
 * being shown lives in index and is copied into the activity's dataObjects map on every step, and
 * adding a favourite posts the activity's stored route query through WimtApiClient.
 */
package com.telsario.tct.fragments.publicTransport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PublicRouteResultAdapter;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.dataObjects.PublicResultsListItem;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.OnceOffInformationDialog;
import com.telsario.tct.interfaces.IBlurrable;
import com.telsario.tct.networking.WimtApiClient;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.DistanceUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import transportapisdk.models.Direction;
import transportapisdk.models.Geometry;
import transportapisdk.models.Itinerary;
import transportapisdk.models.Leg;
import transportapisdk.models.Waypoint;

/**
 * Implements IBlurrable so the once-off information dialog, which receives this fragment through
 * setBlurrableFragment, can call unBlur to fade out the overlay that onCreateView fades in.
 */
public class PublicRouteResultFragment extends Fragment implements IBlurrable {

    //Constants
    public static final int LOAD_WALKING_DIRECTIONS = 1;
    public static String Tag = "PublicRouteResultFragment";
    //Variables
    private List<Itinerary> publicRoutes;
    MainActivity mainActivity;
    /**
     * Position of the shown itinerary within publicRoutes; the previous and next handlers keep it
     * between 0 and listSize - 1.
     */
    private int index;
    /**
     * Number of itineraries captured by initialise; both navigation handlers do nothing when it is
     * zero.
     */
    private int listSize;
    private Geometry fromPrivateLocation;
    private Geometry toPrivateLocation;
    private PublicRouteResultAdapter adapter;
    private PublicResultsListItem publicResultsListItem;
    private List<PublicResultsListItem> currentList;
    private String walkingHexColor;
    private int walkingIndex;
    private boolean isLoadingWalking = false;

    /**
     * Must run before the view is created. publicRoutes.size() throws if the list is null, and
     * index is not checked here, so a value outside the list only fails later in
     * routes.get(index).
     */
    public void initialise(List<Itinerary> publicRoutes, int index) {
        this.index = index;
        listSize = publicRoutes.size();
        this.publicRoutes = publicRoutes;
    }

    /**
     * Takes the header's start from the first waypoint of the first leg and its end from the last
     * waypoint of the last leg, then sets the time range and cost and switches the activity to the
     * public-route mode, title and footer icons. It reads getView(), so it can only run once the
     * view exists.
     */
    private void updateContext() {
        Itinerary publicRoute = publicRoutes.get(index);

        View view = getView();
        TextView routeType = (TextView) view.findViewById(R.id.textview_public_route_location_to_destination);
        TextView departureTimeText = (TextView) view.findViewById(R.id.textview_public_route_location_to_destination_leaving_now);

        //Get first leg
        Leg firstLeg = publicRoute.getLegs().get(0);
        String from;
        // A walking leg starts at a free location that has an address, while a transit leg starts
        // at a named stop, so where the name comes from depends on the leg type.
        if (firstLeg.getType().equalsIgnoreCase("Walking")) {
            from = firstLeg.getWaypoints().get(0).getLocation().getAddress();
        } else
            from = firstLeg.getWaypoints().get(0).getStop().getName();


        // Get last leg
        int numLegs = publicRoute.getLegs().size() - 1;
        Leg lastLeg = publicRoute.getLegs().get(numLegs);
        int stops = lastLeg.getWaypoints().size() - 1;
        String to = "";
        if (lastLeg.getType().equalsIgnoreCase("Walking")) {
            to = lastLeg.getWaypoints().get(stops).getLocation().getAddress();
        } else
            to = lastLeg.getWaypoints().get(stops).getStop().getName();

        // Build the departure - arrival time range
        String timeToLeavingString = "Leaving now";
        // If either time fails to parse, the text stays "Leaving now" and the rest of the update
        // still runs.
        try {
            Date departureDate   = DateUtility.isoFormatStringToLocalDate(publicRoute.getDepartureTime());
            Date arrivalDate     = DateUtility.isoFormatStringToLocalDate(publicRoute.getArrivalTime());
            // Produces text of the form "<departure> - <arrival>", each part formatted by
            // dateToTimeString.
            timeToLeavingString  = DateUtility.dateToTimeString(departureDate) +" - "+ DateUtility.dateToTimeString(arrivalDate);
        }catch (Exception ex){ }

        routeType.setText(from + " to " + to);
        departureTimeText.setText(timeToLeavingString);
        ((TextView) view.findViewById(R.id.textview_public_route_result_cost)).setText(getCost(publicRoute));

        mainActivity.activateMode(MainActivity.AppContext.PUBLIC_ROUTE);

        String newTitle = "Leaving now";
        // The title counts down to departure. Unless the difference string is "now" (ignoring
        // case), it becomes "Leaving in " followed by that string. A parse failure keeps "Leaving
        // now".
        try {
            String leaving  = DateUtility.getTimeDifferenceDisplayString(DateUtility.isoFormatStringToUtcDate(publicRoute.getDepartureTime()));
            if(!leaving.equalsIgnoreCase("now"))
                 newTitle = "Leaving in "+leaving;
        }catch (Exception ex){   }

        mainActivity.getSupportActionBar().setTitle(newTitle);

        // The footer buttons belong to the activity, so their icons are reset on every update to
        // match this screen.
        ImageButton middleRegion = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton homeRegion = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton rightRegion = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        middleRegion.setImageResource(R.drawable.listlr);
        homeRegion.setImageResource(R.drawable.arrowupgit);
        rightRegion.setImageResource(R.drawable.mapgit);

        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    /**
     * Adds up the fare amounts of non-walking legs that have a fare and rounds to two decimals.
     * For example 10.456 becomes round(1045.6) / 100 = 10.46. A route with no fares gives "0.0",
     * and 12.5 is shown as "12.5".
     */
    private String getCost(Itinerary route) {
        double cost = 0.00;
        for(Leg leg : route.getLegs()){
            if (!leg.getType().equalsIgnoreCase("Walking") && leg.getFare() != null) {
                cost += leg.getFare().getCost().getAmount();
            }
        }

        return Double.toString((Math.round( 100.0 * cost) / 100.0));
    }

    /**
     * Adds up the distance value of every walking leg, in whatever unit Leg.getDistance() reports.
     * The total feeds the "Total walking:" row.
     */
    private int getTotalWalkingDistance(Itinerary route) {
        int distance = 0;
        for(Leg leg : route.getLegs()) {
            if(leg.getType().equalsIgnoreCase("Walking")){
                distance += leg.getDistance().getValue();
            }
         }
        return distance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * updateContext runs here rather than in onCreateView because getView() is only set once
     * onCreateView has returned. Running it here also refreshes the header each time the fragment
     * comes back to the front.
     */
    public void onResume(){
        super.onResume();
        updateContext();
        mainActivity.gotoState = 2;
    }

    /**
     * Caches the host activity. The cast throws if the fragment is hosted by anything other than
     * MainActivity, and every later method relies on this field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view         = inflater.inflate(R.layout.fragment_public_route_result, container, false);
        // Builds the list for the starting itinerary before the view is attached, so it works on
        // the inflated view passed in, not on getView().
        createList(publicRoutes, index, view, false);

        //Show dialog on first load
        OnceOffInformationDialog informationDialog  = new OnceOffInformationDialog();
        informationDialog.initialise(this.mainActivity, R.string.first_trip_result_content, "FirstTripResultPopup");
        informationDialog.setBlurrableFragment(this);

        if(informationDialog.isShowDialog()){
            ImageView backgroundBlur = (ImageView)view.findViewById(R.id.public_transport_result_alpha_blur_overlay);
            backgroundBlur.setVisibility(View.VISIBLE);
            AlphaAnimation transit = new AlphaAnimation( 0.0F, .7f);
            transit.setDuration(500);
            transit.setFillAfter(true);
            backgroundBlur.startAnimation(transit);
             informationDialog.show(mainActivity.fragmentManager, "dialog");
        }

        // Grab textboxes
        TextView previousText = (TextView)view.findViewById(R.id.textview_public_route_result_prev);
        TextView nextTxt    = (TextView)view.findViewById(R.id.textview_public_route_result_next);
        // Set textbox click events
        previousText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviousResult();
            }
        });
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextResult();
            }
        });
        return view;
    }

    /**
     * Creates and populates the list to be displayed
     *
     */
    private void createList(List<Itinerary> routes, int index, View view, boolean loadNextRoute){
        Itinerary thisRoute = routes.get(index);
        String cost  = getCost(thisRoute);

        ((TextView) view.findViewById(R.id.textview_public_route_result_cost)).setText(cost.isEmpty()? ". . ." : cost);
        ((TextView) view.findViewById(R.id.textview_public_route_result_cost)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(getString(R.string.payment_method), "MyCiTi requires a MyConnect card.", getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        });

        //Set up button on click listeners
        TextView previousText = (TextView)view.findViewById(R.id.textview_public_route_result_prev);
        TextView nextTxt    = (TextView)view.findViewById(R.id.textview_public_route_result_next);
        previousText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviousResult();
            }
        });
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextResult();
            }
        });

        // Registering this listener here also restores the add action after
        // setFavouriteUnclickable has replaced it, so moving to another itinerary makes the button
        // add again.
        ImageButton addToFavourite  = (ImageButton)view.findViewById(R.id.imagebutton_public_route_add_to_favourites);
        addToFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourites();
            }
        });

        ListView list = (ListView)view.findViewById(R.id.listview_public_route_result);
        adapter = new PublicRouteResultAdapter(mainActivity.getApplicationContext(), mainActivity, this);
        adapter.updatePublicResults(getRouteResultsList(thisRoute));
        list.setAdapter(adapter);
    }

    /**
     * Flattens the itinerary into rows in leg order. Each transit leg gives a start-stop row,
     * optional intermediate rows and an end-stop row; each walking leg gives a walking-start row
     * plus one row per direction; a total row comes last if there is any walking. For example, a
     * walk with 2 directions, a bus with 4 waypoints and intermediates on, then another walk with
     * 2 directions (all walks having two waypoints) gives 3 + 4 + 3 + 1 = 11 rows.
     */
    private List<PublicResultsListItem> getRouteResultsList(Itinerary thisPublicRoute) {

        ArrayList<PublicResultsListItem> publicRouteResultsList = new ArrayList<>();
        PublicResultsListItem publicResultsListItem;
        // Read once per build, so a change to this setting shows the next time the list is built.
        boolean isShowIntermediateStops = mainActivity.isShowIntermediateStops();

        for (Leg leg : thisPublicRoute.getLegs()) {
            if (!leg.getType().equalsIgnoreCase("Walking")) {

                // Create the start stop list item
                publicResultsListItem = new PublicResultsListItem();
                publicResultsListItem.setStartStop();
                String topText = leg.getWaypoints().get(0).getStop().getName();
                String bottomText = leg.getLine().getAgency().getName() + " on " + leg.getLine().getName();
                String rightText = "";

                // Without a fare the text is empty; otherwise the amount is appended unrounded,
                // e.g. "Approx fare: R 12.5".
                String fares = (leg.getFare() == null) ? "" : "Approx fare: R " + leg.getFare().getCost().getAmount();

                // A departure time that fails to parse leaves the right-hand text empty instead of
                // stopping the whole list.
                try {
                    rightText = DateUtility.isoFormatUtcStringToDisplayDateString(leg.getWaypoints().get(0).getDepartureTime());
                } catch (Exception ex) {
                }
                publicResultsListItem.setTopString(topText);
                publicResultsListItem.setBottomString(bottomText);
                publicResultsListItem.setRightString(rightText);
                publicResultsListItem.setMaxFaresString(fares);
                publicResultsListItem.setMode(leg.getLine().getMode());
                publicResultsListItem.setColourHexCode(leg.getLine().getColour());

                // Add the start stop item to the list
                publicRouteResultsList.add(publicResultsListItem);

                // subList(1, size - 1) drops the first and last waypoints, which get their own
                // start and end rows. With exactly two waypoints the range is empty. The size
                // check avoids subList(1, 0), which would throw when there is only one waypoint.
                if (isShowIntermediateStops && leg.getWaypoints().size() > 1) {
                    for (Waypoint waypoint : leg.getWaypoints().subList(1, leg.getWaypoints().size() - 1)) {
                        // Create the intermediate list item
                        publicResultsListItem = new PublicResultsListItem();
                        publicResultsListItem.setIntermediateStop();
                        String intermediateText = waypoint.getStop().getName();
                        String intermediateDurationString = "";

                        try {
                            intermediateDurationString = DateUtility.isoFormatUtcStringToDisplayDateString(waypoint.getDepartureTime());
                        } catch (Exception eex) {
                        }

                        publicResultsListItem.setBottomString(intermediateText);
                        publicResultsListItem.setRightString(intermediateDurationString);
                        publicResultsListItem.setColourHexCode(leg.getLine().getColour());

                        // Add the intermediate list item to the list
                        publicRouteResultsList.add(publicResultsListItem);
                    }
                }

                // Create the end stop list item
                publicResultsListItem = new PublicResultsListItem();
                publicResultsListItem.setEndStop();
                topText = leg.getWaypoints().get(leg.getWaypoints().size() - 1).getStop().getName();

                String endDurationText = "";
                try {
                    // The end row shows the arrival time of the leg's last waypoint, where the
                    // start row used the first waypoint's departure time.
                    endDurationText = DateUtility.isoFormatUtcStringToDisplayDateString(leg.getWaypoints().get(leg.getWaypoints().size() - 1).getArrivalTime());
                } catch (Exception ex2) {
                }

                publicResultsListItem.setTopString(topText);
                publicResultsListItem.setRightString(endDurationText);
                publicResultsListItem.setColourHexCode(leg.getLine().getColour());

                // Add the end stop list item to the list
                publicRouteResultsList.add(publicResultsListItem);

            } else {

                // Each end of a walk is taken from its stop when the waypoint has no location, and
                // from the location's address and geometry otherwise, so a walk can begin or end
                // at either a stop or a free point.
                publicResultsListItem = new PublicResultsListItem();
                publicResultsListItem.setWalkingStart();
                publicResultsListItem.setWalkingShowing(true);
                String topText = "";

                int legSize = leg.getWaypoints().size() - 1;

                if(leg.getWaypoints().get(legSize).getLocation() == null) {
                    topText = leg.getWaypoints().get(legSize).getStop().getName();
                    publicResultsListItem.setToLocation(leg.getWaypoints().get(legSize).getStop().getGeometry());
                } else {
                    topText = leg.getWaypoints().get(legSize).getLocation().getAddress();
                    publicResultsListItem.setToLocation(leg.getWaypoints().get(legSize).getLocation().getGeometry());
                }

                int durationSeconds = leg.getDuration();
                // Wraps the converted duration in brackets, e.g. "(" + "5 min" + ")", and
                // showDialog later appends this text as it is.
                String rightText = "(" + DateUtility.convertSecondsToTimeString(durationSeconds) + ")";
                walkingHexColor = "#333333";
                String fromAddress = "";


                if(leg.getWaypoints().get(0).getLocation() == null) {
                    fromAddress = leg.getWaypoints().get(0).getStop().getName();
                    publicResultsListItem.setFromLocation(leg.getWaypoints().get(0).getStop().getGeometry());
                } else {
                    fromAddress = leg.getWaypoints().get(0).getLocation().getAddress();
                    publicResultsListItem.setFromLocation(leg.getWaypoints().get(0).getLocation().getGeometry());
                }

                publicResultsListItem.setTopString(topText);
                publicResultsListItem.setRightString(rightText);
                publicResultsListItem.setFromLocationText(fromAddress);
                publicResultsListItem.setToDestinationText(topText);
                publicResultsListItem.setMode("Walking");
                publicResultsListItem.setColourHexCode(walkingHexColor);

                // Add the walking start list item to the list
                publicRouteResultsList.add(publicResultsListItem);

                // Direction rows are numbered from 1, and the row whose number equals the
                // direction count is also marked as the walking end; with 3 directions only the
                // third calls setWalkingEnd. This local index shadows the field, so the itinerary
                // being shown is not affected. The guard checks waypoints, so a leg with a single
                // waypoint gets no direction rows even if it has directions.
                if(leg.getWaypoints().size() > 1) {
                    int index = 1;

                    for (Direction d : leg.getDirections().subList(0, leg.getDirections().size())) {
                        publicResultsListItem = new PublicResultsListItem();
                        publicResultsListItem.setBottomString(index + ": " + d.getInstruction());
                        publicResultsListItem.setRightString(DistanceUtility.getDistanceString(d.getDistance().getValue()));
                        publicResultsListItem.setColourHexCode(walkingHexColor);
                        publicResultsListItem.setWalkingIntermediate();


                        if ((index) == leg.getDirections().size()) {
                            publicResultsListItem.setWalkingEnd();
                        }

                        index += 1;

                        // Add the walking directions list item to the list
                        publicRouteResultsList.add(publicResultsListItem);

                    }
                }
            }
        }

        int totalWalkingDistance = getTotalWalkingDistance(thisPublicRoute);
        // Added only when the sum is above zero, so a route without walking legs ends at its last
        // stop row.
        if(totalWalkingDistance > 0 ) {
            publicResultsListItem = new PublicResultsListItem();
            publicResultsListItem.setWalkingDistance();
            String walkingDistance = DistanceUtility.getDistanceString(totalWalkingDistance);
            publicResultsListItem.setTopString("Total walking:");
            publicResultsListItem.setRightString(walkingDistance);

            // Add the total walking distance item to the list
            publicRouteResultsList.add(publicResultsListItem);
        }

        return publicRouteResultsList;
    }

    /**
     * Steps back one itinerary. The progress dialog is shown before the bounds check, so at
     * position 0 it appears, index goes to -1 and back to 0, and the dialog is dismissed with
     * nothing else changed. Otherwise the new position is stored as a string under
     * "PublicResultSelectedIndex", and the list and header are rebuilt on the current view.
     */
    private void loadPreviousResult() {
        if (listSize > 0) {

            mainActivity.progressDialog = new ProgressDialog(mainActivity);
            mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
            mainActivity.progressDialog.setTitle(getString(R.string.loading));
            mainActivity.progressDialog.setCancelable(false);
            mainActivity.progressDialog.show();

            index--;
            if (index < 0) {
                index++;
                mainActivity.progressDialog.dismiss();
                return;
            }

            mainActivity.dataObjects.put("PublicResultSelectedIndex", index + "");
            createList(publicRoutes, index, getView(), true);
            updateContext();
            mainActivity.progressDialog.dismiss();

            // Repeats the title calculation updateContext has just done for the same itinerary, so
            // it sets the same title again.
            String newTitle = "Leaving now";
            try {
                String leaving  = DateUtility.getTimeDifferenceDisplayString(DateUtility.isoFormatStringToUtcDate(publicRoutes.get(index).getDepartureTime()));
                if(!leaving.equalsIgnoreCase("now"))
                    newTitle = "Leaving in "+leaving;
            }catch (Exception ex){   }

            mainActivity.getSupportActionBar().setTitle(newTitle);
        }
    }

    /**
     * Works like loadPreviousResult in the other direction. With 3 routes and index 2, a tap makes
     * index 3, which equals listSize, so it goes back to 2 and only the progress dialog flashes.
     */
    private void loadNextResult() {
        if (listSize > 0) {
            mainActivity.progressDialog = new ProgressDialog(mainActivity);
            mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
            mainActivity.progressDialog.setTitle(getString(R.string.loading));
            mainActivity.progressDialog.setCancelable(false);
            mainActivity.progressDialog.show();

            index++;
            if (index == listSize) {
                index--;
                mainActivity.progressDialog.dismiss();
                return;
            }

            mainActivity.dataObjects.put("PublicResultSelectedIndex", index + "");
            createList(publicRoutes, index, getView(), true);
            updateContext();
            mainActivity.progressDialog.dismiss();
            String newTitle = "Leaving now";
            try {
                String leaving  = DateUtility.getTimeDifferenceDisplayString(DateUtility.isoFormatStringToUtcDate(publicRoutes.get(index).getDepartureTime()));
                if(!leaving.equalsIgnoreCase("now"))
                    newTitle = "Leaving in "+leaving;
            }catch (Exception ex){   }

            mainActivity.getSupportActionBar().setTitle(newTitle);
        }
    }

    /**
     * Builds a Favourite from the RouteQuery stored under "PublicRouteQuery" in dataObjects, not
     * from the itinerary on screen, and posts it asynchronously. The progress dialog cannot be
     * cancelled and stays up until one of the callbacks dismisses it. On failure only an error
     * dialog appears and nothing is saved locally.
     */
    private void addToFavourites() {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.adding_to_favourites));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        RouteQuery query = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
        // Declared final so the callback below can set the returned id on this same object.
        final Favourite favourite = new Favourite(query);
        WimtApiClient.WimtApiInterface apiClient = WimtApiClient.getWimtApiClient(mainActivity);
        apiClient.postFavourite(favourite, new Callback<Favourite>() {
            @Override
            public void success(Favourite returnedFavourite, Response response) {
                mainActivity.progressDialog.dismiss();
                OneButtonDialog dialog = new OneButtonDialog();
                // The reply may come after the screen was left, so the strings come from the
                // activity and the button is swapped only while the view is there.
                dialog.initialise(mainActivity.getString(R.string.success), mainActivity.getString(R.string.successfully_added_to_favourites), mainActivity.getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
                if (getView() != null)
                    setFavouriteUnclickable();
                // The server's id is copied on before addFavourite, so the locally stored
                // favourite carries that id.
                favourite.setFavouriteId(returnedFavourite.getFavouriteId());
                mainActivity.databaseManager.addFavourite(favourite);
            }

            @Override
            public void failure(RetrofitError error) {
                mainActivity.progressDialog.dismiss();
                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(mainActivity.getString(R.string.error), mainActivity.getString(R.string.error_storing_favourite), mainActivity.getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        });
    }

    /**
     * Swaps the button's listener for one that reports the route is already a favourite, instead
     * of disabling the button. It dereferences getView(), so it needs a live view, which is why
     * its caller checks first.
     */
    private void setFavouriteUnclickable() {
        ImageButton addToFavourite  = (ImageButton)getView().findViewById(R.id.imagebutton_public_route_add_to_favourites);
        addToFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(getString(R.string.error), getString(R.string.already_stored_as_favourite), getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
            }
        });
    }

    public void showWalking() {
    }

    /**
     * Builds a one-button dialog from a walking-start row: the mode ("Walking" for those rows) as
     * the title, and "Walk from <from> to <to> (<duration>)" as the message, where the brackets
     * come from getRouteResultsList.
     */
    public void showDialog(PublicResultsListItem selectedWalkingDirection, int pressedDirection) {
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.initialise(selectedWalkingDirection.getMode(), "Walk from " + selectedWalkingDirection.getFromLocationText() + " to "
                + selectedWalkingDirection.getToDestinationText() + " " + selectedWalkingDirection.getRightString(), getString(R.string.ok));
        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Fades the overlay from 0.7 alpha back to transparent over 500 ms and keeps the end state.
     * Any exception is ignored, such as the one thrown when getView() returns null after the view
     * has been destroyed.
     */
    @Override
    public void unBlur(){
        try{
            ImageView backgroundBlur = (ImageView)getView().findViewById(R.id.public_transport_result_alpha_blur_overlay);
            AlphaAnimation transit = new AlphaAnimation( 0.7F, 0F);
            transit.setDuration(500);
            transit.setFillAfter(true);
            backgroundBlur.startAnimation(transit);
        }catch (Exception ex){};
    }
}
