/*
 * Builds the public-transport trip search screen: start and destination fields, pickers for each,
 * mode icons, an operator list and date/time buttons. All choices live in one RouteQuery stored in
 * mainActivity.dataObjects under "PublicRouteQuery"; every handler fetches it, changes it and puts
 * it back, and onStart copies its texts into the fields again, so values written by other screens
 * show up when this one returns. Pressing the show-route button runs showPublicRouteOptions, then
 * calculateRoute, then GetJourneysTask, which posts the journey request and opens
 * PublicRouteOptionsFragment with the itineraries. onCreateView must run first, because it sets
 * mainActivity, dropDown and operatorLinearLayout, which the other methods use.
 */
package com.telsario.tct.fragments.publicTransport;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.OperatorsAdapter;
import com.telsario.tct.dataObjects.OperatorListItem;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.RouteQueryHelper;
import com.telsario.tct.fragments.DateTimePickerFragment;
import com.telsario.tct.fragments.DepartureTimeOffsetFragment;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.menu.FavouritesFragment;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLContext;

import transportapisdk.JourneyBodyOptions;
import transportapisdk.TransportApiClient;
import transportapisdk.TransportApiClientSettings;
import transportapisdk.TransportApiResult;
import transportapisdk.models.Journey;
import transportapisdk.models.TimeType;

public class PublicRouteSearchFragment extends Fragment {

    public static String Tag = "PublicRouteSearchFragment";
    TextView closestStops;
    LinearLayout dropDown;
    RelativeLayout layout;
    RelativeLayout footer;
    private DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private MainActivity mainActivity;
    /**
     * Holds the id of the field that showDropDown was last opened for. While it is still -1, the
     * check "not the start field and not from a dialog" in showStops, useCurrentLocation,
     * chooseLocationOnMap and showSoftSearchFragment is true, so those actions target the
     * destination.
     */
    int selectedEditTextId = -1;
    LinearLayout operatorLinearLayout;
    /**
     * One options object per fragment instance, reused for every search. calculateRoute overwrites
     * omitModes and omitAgencies only when the query's lists are non-null, and time and timeType
     * only when a date is set, so otherwise the values from an earlier search, or the
     * constructor's nulls, are sent again. The fifth constructor argument is fixed at 5.
     */
    JourneyBodyOptions options = new JourneyBodyOptions(null, null, null, null, 5, null);

    /**
     * Created in onCreateView only while it is null, so a view rebuilt for the same fragment
     * instance reuses the client; GetJourneysTask sends the request through it.
     */
    protected TransportApiClient defaultClient;

    /**
     * Puts the activity into public-route mode and sets the title, the three footer icons and
     * currentScreen. It is called from onCreateView and again from onResume, so these are
     * reapplied whenever the fragment becomes active, for example when it comes back from a picker
     * screen.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.PUBLIC_ROUTE);
        mainActivity.getSupportActionBar().setTitle(R.string.get_trip_options);

        ImageButton listButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
        listButton.setImageResource(R.drawable.listgit);
        searchButton.setImageResource(R.drawable.arrowuplr);
        mapButton.setImageResource(R.drawable.mapgit);
        mainActivity.currentScreen = MainActivity.PUBLIC_MAIN;
    }

    @Override
    public void onResume() {
        // Hides the keyboard and then reapplies the activity context; gotoState is set to 2 after
        // updateContext.
        super.onResume();
        mainActivity.hideKeyboard();
        updateContext();
        mainActivity.gotoState = 2;
    }

    /**
     * Fixed operator list. The names must match those mapped in calculateRoute, and the count of
     * three matches amountOperators there.
     */
    private List<OperatorListItem> getOperatorsList(){
        List<OperatorListItem> operators  = new ArrayList<>();
        OperatorListItem operatorListItem = new OperatorListItem();
        operatorListItem.setExcluded(false);
        operatorListItem.setName("Golden Arrow");
        operators.add(operatorListItem);

        operatorListItem = new OperatorListItem();
        operatorListItem.setName("Metrorail");
        operators.add(operatorListItem);

        operatorListItem = new OperatorListItem();
        operatorListItem.setName("MyCiTi");
        operators.add(operatorListItem);

        return operators;
    }

    /**
     * Starts with the operator list collapsed and builds its rows from the fixed list in
     * getOperatorsList. Each row is flagged as excluded when its exact name is in the stored
     * query's excluded list. The query is cast straight from dataObjects, so onCreateView stores
     * it (at the put before this call) before calling here.
     */
    private void setOperatorsDropDown(View view) {
        operatorLinearLayout = (LinearLayout) view.findViewById(R.id.operators_linear_layout);
        operatorLinearLayout.setVisibility(View.GONE);
        List<OperatorListItem> operators = getOperatorsList();
        // getExcludedOperators is used directly, so the stored query is expected to hold a list at
        // this point.
        List<String> excluded = ((RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery")).getExcludedOperators();
        for (OperatorListItem operator : operators) {
            operator.setExcluded(excluded.contains(operator.getName()));
        }
        ListView listView = (ListView) view.findViewById(R.id.listview_operators);
        OperatorsAdapter adapter = new OperatorsAdapter(mainActivity
                .getApplicationContext(), mainActivity);
        adapter.updateOperators(operators);
        listView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mainActivity is first assigned here, and every other method and listener relies on it.
        mainActivity = (MainActivity) getActivity();
        updateContext();
        calendar = Calendar.getInstance();
        if (defaultClient == null)
            defaultClient = new TransportApiClient(new TransportApiClientSettings("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", 60, mainActivity.UniqueContextId));
        View view = inflater.inflate(R.layout.fragment_public_route_search, container,
                false);
        layout = (RelativeLayout) view
                .findViewById(R.id.relativelayout_public_route_search);
        footer = (RelativeLayout) view.findViewById(R.id.relative_layout_footer_bar_navigation);

        RelativeLayout mainLayout = (RelativeLayout) view
                .findViewById(R.id.relativelayout_public_route_search);

        // Tapping the screen background closes both the location drop-down and the operator list,
        // and dismisses the keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDropDown();
                mainActivity.hideKeyboard();
            }
        });

        // Must run before anything calls showDropDown or hideDropDown, because it assigns the
        // dropDown field they use.
        setDropDowns(view);

        final EditText txtLocation = (EditText) view.findViewById(R.id.edittext_public_route_location);
        final EditText txtdest = (EditText) view.findViewById(R.id.edittext_public_route_destination);
        final ImageButton imagebutton_public_route_location_delete = (ImageButton) view.findViewById(R.id.imagebutton_public_route_location_delete);
        final ImageButton imagebutton_public_route_destination_delete = (ImageButton) view.findViewById(R.id.imagebutton_public_route_destination_delete);

        // Clearing the start removes both its point and its text from the stored query, empties
        // the field and hides this button. Because showPublicRouteOptions needs a stored point, no
        // search can start until a new start is picked.
        imagebutton_public_route_location_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteQuery rq = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                    rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
                }
                rq.setStartLocation(null);
                rq.setStartLocationText("");
                mainActivity.dataObjects.put("PublicRouteQuery", rq);
                txtLocation.setText("");
                imagebutton_public_route_location_delete.setVisibility(View.GONE);
            }
        });

        // Clears the destination in the same way: the point and text in the query, the field, and
        // the visibility of this button.
        imagebutton_public_route_destination_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteQuery rq = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                    rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
                }
                rq.setEndLocation(null);
                rq.setEndLocationText("");
                mainActivity.dataObjects.put("PublicRouteQuery", rq);
                txtdest.setText("");
                imagebutton_public_route_destination_delete.setVisibility(View.GONE);
            }
        });

        // The next-departure button opens the departure-offset list, and the date/time button
        // below opens the full picker.
        View buttonNextDeparture = view
                .findViewById(R.id.button_public_route_next_departure);
        buttonNextDeparture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimeOffsetList(view);
            }
        });

        View imageButtonSwitchDirection = view
                .findViewById(R.id.imagebutton_switch_public_route_direction);
        imageButtonSwitchDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipRouteDirection(view);
            }
        });

        View buttonShowPublicRoute = view
                .findViewById(R.id.button_show_public_route);
        buttonShowPublicRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPublicRouteOptions(view);
            }
        });

        View buttonPublicRouteTimeOffset = view
                .findViewById(R.id.button_public_route_date_time_picker);
        buttonPublicRouteTimeOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimeDialog();
            }
        });



        LinearLayout dropDownMenu = (LinearLayout) view
                .findViewById(R.id.linearlayout_public_route_search_dropdown);
        // The drop-down is the same view that setDropDowns keeps in the dropDown field, and it
        // starts hidden.
        dropDownMenu.setVisibility(View.GONE);

        // Reuses the stored query, or starts a new one, and puts it back further down, before
        // setOperatorsDropDown and the mode listeners read it.
        RouteQuery rq = new RouteQuery();
        if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }

        // The two preferences are merged differently. The activity's stored modes are copied in
        // only when the query has no mode list of its own. The stored operators replace the
        // query's list whenever the activity has one.
        if(rq.getExcludedModes() == null && mainActivity.getStoredExcludedModes() != null){
            rq.setExcludedModes(mainActivity.getStoredExcludedModes());
        }
        if(mainActivity.getStoredExcludedOperators() != null){
            rq.setExcludedOperators(mainActivity.getStoredExcludedOperators());
        }

        ImageView busMode = (ImageView) view.findViewById(R.id.bus_mode_button);
        ImageView railMode = (ImageView) view.findViewById(R.id.train_mode_button);
        ImageView boatMode = (ImageView) view.findViewById(R.id.boat_mode_button);
        ImageView taxiMode = (ImageView) view.findViewById(R.id.taxi_mode_button);

        // All four mode icons are hidden first, and the loop shows only those named by
        // getModesFromResources. With its fixed "Bus" and "Rail", the boat and taxi icons stay
        // hidden and are not counted by getAmountAvailableModes.
        busMode.setVisibility(View.GONE);
        railMode.setVisibility(View.GONE);
        boatMode.setVisibility(View.GONE);
        taxiMode.setVisibility(View.GONE);

        // For each shown mode, the icon is inactive when the mode is in the query's excluded list
        // or in the activity's stored list, and active otherwise or when the query has no list.
        // Mode names are matched case-insensitively, but the exclusion lookups use the exact names
        // "Bus", "Rail", "Boat" and "Taxi".
        for(String mode : getModesFromResources()){
            if(mode.equalsIgnoreCase("Bus")){
                busMode.setVisibility(View.VISIBLE);
                if(rq.getExcludedModes() != null) {
                    if (rq.getExcludedModes().contains("Bus")) {
                        busMode.setImageResource(R.drawable.bus_inactive);
                    } else if (mainActivity.getStoredExcludedModes().contains("Bus")) {
                        busMode.setImageResource(R.drawable.bus_inactive);
                    } else {
                        busMode.setImageResource(R.drawable.bus_active);
                    }
                }else{
                    busMode.setImageResource(R.drawable.bus_active);
                }
            }else if(mode.equalsIgnoreCase("Rail")){
                railMode.setVisibility(View.VISIBLE);
                if(rq.getExcludedModes() != null) {
                    if (rq.getExcludedModes().contains("Rail")) {
                        railMode.setImageResource(R.drawable.train_inactive);
                    } else if (mainActivity.getStoredExcludedModes().contains("Rail")) {
                        railMode.setImageResource(R.drawable.train_inactive);
                    } else {
                        railMode.setImageResource(R.drawable.train_active);
                    }
                }else{
                    railMode.setImageResource(R.drawable.train_active);
                }
            }else if(mode.equalsIgnoreCase("Boat")){
                boatMode.setVisibility(View.VISIBLE);
                if(rq.getExcludedModes() != null) {
                    if (rq.getExcludedModes().contains("Boat")) {
                        boatMode.setImageResource(R.drawable.boat_inactive);
                    } else if (mainActivity.getStoredExcludedModes().contains("Boat")) {
                        boatMode.setImageResource(R.drawable.boat_inactive);
                    } else {
                        boatMode.setImageResource(R.drawable.boat_active);
                    }
                }else{
                    boatMode.setImageResource(R.drawable.boat_active);
                }
            }else if(mode.equalsIgnoreCase("Taxi")){
                taxiMode.setVisibility(View.VISIBLE);
                if(rq.getExcludedModes() != null) {
                    if (rq.getExcludedModes().contains("Taxi")) {
                        taxiMode.setImageResource(R.drawable.taxi_inactive);
                    } else if (mainActivity.getStoredExcludedModes().contains("Taxi")) {
                        taxiMode.setImageResource(R.drawable.taxi_inactive);
                    } else {
                        taxiMode.setImageResource(R.drawable.taxi_active);
                    }
                }else{
                    taxiMode.setImageResource(R.drawable.taxi_active);
                }
            }
        }

        // isEmpty is called directly, so the stored texts are expected to be non-null. Empty texts
        // leave the fields showing their hints.
        if(!rq.getStartLocationText().isEmpty()){
            txtLocation.setText(rq.getStartLocationText());
        }
        if(!rq.getEndLocationText().isEmpty()){
            txtdest.setText(rq.getEndLocationText());
        }
        ((Button) buttonNextDeparture).setText(rq.getDateDisplayString(mainActivity));

        // Stores the possibly new or merged query, so later listeners and setOperatorsDropDown
        // find it under the same key.
        mainActivity.dataObjects.put("PublicRouteQuery", rq);

        // Toggles buses. If the query still uses buses, "Bus" is added to the exclusions of both
        // the query and the activity, and the icon goes inactive; otherwise it is removed from
        // both. For example, a first tap excludes Bus and a second tap re-includes it. Updating
        // the activity as well keeps the choice for the merge onCreateView does on the next build.
        busMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteQuery rq = new RouteQuery();
                if(mainActivity.dataObjects.containsKey("PublicRouteQuery")){
                    rq = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
                }

                if(rq.isUsingBus()){
                    busMode.setImageDrawable(getResources().getDrawable(R.drawable.bus_inactive));
                    rq.addExcludedMode("Bus");
                    mainActivity.addExcludedMode("Bus");
                }else{
                    busMode.setImageDrawable(getResources().getDrawable(R.drawable.bus_active));
                    rq.removeExcludedMode("Bus");
                    mainActivity.removeExcludedMode("Bus");
                }
                mainActivity.dataObjects.put("PublicRouteQuery", rq);
            }
        });

        // Same toggle for rail; isUsingTrain decides the state, while "Rail" is the name stored in
        // both exclusion lists.
        railMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteQuery rq = new RouteQuery();
                if(mainActivity.dataObjects.containsKey("PublicRouteQuery")){
                    rq = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
                }

                if(rq.isUsingTrain()){
                    railMode.setImageDrawable(getResources().getDrawable(R.drawable.train_inactive));
                    rq.addExcludedMode("Rail");
                    mainActivity.addExcludedMode("Rail");
                }else{
                    railMode.setImageDrawable(getResources().getDrawable(R.drawable.train_active));
                    rq.removeExcludedMode("Rail");
                    mainActivity.removeExcludedMode("Rail");
                }
                mainActivity.dataObjects.put("PublicRouteQuery", rq);

            }
        });

        // Same toggle for boats, keyed by "Boat".
        boatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteQuery rq = new RouteQuery();
                if(mainActivity.dataObjects.containsKey("PublicRouteQuery")){
                    rq = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
                }

                if(rq.isUsingBoat()){
                    boatMode.setImageDrawable(getResources().getDrawable(R.drawable.boat_inactive));
                    rq.addExcludedMode("Boat");
                    mainActivity.addExcludedMode("Boat");
                }else{
                    boatMode.setImageDrawable(getResources().getDrawable(R.drawable.boat_active));
                    rq.removeExcludedMode("Boat");
                    mainActivity.removeExcludedMode("Boat");
                }
                mainActivity.dataObjects.put("PublicRouteQuery", rq);
            }
        });

        // Same toggle for taxis, keyed by "Taxi".
        taxiMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              RouteQuery rq = new RouteQuery();
                if(mainActivity.dataObjects.containsKey("PublicRouteQuery")){
                    rq = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
                }

                if(rq.isUsingTaxi()){
                    taxiMode.setImageDrawable(getResources().getDrawable(R.drawable.taxi_inactive));
                    rq.addExcludedMode("Taxi");
                    mainActivity.addExcludedMode("Taxi");
                }else{
                    taxiMode.setImageDrawable(getResources().getDrawable(R.drawable.taxi_active));
                    rq.removeExcludedMode("Taxi");
                    mainActivity.removeExcludedMode("Taxi");
                }
                mainActivity.dataObjects.put("PublicRouteQuery", rq);

            }
        });

        // This is the same layout that setOperatorsDropDown stores in operatorLinearLayout, so the
        // toggle here and hideDropDown act on one view.
        final LinearLayout operatorsDropdown = (LinearLayout) view.findViewById(R.id.operators_linear_layout);
        ImageView operatorSwitch = (ImageView) view.findViewById(R.id.operator_select_button);
        operatorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operatorsDropdown.getVisibility() == View.GONE){
                    operatorsDropdown.setVisibility(View.VISIBLE);
                }else{
                    operatorsDropdown.setVisibility(View.GONE);
                }
            }
        });


        // Runs after the query was put back, because setOperatorsDropDown reads the stored query's
        // excluded operators.
        setOperatorsDropDown(view);


        return view;
    }

    /**
     * Wires the in-layout drop-down buttons and the two toggle buttons beside the fields. The
     * in-layout buttons mostly pass false, so their target comes from selectedEditTextId, which
     * showDropDown set. When AppConstants.ShowPopup is set, the toggles open a list dialog instead
     * of the drop-down.
     */
    private void setDropDowns(View view) {
        final EditText txtLocation = (EditText) view.findViewById(R.id.edittext_public_route_location);
        final EditText txtdest = (EditText) view.findViewById(R.id.edittext_public_route_destination);
        dropDown = (LinearLayout) view
                .findViewById(R.id.linearlayout_public_route_search_dropdown);

        dropDown.findViewById(R.id.button_public_route_closest_stops).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showStops(false);
            }
        });

        dropDown.findViewById(R.id.button_public_route_favourites).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Favourites passes true, but showFavourites ignores the flag.
                showFavourites(true);
            }
        });

        dropDown.findViewById(R.id.button_public_route_current_location).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                useCurrentLocation(false);
            }
        });

        dropDown.findViewById(R.id.button_public_route_choose_on_map).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                chooseLocationOnMap(false);
            }
        });

        dropDown.findViewById(R.id.button_public_route_search_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSoftSearchFragment(false);
            }
        });

        // The dialog handlers choose an action by comparing the picked label with these strings,
        // ignoring case. Renaming an entry here requires the same change in both handlers.
        final String [] spinner_options = {"Get location","Favourites","Find on map","Search places","Stops & stations"};
        final ArrayAdapter spinner_options_adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_dropdown_item, spinner_options);
        Button btn_public_route_location_dropdown_toggle = (Button)view.findViewById(R.id.button_public_route_location_dropdown_toggle);
        btn_public_route_location_dropdown_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppConstants.ShowPopup) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Location")
                            .setAdapter(spinner_options_adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The start field shows the picked label immediately. Every
                                    // action here passes true, which in the shared helpers means
                                    // the start location.
                                    txtLocation.setText(spinner_options[which].toString());
                                    if(spinner_options[which].toString().equalsIgnoreCase("Stops & stations")){
                                        showStops(true);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Favourites")){
                                        showFavourites(true);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Get location")){
                                        useCurrentLocation(true);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Find on map")){
                                        chooseLocationOnMap(true);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Search places")){
                                        showSoftSearchFragment(true);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }else{
                    // Without the popup, the in-layout drop-down is anchored under the start
                    // field, and the field is recorded as selected for the drop-down buttons.
                    showDropDown(R.id.edittext_public_route_location);
                }
            }
        });

        Button btn_public_route_destination_dropdown_toggle = (Button)view.findViewById(R.id.button_public_route_destination_dropdown_toggle);
        btn_public_route_destination_dropdown_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppConstants.ShowPopup) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Location")
                            .setAdapter(spinner_options_adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // In the destination dialog, all actions except favourites
                                    // pass false, so the target comes from selectedEditTextId.
                                    // That field is not changed on this popup path, so with its
                                    // initial -1 the actions target the destination.
                                    txtdest.setText(spinner_options[which].toString());
                                    if(spinner_options[which].toString().equalsIgnoreCase("Stops & stations")){
                                        showStops(false);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Favourites")){
                                        showFavourites(true);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Get location")){
                                        useCurrentLocation(false);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Find on map")){
                                        chooseLocationOnMap(false);
                                    }else if(spinner_options[which].toString().equalsIgnoreCase("Search places")){
                                        showSoftSearchFragment(false);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }else{
                    // Anchors the in-layout drop-down under the destination field and records it
                    // as selected.
                    showDropDown(R.id.edittext_public_route_destination);
                }
            }
        });
    }

    /**
     * Returns the fixed list "Bus", "Rail". onCreateView shows only the icons named here, and
     * getAmountAvailableModes counts the visible icons, so adding a mode here also changes the
     * "all modes excluded" check in calculateRoute.
     */
    private List<String> getModesFromResources(){
        List<String> modes = new ArrayList<>();

        modes.add("Bus");
        modes.add("Rail");

        return modes;
    }

    /**
     * PUBLIC_DESTINATION is used for the destination and PUBLIC_LOCATION for the start location.
     */
    private void showSoftSearchFragment(boolean fromDialog){
        // fromDialog true always targets the start. Otherwise the last selected field decides. For
        // example, with selectedEditTextId still -1 and fromDialog false, the search is for the
        // destination.
        if (selectedEditTextId != R.id.edittext_public_route_location && !fromDialog) {
            SoftSearchFragment softSearchFragment = new SoftSearchFragment();
            softSearchFragment.setState(SoftSearchFragment.PUBLIC_DESTINATION);
            mainActivity.activateFragment(SoftSearchFragment.Tag, softSearchFragment, true, mainActivity.transitionType);
        } else {
            SoftSearchFragment softSearchFragment = new SoftSearchFragment();
            softSearchFragment.setState(SoftSearchFragment.PUBLIC_LOCATION);
            mainActivity.activateFragment(SoftSearchFragment.Tag, softSearchFragment, true, mainActivity.transitionType);
        }
    }


    /**
     * The progress dialog is shown before validation, so every early exit below has to dismiss it.
     * Validation uses the displayed texts and the stored points.
     */
    public void showPublicRouteOptions(View view) {
        // The dialog is kept on the activity so GetJourneysTask and useCurrentLocation can dismiss
        // it later.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(true);
        mainActivity.progressDialog.show();
        EditText txtlocation = (EditText) getView().findViewById(R.id.edittext_public_route_location);
        EditText txtdest = (EditText) getView().findViewById(R.id.edittext_public_route_destination);
        // These first checks look only at the displayed texts. An empty field gets an inline
        // error, and no request is made.
        if(txtlocation.getText() == null || txtlocation.getText().toString() == null || txtlocation.getText().toString().isEmpty()){
            txtlocation.setError("No location selected");
            mainActivity.progressDialog.dismiss();
        }else if(txtdest.getText() == null || txtdest.getText().toString() == null || txtdest.getText().toString().isEmpty()){
            txtdest.setError("No location selected");
            mainActivity.progressDialog.dismiss();
        }else{
            String startLocation = txtlocation.getText().toString();
            String endLocation = txtdest.getText().toString();
            // The cast assumes a query is stored under "PublicRouteQuery"; onCreateView always
            // puts one there. A field text with no point stored (typed, or a label the dialog
            // left) is no place to search from.
            RouteQuery rq = (RouteQuery)mainActivity.dataObjects.get("PublicRouteQuery");
            if( startLocation.isEmpty() || rq.getStartLocation() == null ){
                txtlocation.setError("No location selected");
                mainActivity.progressDialog.dismiss();
            }else if(endLocation.isEmpty() || rq.getEndLocation() == null){
                txtdest.setError("No destination selected");
                mainActivity.progressDialog.dismiss();
            }else if(startLocation.equalsIgnoreCase(endLocation)){
                mainActivity.progressDialog.dismiss();
                OneButtonDialog oneDialog = new OneButtonDialog();
                oneDialog.initialise(getString(R.string.information),
                        getString(R.string.location_destination_is_the_same),
                        getString(R.string.ok));
                oneDialog.show(mainActivity.fragmentManager, "dialog");
            }else {
                // From here calculateRoute dismisses the dialog on its own failure paths, and
                // GetJourneysTask dismisses it when the request finishes.
                calculateRoute(rq);
            }
        }
    }

    /**
     * Counts the mode icons that onCreateView made visible. With the current Bus and Rail list
     * this gives 2, and calculateRoute compares it against the number of excluded modes.
     */
    private int getAmountAvailableModes(){
        int count = 0;

        ImageView busMode = (ImageView) getView().findViewById(R.id.bus_mode_button);
        ImageView railMode = (ImageView) getView().findViewById(R.id.train_mode_button);
        ImageView boatMode = (ImageView) getView().findViewById(R.id.boat_mode_button);
        ImageView taxiMode = (ImageView) getView().findViewById(R.id.taxi_mode_button);

        if(busMode.getVisibility() == View.VISIBLE){
            count++;
        }
        if(railMode.getVisibility() == View.VISIBLE){
            count++;
        }
        if(taxiMode.getVisibility() == View.VISIBLE){
            count++;
        }
        if(boatMode.getVisibility() == View.VISIBLE){
            count++;
        }
        return count;
    }

    /**
     * Copies the query's exclusions and dates into options, then starts the request unless
     * everything is excluded. The check compares sizes. For example, excluded modes ["Bus",
     * "Rail"] with 2 visible icons gives 2 == 2, so no request is made and the "no operator or
     * mode selected" dialog is shown. The lists are copied, so later edits to the query do not
     * change options.
     */
    private void calculateRoute(RouteQuery rq) {
        boolean canContinue = true;
        if(rq.getExcludedModes() != null) {
            int amountModes = getAmountAvailableModes();
            if(rq.getExcludedModes().size() == amountModes){
                canContinue = false;
            }
            List<String> excluded_modes = new ArrayList<>();
            for(String mode : rq.getExcludedModes()){
                excluded_modes.add(mode);
            }
            options.omitModes = excluded_modes;

        }

        if(rq.getExcludedOperators() != null){
            // Three is the size of the fixed list in getOperatorsList, so excluding all three
            // operators blocks the search in the same way as excluding every mode.
            int amountOperators = 3;
            if(rq.getExcludedOperators().size() == amountOperators){
                canContinue = false;
            }
            List<String> excluded_operators = new ArrayList<>();
            // Each operator name is replaced by the fixed identifier string sent as omitAgencies.
            // Names other than these three are left out of the request.
            for(String operator : rq.getExcludedOperators()){
                if(operator.equalsIgnoreCase("MyCiTi")){
                    excluded_operators.add("5kcfZkKW0ku4Uk-A6j8MFA");
                }else if(operator.equalsIgnoreCase("Metrorail")){
                    excluded_operators.add("xp_eNbqkYEaZP2YZkHwQqg");
                }else if(operator.equalsIgnoreCase("Golden Arrow")){
                    excluded_operators.add("-eQxnh7C_0eo0ae1AJy7xQ");
                }
            }
            options.omitAgencies = excluded_operators;
        }


        if(canContinue) {
            // A start date is preferred and sent as depart-after. Only when it is null is an end
            // date sent as arrive-before. When both are null, time and timeType keep their earlier
            // values.
            if (rq.getStartDateForQuery() != null) {
                options.timeType = TimeType.DepartAfter;
                options.time = rq.getStartDateForQuery();
            } else if (rq.getEndDateForQuery() != null) {
                options.timeType = TimeType.ArriveBefore;
                options.time = rq.getEndDateForQuery();
            }

            // initializeSSLContext handles its own NoSuchAlgorithmException, so this catch covers
            // other exceptions raised while preparing or starting the task. Failures of the
            // request itself arrive in onPostExecute instead.
            try {
                PublicRouteSearchFragment.initializeSSLContext(getActivity());
                new GetJourneysTask().execute();
            } catch (Exception e) {
                mainActivity.progressDialog.dismiss();
                showErrorMessage();
            }
        }else{
            mainActivity.progressDialog.dismiss();
            OneButtonDialog oneDialog = new OneButtonDialog();
            oneDialog.initialise(getString(R.string.error),
                    getString(R.string.no_operator_or_mode_selected),
                    getString(R.string.ok));
            oneDialog.show(mainActivity.fragmentManager, "dialog");
        }

    }

    /**
     * Shown when the request could not be started; showNetworkErrorMessage below covers a request
     * that returned without success.
     */
    private void showErrorMessage(){
        OneButtonDialog oneDialog = new OneButtonDialog();
        oneDialog.initialise(getString(R.string.error),
                getString(R.string.no_route_exists),
                getString(R.string.ok));
        oneDialog.show(mainActivity.fragmentManager, "dialog");
    }

    private void showNetworkErrorMessage(){
        OneButtonDialog oneDialog = new OneButtonDialog();
        oneDialog.initialise(getString(R.string.error),
                getString(R.string.error_getting_route),
                getString(R.string.ok));
        oneDialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Runs the journey request off the UI thread. It reads the stored query when it executes, and
     * both start and end locations must hold points by then, as showPublicRouteOptions checks.
     */
    private class GetJourneysTask extends AsyncTask<Void, Void, TransportApiResult<Journey>> {
        /**
         * Runs on a background thread and reads the stored query at that moment, so it uses the
         * points present when the task runs. The last argument is passed as "".
         */
        protected TransportApiResult<Journey> doInBackground(Void... params) {
            RouteQuery rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            return defaultClient.postJourney(options,rq.getStartLocation().getLatitude(),
                    rq.getStartLocation().getLongitude(),rq.getEndLocation().getLatitude(),rq
                            .getEndLocation().getLongitude(),"");
        }

        /**
         * Runs on the UI thread and always dismisses the progress dialog first. The checks go in
         * order: a failed result shows the network error; a successful result with no data, or
         * with an empty itinerary list, shows the "no route" info; anything else opens the options
         * screen. data is read only after isSuccess, and the itineraries only after data is
         * non-null.
         */
        protected void onPostExecute(TransportApiResult<Journey> result) {
            mainActivity.progressDialog.dismiss();
            if(!result.isSuccess){
                showNetworkErrorMessage();
            }else if(result.data == null){
                OneButtonDialog oneDialog = new OneButtonDialog();
                oneDialog.initialise(getString(R.string.info),
                        getString(R.string.no_route_exists_empty),
                        getString(R.string.ok));
                oneDialog.show(mainActivity.fragmentManager, "dialog");
            }else if(result.data.getItineraries().isEmpty()){
                OneButtonDialog oneDialog = new OneButtonDialog();
                oneDialog.initialise(getString(R.string.info),
                        getString(R.string.no_route_exists_empty),
                        getString(R.string.ok));
                oneDialog.show(mainActivity.fragmentManager, "dialog");
            }else {
                PublicRouteOptionsFragment publicRouteOptionsFragment = new PublicRouteOptionsFragment();
                // The itineraries are handed over before the fragment is activated, so they are
                // present when it builds its view.
                publicRouteOptionsFragment.setPublicRouteOptions(result.data.getItineraries());
                mainActivity.activateFragment(PublicRouteOptionsFragment.Tag, publicRouteOptionsFragment,
                        true, mainActivity.transitionType);
            }
        }
    }



    /**
     * Opens the date/time picker as a new screen using the activity's transition type. The
     * next-departure button text is set from rq.getDateDisplayString in onCreateView.
     */
    public void showDateTimeDialog() {
        mainActivity.activateFragment(DateTimePickerFragment.Tag, new DateTimePickerFragment(),true,mainActivity.transitionType);
    }

    private void setTimeButtonText(String value) {
        Button buttonNextDeparture = (Button) getView().findViewById(
                R.id.button_public_route_next_departure);
        buttonNextDeparture.setText(value);
    }

    /**
     * Unlike most screens opened here, the offset list uses TRANSIT_ENTER_MASK instead of the
     * activity's transition type.
     */
    public void showDateTimeOffsetList(View view) {
        mainActivity.activateFragment(DepartureTimeOffsetFragment.Tag, new DepartureTimeOffsetFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    /**
     * Swaps the two field texts, then asks the stored query to swap its start and end. Both steps
     * are needed so each text stays paired with its point. A null getText is treated as "". If no
     * query is stored, only the texts swap.
     */
    public void flipRouteDirection(View view) {
        String locationString;
        if (((EditText) getView().findViewById(R.id.edittext_public_route_location)).getText() != null)
            locationString  = ((EditText) getView().findViewById(R.id.edittext_public_route_location)).getText().toString();
        else
            locationString = "";
        String destinationString;
        if (((EditText) getView().findViewById(R.id.edittext_public_route_destination)).getText() != null)
            destinationString = ((EditText) getView().findViewById(R.id.edittext_public_route_destination)).getText().toString();
        else
            destinationString = "";
        ((EditText) getView().findViewById(R.id.edittext_public_route_destination)).setText(locationString);
        ((EditText) getView().findViewById(R.id.edittext_public_route_location)).setText(destinationString);

        if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            RouteQuery rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            rq.switchLocationAndDestination();
            mainActivity.dataObjects.put("PublicRouteQuery", rq);
        }
    }

    private void checkEditTextForDropDown(int editTextId) {
        EditText txt = (EditText) mainActivity.findViewById(editTextId);
        if (txt.getText().toString().length() > 0) {
            hideDropDown();
        }
        if (txt.getText().toString().length() == 0) {
            showDropDown(editTextId);
        }
    }

    /**
     * Records which field the drop-down serves, anchors the drop-down below that field, and then
     * toggles it. Calling it twice for the same field closes the drop-down again.
     */
    public void showDropDown(final int selectedEditTextId) {
        this.selectedEditTextId = selectedEditTextId;
        LinearLayout ll = dropDown;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, selectedEditTextId);
        if (ll.getVisibility() == View.GONE) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the location drop-down and the operator list. It needs both dropDown and
     * operatorLinearLayout, which are assigned during onCreateView.
     */
    public void hideDropDown() {
        LinearLayout ll = dropDown;
        if (ll.getVisibility() == View.VISIBLE) {
            ll.setVisibility(View.GONE);
        }
        if (operatorLinearLayout.getVisibility() == View.VISIBLE){
            operatorLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the shared RouteQueryHelper before opening the stops screen. Its search state is
     * DESTINATION when the selected field is not the start and fromDialog is false, and DEPARTURE
     * otherwise. Both branches turn on showing all operator stops. The stops fragment receives
     * this fragment through init.
     */
    public void showStops(boolean fromDialog) {
        mainActivity.hideKeyboard();
        RouteQuery rq = new RouteQuery();
        if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }
        RouteQueryHelper h = new RouteQueryHelper();
        if (mainActivity.dataObjects.containsKey("RouteQueryHelper")) {
            h = (RouteQueryHelper) mainActivity.dataObjects.get("RouteQueryHelper");
        }

        if (selectedEditTextId != R.id.edittext_public_route_location && !fromDialog) {
            h.setSearchState(RouteQueryHelper.DESTINATION);
            h.setShowAllOperatorStops(true);
        } else {
            h.setSearchState(RouteQueryHelper.DEPARTURE);
            h.setShowAllOperatorStops(true);
        }
        mainActivity.dataObjects.put("RouteQueryHelper", h);

        OperatorStopsFragment ostopsFrag = new OperatorStopsFragment();
        ostopsFrag.init(this);
        mainActivity.activateFragment(OperatorStopsFragment.Tag, ostopsFrag, true, FragmentTransaction.TRANSIT_ENTER_MASK);
    }

    /**
     * fromDialog is ignored; the favourites screen always opens the same way.
     */
    public void showFavourites(boolean fromDialog) {
        mainActivity.activateFragment(FavouritesFragment.Tag, new FavouritesFragment(), true, mainActivity.transitionType);
    }

    /**
     * Takes the location service's current point and stores it, with the text "Current location",
     * as the end or start of the query. It then shows that side's delete button, restores the hint
     * that useCurrentLocation replaced with "Finding location...", and writes the same text into
     * the field.
     */
    private void getLocationFromApi(boolean destination) {
        Point p = mainActivity.mLocationService.getPoint();
        ImageButton imagebutton_public_route_location_delete = (ImageButton) getView().findViewById(R.id.imagebutton_public_route_location_delete);
        ImageButton imagebutton_public_route_destination_delete = (ImageButton) getView().findViewById(R.id.imagebutton_public_route_destination_delete);
        EditText txtLocation = (EditText) getView().findViewById(R.id.edittext_public_route_location);
        EditText txtDest = (EditText) getView().findViewById(R.id.edittext_public_route_destination);
        RouteQuery rq = new RouteQuery();
        if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }
        if (destination) {
            rq.setEndLocation(p);
            rq.setEndLocationText("Current location");
            imagebutton_public_route_destination_delete.setVisibility(View.VISIBLE);
            txtDest.setHint(getString(R.string.destination));
        } else {
            rq.setStartLocation(p);
            rq.setStartLocationText("Current location");
            imagebutton_public_route_location_delete.setVisibility(View.VISIBLE);
            txtLocation.setHint(getString(R.string.location));
        }
        mainActivity.dataObjects.put("PublicRouteQuery", rq);
        setLocationString("Current location", destination);
        hideDropDown();
    }

    /**
     * Public, and this fragment is handed to other screens (through mapData and
     * OperatorStopsFragment.init), so it may be called while the fragment has no view. In that
     * case it does nothing.
     */
    public void setLocationString(String location, boolean dest) {
        if (dest) {
            if(this.getView() != null)
                ((EditText) this.getView().findViewById(R.id.edittext_public_route_destination)).setText(location);
        } else {
            if(this.getView() != null)
                ((EditText) this.getView().findViewById(R.id.edittext_public_route_location)).setText(location);
        }
    }

    /**
     * Runs only when the activity allows and can get location; otherwise the location settings
     * popup is shown. If the service is not initialised yet, any progress dialog is dismissed, a
     * popup is shown and a location is requested, and the method returns without changing the
     * query, so the user has to try again.
     */
    public void useCurrentLocation(boolean fromDialog) {
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
            if (!mainActivity.mLocationService.isInitialised()) {
                if (mainActivity.progressDialog != null) {
                    mainActivity.progressDialog.dismiss();
                }
                mainActivity.showLocationNotInitialisedPopup(this.getView());
                mainActivity.mLocationService.requestLocation();
                return;
            }
            // Same target rule as the other pickers: destination unless the start field was
            // selected or the call came from a dialog. The field is emptied and shows a waiting
            // hint until getLocationFromApi fills it.
            if (selectedEditTextId != R.id.edittext_public_route_location && !fromDialog) {
                ((EditText) getView().findViewById(R.id.edittext_public_route_destination)).setText("");
                ((EditText) getView().findViewById(R.id.edittext_public_route_destination)).setHint("Finding location...");
                getLocationFromApi(true);
            } else {
                ((EditText) getView().findViewById(R.id.edittext_public_route_location)).setText("");
                ((EditText) getView().findViewById(R.id.edittext_public_route_location)).setHint("Finding location...");
                getLocationFromApi(false);
            }
        } else {
            mainActivity.showLocationSettingsPopup(this.getView());
        }
    }

    public void chooseLocationOnMap(boolean fromDialog) {
        // The activity's map data is created on first use. It then receives the selection state
        // and a reference to this fragment before the map screen opens.
        if (mainActivity.mapData == null) {
            mainActivity.mapData = new MapData();
        }
        if (selectedEditTextId != R.id.edittext_public_route_location && !fromDialog) {
            mainActivity.mapData.mapState = TctMapFragment.PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT;
            mainActivity.mapData.publicRouteSearchFragment = this;
        } else {
            mainActivity.mapData.mapState = TctMapFragment.PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT;
            mainActivity.mapData.publicRouteSearchFragment = this;
        }
        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so texts stored in the query while this screen was stopped are
        // copied back into the fields. Each delete button is shown exactly when its field has
        // text.
        RouteQuery rq = new RouteQuery();
        if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            rq = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }
        EditText txtLocation = (EditText) layout
                .findViewById(R.id.edittext_public_route_location);
        EditText txtDest = (EditText) layout
                .findViewById(R.id.edittext_public_route_destination);
        txtDest.setText(rq.getEndLocationText());
        txtLocation.setText(rq.getStartLocationText());

        if(txtLocation.getText() != null && txtLocation.getText().length() > 0) {
            ((ImageButton) layout.findViewById(R.id.imagebutton_public_route_location_delete)).setVisibility(View.VISIBLE);
        }else{
            ((ImageButton) layout.findViewById(R.id.imagebutton_public_route_location_delete)).setVisibility(View.GONE);
        }

        if(txtDest.getText() != null && txtDest.getText().length() > 0) {
            ((ImageButton) layout.findViewById(R.id.imagebutton_public_route_destination_delete)).setVisibility(View.VISIBLE);
        }else{
            ((ImageButton) layout.findViewById(R.id.imagebutton_public_route_destination_delete)).setVisibility(View.GONE);
        }

        // Public-route mode is set again here as well as in updateContext, because onStart runs
        // without onCreateView when the view is kept.
        mainActivity.activateMode(MainActivity.AppContext.PUBLIC_ROUTE);
    }

    /**
     * Asks for a TLSv1.2 SSLContext and keeps no reference to it. A missing algorithm is printed
     * and not rethrown, so calculateRoute's catch never receives that exception.
     */
    public static void initializeSSLContext(Context mContext) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
