/*
 * Shows a map screen whose content depends on the integer mode stored in
 * mainActivity.mapData.mapState. The fragment adds a child SupportMapFragment, asks for the map in
 * onStart and onResume, and once onMapReady runs, initMap sets up the shared controls and switches
 * on the mode. Depending on the mode it draws a route, draws a list of markers, shows one search
 * result, or lets the user drop a pin with a long press. The Save button passes the picked point
 * back through mainActivity.dataObjects, a callback or a reverse-lookup call, then goes back.
 * Pay-station markers open a details popup, whose directions request comes back through a
 * two-button dialog and onActivityResult before a route is requested.
 */
package com.telsario.tct.fragments.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.SearchItem;
import com.telsario.tct.dataObjects.StageLocation;
import com.telsario.tct.dataObjects.Step;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.dataObjects.StopPoint;
import com.telsario.tct.dataObjects.Stops;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.MyConnectDetailsPopup;
import com.telsario.tct.fragments.detailsDialogs.OnceOffInformationDialog;
import com.telsario.tct.fragments.privateTransport.PrivateRouteOptionsFragment;
import com.telsario.tct.interfaces.IBlurrable;
import com.telsario.tct.networking.WimtApiClient;
import com.telsario.tct.utilities.DistanceUtility;
import com.telsario.tct.utilities.ImageUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import transportapisdk.models.Itinerary;
import transportapisdk.models.Leg;

/**
 * Implements IBlurrable so the once-off information dialog shown in onCreateView can fade the
 * overlay out again through unBlur, and OnMapReadyCallback so getMapAsync can deliver the map to
 * onMapReady.
 */
public class TctMapFragment extends Fragment implements IBlurrable, OnMapReadyCallback {
    //Permission
    private final static int OPEN_SETTINGS = 1;
    public static String Tag = "TctMapFragment";
    /**
     * Mode values below are compared against mainActivity.mapData.mapState in initMap, in the
     * long-press listener and in saveButtonClicked; the caller sets the mode before this fragment
     * is shown, and each value must stay distinct for those comparisons to pick one branch.
     */
    public static final int ROUTE_SELECT = 101;
    public static final int PUBLIC_TRANSPORT_RESULT = 103;
    public static final int PRIVATE_TRANSPORT_RESULT = 104;
    public static final int MYCONNECT_PAYSTATIONS = 105;
    public static final int PRIVATE_TRANSPORT_INCIDENTS = 106;
    public static final int PUBLIC_TRANSPORT_POIS = 107;
    public static final int PRIVATE_TRANSPORT_POIS = 108;
    public static final int PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT = 110;
    public static final int PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT = 109;
    public static final int PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT = 112;
    public static final int PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT = 111;
    public static final int TELL_TCT_LOCATION_SELECT = 113;
    public static final int SOFT_SEARCH_ITEM_VIEW = 114;
    public static final int PRIVATE_TRANSPORT_ROUTE_STEP = 115;
    /**
     * Fallback camera target, used by centerMapOnMyLocation when no device location is available
     * and by the marker-list modes when no entry matches mapData.selectedId.
     */
    public static final LatLng CAPE_TOWN = new LatLng(-33.9253, 18.4239);
    /**
     * Request code given to MyConnectDetailsPopup through setTargetFragment when a pay-station
     * marker is tapped.
     */
    public static final int GET_DIRECTION = 11;
    /**
     * Request code for the public-or-private choice dialog opened by getDirectionsToPayStation;
     * onActivityResult maps RESULT_OK to makePublicTransportCall and RESULT_CANCELED to
     * makePrivateTransportCall.
     */
    public static final int GET_ROUTE_DIALOG = 12;
    /**
     * Set in onCreate from getActivity(); nearly every method reads shared state (mapData,
     * dataObjects, location service, dialogs) through it.
     */
    public MainActivity mainActivity;
    /**
     * Last camera target chosen by centerMapOnMyLocation, either the device position or CAPE_TOWN.
     */
    LatLng myLocation;
    /**
     * Markers created on the first call to showStopsAndStations; later calls only flip their
     * visibility.
     */
    ArrayList<Marker> stopMarkers;
    /**
     * Station point stored by getDirectionsToPayStation; the route calls take their destination
     * from selectedMarkerLocation instead.
     */
    Point toLocation;
    /**
     * The search result shown in SOFT_SEARCH_ITEM_VIEW, handed back to the caller's callback when
     * Save is pressed.
     */
    SearchItem searchResult;
    /**
     * Created in onCreateView only when Google Maps is installed, so it stays null otherwise;
     * onStart and onResume only touch it after the same install check.
     */
    SupportMapFragment mapFragment;
    private ArrayList<StopMarkerItem> stopMarkerList;
    /**
     * Single pin for TELL_TCT_LOCATION_SELECT; the first long press creates it and later presses
     * move it.
     */
    private Marker locationMarker;
    private View mapView;
    /**
     * Null until onMapReady delivers the map; onResume uses that null to decide whether to request
     * the map again.
     */
    private GoogleMap map;
    private boolean eventAlreadyHandled = false;
    private boolean publicTransport = false;
    /**
     * Title of the pay-station marker last tapped; used as the destination label in the route
     * queries.
     */
    private String selectedMarkerName;
    /**
     * Position of the last tapped pay-station marker, stored as floats; it is the destination for
     * both route calls and stays null until a marker is tapped.
     */
    private Point selectedMarkerLocation;
    /**
     * Start and destination pins placed by long press in the route selection modes; onMapReady
     * resets both to null because map.clear() removes them from the map.
     */
    private Marker startPositionMarker;
    private Marker endPositionMarker;
    /**
     * Last long-pressed point in any selection mode; saveButtonClicked refuses to save while it is
     * null, and onMapReady does not reset it.
     */
    private LatLng selectedPosition = null;
    private boolean isStopsShowing = false;
    /**
     * True once showStopsAndStations has built stopMarkers, so later calls toggle visibility
     * instead of adding markers again.
     */
    boolean hasStops = false;
    /**
     * Flipped at the start of every showStopsAndStations call; on the first call it becomes true,
     * which matches the newly added markers being visible.
     */
    boolean isShowStops = false;

    /**
     * getApplicationInfo throws NameNotFoundException when the Maps package is absent, so the
     * exception alone decides the answer; onCreateView, onStart and onResume all branch on this
     * result.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            mainActivity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Density converts the 32 dp icon size into pixels, for example 2.0 gives 64 by 64 pixel
        // pins.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // The map is cleared before initMap redraws the content for the current mapState, and a
        // long press places new pins.
        map.clear();
        // The old Marker objects point to markers that clear() has removed, so they are dropped
        // and the long-press code creates fresh ones instead of moving removed ones.
        locationMarker = null;
        startPositionMarker = null;
        endPositionMarker = null;
        // initMap reads getView(), so this relies on the fragment view already existing when the
        // map arrives.
        initMap(getView());
        // A long press places or moves one pin, chosen by the current mode; in modes not handled
        // below the press decodes the icons and then does nothing.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {

                // The Tell TCT branch returns early, so it never reaches the route icons decoded
                // below.
                if (mainActivity.mapData.mapState == TELL_TCT_LOCATION_SELECT) {

                    // Decoded and resized on every press; at density 3.0 the pin is 96 by 96
                    // pixels.
                    Bitmap pinln = ImageUtility.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pinln), (int) (32 * density), (int) (32 * density));

                    Vibrator mVibrate = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
                    // Any exception raised while vibrating is swallowed so the pin is still
                    // placed.
                    try {
                        //Vibrate for 500 milliseconds
                        if (mVibrate.hasVibrator()) {
                            mVibrate.vibrate(500);
                        }
                    } catch (Exception e) {

                    }
                    // First press creates the pin and later presses move it; both paths record the
                    // point in selectedPosition for saveButtonClicked.
                    if (locationMarker == null) {
                        locationMarker = map.addMarker(new MarkerOptions().title("Selected Location").icon(BitmapDescriptorFactory.fromBitmap(pinln)).position(latLng).anchor(0.5f, 0.5f));
                        selectedPosition = latLng;
                    } else {
                        locationMarker.setPosition(latLng);
                        selectedPosition = latLng;
                    }
                    return;
                }
                //get marker picture

                Bitmap startlr = BitmapFactory.decodeResource(getResources(), R.drawable.startlr);
                Bitmap startlb = BitmapFactory.decodeResource(getResources(), R.drawable.startlb);
                Bitmap finishlr = BitmapFactory.decodeResource(getResources(), R.drawable.finishlr);
                Bitmap endlb = BitmapFactory.decodeResource(getResources(), R.drawable.endlb);


                // All four route icons are resized to the same 32 dp square before the mode check,
                // although each branch uses only one of them.
                Bitmap startLR = ImageUtility.getResizedBitmap(startlr, (int) (32 * density), (int) (32 * density));
                Bitmap startLb = ImageUtility.getResizedBitmap(startlb, (int) (32 * density), (int) (32 * density));
                Bitmap finishLr = ImageUtility.getResizedBitmap(finishlr, (int) (32 * density), (int) (32 * density));
                Bitmap endLb = ImageUtility.getResizedBitmap(endlb, (int) (32 * density), (int) (32 * density));
//Publictransport start location
                if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT) {

                    Vibrator mVibrate = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

                    //Vibrate for 500 milliseconds
                    mVibrate.vibrate(500);
                    // A start pin created here is later moved rather than duplicated, until
                    // onMapReady clears the map and nulls the field.
                    if (startPositionMarker == null) {
                        MarkerOptions marker = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title("Start Location").icon(BitmapDescriptorFactory.fromBitmap(startLR));
                        // selectedPosition takes the marker options' position, which is the same
                        // latLng just passed in.
                        selectedPosition = marker.getPosition();
                        startPositionMarker = map.addMarker(marker);

                    } else {
                        startPositionMarker.setPosition(latLng);
                        selectedPosition = latLng;
                    }
//Publictransport end location
                } else if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT) {

                    Vibrator mVibrate = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

                    //Vibrate for 500 milliseconds
                    mVibrate.vibrate(500);
                    // Destination pin follows the same create-or-move rule as the start pin, using
                    // endPositionMarker.
                    if (endPositionMarker == null) {
                        MarkerOptions marker = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title("Destination").icon(BitmapDescriptorFactory.fromBitmap(finishLr));
                        selectedPosition = marker.getPosition();
                        endPositionMarker = map.addMarker(marker);

                    } else {
                        selectedPosition = latLng;
                        endPositionMarker.setPosition(latLng);
                    }

//PrivateTransport start location
                } else if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT) {

                    Vibrator mVibrate = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

                    //Vibrate for 500 milliseconds
                    mVibrate.vibrate(500);
                    // The private start pin shares startPositionMarker with the public start pin,
                    // since only one mode is active at a time.
                    if (startPositionMarker == null) {
                        MarkerOptions marker = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title("Start Location").icon(BitmapDescriptorFactory.fromBitmap(startLb));
                        selectedPosition = marker.getPosition();
                        startPositionMarker = map.addMarker(marker);

                    } else {
                        startPositionMarker.setPosition(latLng);
                        selectedPosition = latLng;
                    }

//PrivateTransport end location
                } else if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT) {

                    Vibrator mVibrate = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);

                    //Vibrate for 500 milliseconds
                    mVibrate.vibrate(500);
                    // The private destination pin shares endPositionMarker with the public
                    // destination pin.
                    if (endPositionMarker == null) {
                        MarkerOptions marker = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title("Destination").icon(BitmapDescriptorFactory.fromBitmap(endLb));
                        selectedPosition = marker.getPosition();
                        endPositionMarker = map.addMarker(marker);

                    } else {
                        selectedPosition = latLng;
                        endPositionMarker.setPosition(latLng);
                    }


                }

            }


        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // Reset to the activity's NORMAL screen value whenever the map becomes visible.
        mainActivity.hideKeyboard();

        mainActivity.currentScreen = MainActivity.NORMAL;

        if (!isGoogleMapsInstalled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle(getString(R.string.warning));
            builder.setMessage("This part of the app requires Google Maps to be installed.");
            // Not cancellable, so the user must pick one of the two buttons, and both of them
            // leave this screen.
            builder.setCancelable(false);
            builder.setPositiveButton("install", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The market scheme opens the store listing for the Maps package.
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.android.apps.maps"));

                    startActivity(goToMarket);

                    // Leaves this screen after launching the store, since the map cannot be shown
                    // without the app.
                    mainActivity.onBackPressed();
                }
            });
            builder.setNegativeButton("not now", new android.content.DialogInterface.OnClickListener()

            {
                public void onClick(DialogInterface dialog, int which) {

                    mainActivity.onBackPressed();
                }
            });
            builder.create().

                    show();

        } else {

            // The map arrives in onMapReady, which clears and redraws everything, so each start
            // rebuilds the map content for the current mode.
            mapFragment.getMapAsync(this);
            View saveBtn = getView().findViewById(R.id.button_tct_map_save);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Save button behaves differently in each mode; see saveButtonClicked.
                    saveButtonClicked();
                }
            });


            View cancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only goes back, so dataObjects and the route queries keep their
                    // earlier values.
                    mainActivity.onBackPressed();
                }
            });


        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = ((MainActivity) getActivity());

        mainActivity.hideKeyboard();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = inflater.inflate(R.layout.fragment_tct_map, container, false);

        FragmentManager childFragmentManager = this.getChildFragmentManager();

        if (isGoogleMapsInstalled()) {

            // Skipped when Maps is missing, leaving mapFragment null; onStart then shows the
            // install dialog instead of using it.
            mapFragment = SupportMapFragment.newInstance();

            childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commit();

            // Runs the replace transaction right away instead of leaving it queued, so the child
            // map fragment is already added when onStart calls getMapAsync.
            childFragmentManager.executePendingTransactions();


            // The dialog's isShowDialog result decides whether it appears; the key string given to
            // initialise identifies this dialog.
            OnceOffInformationDialog dialog = new OnceOffInformationDialog();
            dialog.initialise(mainActivity, R.string.map_portal_once_off_content, "MapOnceOffDialog");
            dialog.setBlurrableFragment(this);
            if (dialog.isShowDialog()) {
                //show overlay
                ImageView blurImage = (ImageView) mapView.findViewById(R.id.map_alpha_blur_overlay);

                // The overlay fades from transparent to 0.7 alpha over 500 ms, and setFillAfter
                // keeps it at 0.7 until unBlur runs the reverse animation.
                blurImage.setVisibility(View.VISIBLE);

                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.7f);
                animation.setDuration(500);
                animation.setFillAfter(true);

                blurImage.startAnimation(animation);

                dialog.show(mainActivity.fragmentManager, "dialog");


            }
        }

        // Footer icons are set even when Maps is missing, so the footer matches the map tab in
        // both cases.
        ImageButton listBtn = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchBtn = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapBtn = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
        listBtn.setImageResource(R.drawable.listgit);
        searchBtn.setImageResource(R.drawable.arrowupgit);
        mapBtn.setImageResource(R.drawable.maplr);

        return mapView;
    }


    @Override
    public void onResume() {
        super.onResume();

        mainActivity.hideKeyboard();

        if (isGoogleMapsInstalled()) {
            if (map == null) {
                mapFragment.getMapAsync(this);
            }
        }
    }


    @Override
    public void unBlur() {
        // Exceptions are swallowed, for example when getView() returns null after the view is
        // gone.
        try {
            //hide overlay
            ImageView blurImage = (ImageView) getView().findViewById(R.id.map_alpha_blur_overlay);

            AlphaAnimation animation = new AlphaAnimation(0.7f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            blurImage.startAnimation(animation);
        } catch (Exception e) {

        }
    }


    /**
     * Takes the fragment view as a parameter, though several lookups below use getView() directly;
     * both must refer to an inflated layout.
     */
    private void initMap(View mapView) {

        mainActivity.gotoState = 4;
        // Built-in compass, zoom, tilt and my-location controls are turned off; the layout's own
        // location button takes the place of the latter.
        UiSettings mapSettings;
        mapSettings = map.getUiSettings();
        mapSettings.setCompassEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setTiltGesturesEnabled(false);
        mapSettings.setMyLocationButtonEnabled(false);

        View showMyLocBtn = mapView.findViewById(R.id.imageview_show_location_button);

        // The search tile goes back when tapped and is hidden here; only SOFT_SEARCH_ITEM_VIEW
        // shows it again.
        LinearLayout searchTileMap = (LinearLayout) mapView.findViewById(R.id.button_soft_search_tile_map);
        searchTileMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.onBackPressed();

            }
        });

        searchTileMap.setVisibility(View.GONE);


        //get current location

        if (!mainActivity.isUseLocation() && mainActivity.canGetLocation()) {

            if (!mainActivity.isUseLocation()) {
                //if location use is off, offer to open the settings
                showMyLocBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If location use was switched on in the meantime, the tap just centres
                        // the map; centerMapOnMyLocation itself falls back to CAPE_TOWN if the
                        // location service is not initialised.
                        if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
                            centerMapOnMyLocation();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mapView.getContext());
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.location_gps_query));
                        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton(getString(R.string.open_location_settings), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens the app's own settings screen through
                                // mainActivity.showSettings.
                                mainActivity.showSettings(mapView);

                            }
                        });
                        builder.show();
                    }
                });
            }
        } else {
            // Every other combination lands here: the tap needs location use on, a location source
            // available and an initialised location service, otherwise it offers the system
            // location settings.
            showMyLocBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //if gps and network not allowed display dialog
                    if (!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mapView.getContext());
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.gps_network_not_enabled));
                        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.setPositiveButton(getString(R.string.open_location_settings), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Opens the system location source settings so GPS or network
                                // location can be switched on.
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mainActivity.startActivity(myIntent);


                            }
                        });
                        builder.show();
                    } else {

                        //get last known location from location service
                        centerMapOnMyLocation();

                    }
                }
            });
        }
        // Top padding and the location button are shown by default; SoftSearchItemView hides the
        // padding again.
        View padding = getView().findViewById(R.id.top_padding_tct_map);
        padding.setVisibility(View.VISIBLE);

        // The stops button is hidden for every mode here, so the per-mode lines that hide it again
        // change nothing.
        View stopsBtn = getView().findViewById(R.id.imageview_show_stops_button);
        stopsBtn.setVisibility(View.GONE);


        View showLocBtn = getView().findViewById(R.id.imageview_show_location_button);
        showLocBtn.setVisibility(View.VISIBLE);

        // Each case sets the Save and Cancel buttons, which are shown only for the selection
        // modes, and hides the bottom padding whenever it hides the footers, then draws that
        // mode's content; a mode with no case keeps only the setup above.
        switch (mainActivity.mapData.mapState) {

            case ROUTE_SELECT:

                // With ROUTE_SELECT none of RouteSelect's marker conditions match, so it only
                // centres on the user; a long press does not set selectedPosition in this mode
                // either.
                RouteSelect();
                View SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                View CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);
                View bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.GONE);

                mainActivity.hideFooters();

                break;

            case PUBLIC_TRANSPORT_RESULT:
                //draw route to screen
                DrawRoute(true);

                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                //set bottom padding
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.VISIBLE);

                break;

            case PRIVATE_TRANSPORT_RESULT:
                //draw route

                DrawRoute(false);
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                View stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                //set bottom padding
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);

                bottomPadding.setVisibility(View.VISIBLE);
                break;

            case MYCONNECT_PAYSTATIONS:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.VISIBLE);

                // Draws the stations from mapData.markers and installs the marker click handler
                // that opens the station details popup.
                MyConnectPayStations();
                break;
            case PRIVATE_TRANSPORT_INCIDENTS:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.VISIBLE);

                Incidents();
                break;
            case PUBLIC_TRANSPORT_POIS:
                publicTransport = true;

                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.VISIBLE);

                PublicPois();
                break;
            case PRIVATE_TRANSPORT_POIS:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.VISIBLE);
                PrivatePois();
                break;
            case PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT:
                publicTransport = true;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);

                bottomPadding.setVisibility(View.GONE);

                mainActivity.hideFooters();

                // Centres on the user and shows the already stored destination, if any, while the
                // start is picked by long press.
                RouteSelect();
                break;

            case PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT:
                publicTransport = true;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);

                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.GONE);

                mainActivity.hideFooters();

                // Centres on the user and shows the already stored start, if any, while the
                // destination is picked by long press.
                RouteSelect();
                break;
            case PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);

                stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.GONE);
                mainActivity.hideFooters();

                RouteSelect();

                break;
            case PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);
                stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);

                bottomPadding.setVisibility(View.GONE);
                mainActivity.hideFooters();

                RouteSelect();


                break;
            case TELL_TCT_LOCATION_SELECT:

                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.GONE);
                mainActivity.hideFooters();

                // Only centres the map; the point is chosen by long press and resolved to a place
                // when Save is pressed.
                centerMapOnMyLocation();


                break;

            case SOFT_SEARCH_ITEM_VIEW:

                publicTransport = true;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.VISIBLE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.VISIBLE);
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);
                bottomPadding.setVisibility(View.GONE);

                searchTileMap.setVisibility(View.VISIBLE);
                // Shows the first entry of mapData.markers as a single marker and fills the search
                // tile; it clears the map first.
                SoftSearchItemView();
                mainActivity.hideFooters();
                break;

            case PRIVATE_TRANSPORT_ROUTE_STEP:
                publicTransport = false;
                SaveBtn = getView().findViewById(R.id.button_tct_map_save);
                SaveBtn.setVisibility(View.GONE);
                CancelBtn = getView().findViewById(R.id.button_tct_map_cancel);
                CancelBtn.setVisibility(View.GONE);
                stops = getView().findViewById(R.id.imageview_show_stops_button);
                stops.setVisibility(View.GONE);
                //set bottom padding
                bottomPadding = getView().findViewById(R.id.bottom_padding_tct_map);

                bottomPadding.setVisibility(View.VISIBLE);
                // The route is drawn first so the step marker and its open info window sit on top
                // of it.
                DrawRoute(false);
                DrawStep();
                break;

        }
    }

    /**
     * Marks the single route step in mapData.step with a pin titled by its instruction text and
     * opens its info window right away; it needs step and its point to be non-null.
     */
    private void DrawStep() {
        Step step = mainActivity.mapData.step;
        Bitmap pinlr = BitmapFactory.decodeResource(getResources(), R.drawable.pinlb);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = (int) (32 * dm.density);
        int h = (int) (32 * dm.density);
        Bitmap pinlr2;
        pinlr2 = ImageUtility.getResizedBitmap(pinlr, w, h);

        LatLng point = new LatLng(step.getPoint().getLatitude(), step.getPoint().getLongitude());

        Marker stepMarker = map.addMarker(new MarkerOptions().position(point).title(step.getInstructions()).icon(BitmapDescriptorFactory.fromBitmap(pinlr2)));
        stepMarker.showInfoWindow();
    }

    /**
     * Public itineraries take their colour per leg and coordinates as [longitude, latitude] pairs;
     * private routes use Point objects and one fixed colour. Both branches then add start and end
     * markers and fit the camera to those two points.
     */
    public void DrawRoute(boolean isPublic) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        ArrayList<LatLng> outline = new ArrayList<LatLng>();
        String hexColour = "";

        if (isPublic) {
            Itinerary publicItinerary = mainActivity.mapData.publicRoute;
            List<LatLng> linePoints = new ArrayList<>();
            List<LatLng> outLinePoints = new ArrayList<>();
            for (Leg publicLegs : publicItinerary.getLegs()) {
                // Walking legs are drawn dark grey and other legs take their line's colour string;
                // Color.parseColor throws IllegalArgumentException if that string is not a valid
                // colour.
                hexColour = publicLegs.getType().equalsIgnoreCase("Walking") ? "#FF333333" : publicLegs.getLine().getColour();
                int color = Color.parseColor(hexColour);
                for (List<Double> coord : publicLegs.getGeometry().getCoordinates()) {
                    // Geometry coordinates are [longitude, latitude], so index 1 is the latitude
                    // passed first to LatLng.
                    linePoints.add(new LatLng(coord.get(1), coord.get(0)));
                    outLinePoints.add(new LatLng(coord.get(1), coord.get(0)));
                }
                // A 10 dp black outline is drawn first and the 8 dp coloured line on top, leaving
                // 1 dp of black on each side; at density 2.0 that is 20 px under 16 px.
                PolylineOptions polylineOptions = new PolylineOptions().width(8 * density + 2 * density).color(getResources().getColor(R.color.black)).addAll(outLinePoints);
                map.addPolyline(polylineOptions);
                PolylineOptions polylineOptions2 = new PolylineOptions().width(8 * density).color(color).addAll(linePoints);
                map.addPolyline(polylineOptions2);
                // Fresh lists per leg keep legs from joining into one line and let each leg keep
                // its own colour.
                linePoints = new ArrayList<>();
                outLinePoints = new ArrayList<>();
            }

            //Start point
            List<Double> coor = publicItinerary.getLegs().get(0).getGeometry().getCoordinates().get(0);
            drawStartOfRoute((coor), true);

            //End point
            int outLastLeg = publicItinerary.getLegs().size() - 1;
            int coorListLastIndex = publicItinerary.getLegs().get(outLastLeg).getGeometry().getCoordinates().size() - 1;
            coor = publicItinerary.getLegs().get(outLastLeg).getGeometry().getCoordinates().get(coorListLastIndex);
            drawEndOfRoute((coor), true);

            // The camera fits only the first and last points, so parts of the route that bend
            // outside that box can fall outside the padded view.
            centerMapOnBoundingBox(publicItinerary.getLegs().get(0).getGeometry().getCoordinates().get(0), publicItinerary.getLegs().get(outLastLeg).getGeometry().getCoordinates().get(coorListLastIndex));
        } else {
            // Needs at least one point, since the start and end markers read index 0 and the last
            // index.
            for (Point point : mainActivity.mapData.privateRoute.getPoints()) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            PolylineOptions polylineOptions = new PolylineOptions().width(8 * density).color(getResources().getColor(R.color.db));
            polylineOptions.addAll(points);
            map.addPolyline(polylineOptions);

            // The ends take the [longitude, latitude] order of the public geometry.
            List<Double> start = Arrays.asList(points.get(0).longitude, points.get(0).latitude);
            List<Double> end = Arrays.asList(points.get(points.size() - 1).longitude, points.get(points.size() - 1).latitude);
            drawStartOfRoute(start, false);
            drawEndOfRoute(end, false);
            centerMapOnBoundingBox(start, end);
        }

    }

    /**
     * Both lists are [longitude, latitude]. Passing the display size means the bounds update does
     * not depend on the map's own layout, and the 200 is raw pixels: on a 1080 by 1920 screen the
     * two points fit inside a 680 by 1520 area.
     */
    public void centerMapOnBoundingBox(List<Double> start, List<Double> end) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        b.include(new LatLng(end.get(1), end.get(0)));
        b.include(new LatLng(start.get(1), start.get(0)));
        LatLngBounds bounds = b.build();


        DisplayMetrics displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();


        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, displayMetrics.widthPixels, displayMetrics.heightPixels, 200);
        map.moveCamera(cu);
    }

    /**
     * Moves straight to the point at street-level zoom 16 without animation.
     */
    public void centerMapOnLocation(LatLng location) {
        float defaultZoom = 16;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, defaultZoom));
    }

    /**
     * Uses the device location only when location use is on, a source is available and the service
     * is initialised; if any of the three fails the camera goes to CAPE_TOWN.
     */
    public void centerMapOnMyLocation() {
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
            myLocation = new LatLng(mainActivity.mLocationService.getLocation().getLatitude(), mainActivity.mLocationService.getLocation().getLongitude());
        } else {
            myLocation = CAPE_TOWN;
        }


        centerMapOnLocation(myLocation);
    }

    /**
     * Width is a fixed 32 pixels regardless of screen density, and the colour string must parse
     * with Color.parseColor.
     */
    public void drawRoute(ArrayList<LatLng> points, boolean isPublic, String hexColour) {

        int strokeWidth = 32;

        PolylineOptions polylineOptions = new PolylineOptions().width(strokeWidth).color(Color.parseColor(hexColour));
        polylineOptions.addAll(points);
        map.addPolyline(polylineOptions);

    }

    /**
     * The point list is [longitude, latitude], like the public route geometry; isPublic only
     * chooses the icon resource.
     */
    private void drawStartOfRoute(List<Double> point, boolean isPublic) {


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        LatLng location = new LatLng(point.get(1), point.get(0));
        Bitmap startlb = BitmapFactory.decodeResource(isPublic ? getResources() : getResources(), isPublic ? R.drawable.startlr : R.drawable.startlb);
        Bitmap startlb2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        startlb2 = ImageUtility.getResizedBitmap(startlb, w, h);
        map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_start_point)).icon(BitmapDescriptorFactory.fromBitmap(startlb2)));
    }

    /**
     * Same as drawStartOfRoute, with the finish or end icon and the end-point title.
     */
    private void drawEndOfRoute(List<Double> point, boolean isPublic) {


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        LatLng location = new LatLng(point.get(1), point.get(0));
        Bitmap endlb = BitmapFactory.decodeResource(isPublic ? getResources() : getResources(), isPublic ? R.drawable.finishlr : R.drawable.endlb);
        Bitmap endlb2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        endlb2 = ImageUtility.getResizedBitmap(endlb, w, h);
        map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_end_point)).icon(BitmapDescriptorFactory.fromBitmap(endlb2)));
    }

    /**
     * Centres on the user, then loads the stored query for the current mode and marks its other
     * end, so the point already chosen stays visible while the user picks this one by long press.
     */
    private void RouteSelect() {
        centerMapOnMyLocation();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        // A new empty query is the fallback when nothing is stored under the mode's key; the null
        // checks below then decide whether any marker is drawn.
        RouteQuery routeQuery = new RouteQuery();
        if ((mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT || mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT) && mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery"));

        }


        if ((mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT || mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT) && mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
            routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery"));
        }


        //Public transport start location
        if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT && routeQuery.getStartLocation() != null) {

            Bitmap startlb = BitmapFactory.decodeResource(getResources(), R.drawable.startlr);
            Bitmap startlb2;
            int w = (int) (32 * density);
            int h = (int) (32 * density);
            startlb2 = ImageUtility.getResizedBitmap(startlb, w, h);
            LatLng location = new LatLng(routeQuery.getStartLocation().getLatitude(), routeQuery.getStartLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_start_point)).icon(BitmapDescriptorFactory.fromBitmap(startlb2)));
        }

        //public transport end location
        if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT && routeQuery.getEndLocation() != null) {

            Bitmap startlb = BitmapFactory.decodeResource(getResources(), R.drawable.finishlr);
            Bitmap startlb2;
            int w = (int) (32 * density);
            int h = (int) (32 * density);
            startlb2 = ImageUtility.getResizedBitmap(startlb, w, h);
            LatLng location = new LatLng(routeQuery.getEndLocation().getLatitude(), routeQuery.getEndLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_end_point)).icon(BitmapDescriptorFactory.fromBitmap(startlb2)));
        }

        //private transport start location
        if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT && routeQuery.getStartLocation() != null) {

            Bitmap startlb = BitmapFactory.decodeResource(getResources(), R.drawable.startlb);
            Bitmap startlb2;
            int w = (int) (32 * density);
            int h = (int) (32 * density);
            startlb2 = ImageUtility.getResizedBitmap(startlb, w, h);
            LatLng location = new LatLng(routeQuery.getStartLocation().getLatitude(), routeQuery.getStartLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_start_point)).icon(BitmapDescriptorFactory.fromBitmap(startlb2)));
        }

        //private transport end location
        if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT && routeQuery.getEndLocation() != null) {

            Bitmap startlb = BitmapFactory.decodeResource(getResources(), R.drawable.endlb);
            Bitmap startlb2;
            int w = (int) (32 * density);
            int h = (int) (32 * density);
            startlb2 = ImageUtility.getResizedBitmap(startlb, w, h);
            LatLng location = new LatLng(routeQuery.getEndLocation().getLatitude(), routeQuery.getEndLocation().getLongitude());
            map.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f).title(getString(R.string.map_end_point)).icon(BitmapDescriptorFactory.fromBitmap(startlb2)));
        }

    }

    /**
     * Every mapData.markers entry must be a PaymentStation or the cast throws ClassCastException;
     * the entry whose index equals mapData.selectedId gets the highlight icon and becomes the
     * camera target.
     */
    private void MyConnectPayStations() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        Bitmap pinln = BitmapFactory.decodeResource(getResources(), R.drawable.pinln);
        Bitmap pinln2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        pinln2 = ImageUtility.getResizedBitmap(pinln, w, h);

        // The non-selected pin is decoded from the same resource as the selected one.
        Bitmap pinlnGrey = BitmapFactory.decodeResource(getResources(), R.drawable.pinln);
        Bitmap pinlnGrey2;
        w = (int) (32 * density);
        h = (int) (32 * density);
        pinlnGrey2 = ImageUtility.getResizedBitmap(pinlnGrey, w, h);

        LatLng defaultLocation = CAPE_TOWN;
        int counter = 0;
        for (Object object : mainActivity.mapData.markers) {
            PaymentStation markerLine = (PaymentStation) object;
            LatLng location = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            // If selectedId matches no index, for example -1 or a value past the list end, the
            // camera stays on CAPE_TOWN.
            if (counter == mainActivity.mapData.selectedId) {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).icon(BitmapDescriptorFactory.fromBitmap(pinln2)));
                defaultLocation = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            } else {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pinlnGrey2)));
            }
            counter++;
        }


        final TctMapFragment tctMapFragment = this;
        // Stations are matched to the tapped marker by title, so with duplicate names the first
        // station with that name wins.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String markerTitle = marker.getTitle();
                ArrayList<PaymentStation> objectsList = new ArrayList<>();
                for (Object object : mainActivity.mapData.markers) {
                    PaymentStation station = (PaymentStation) object;
                    objectsList.add(station);
                }
                for (PaymentStation station : objectsList) {
                    if (station.getName().equals(markerTitle)) {
                        // Stored as floats, near 34 degrees float spacing is about 3.8e-6 degrees,
                        // under half a metre; this point later becomes the route destination.
                        selectedMarkerLocation = new Point((float) marker.getPosition().latitude, (float) marker.getPosition().longitude);
                        selectedMarkerName = marker.getTitle();
                        MyConnectDetailsPopup myConnectDetailsPopup = new MyConnectDetailsPopup();
                        myConnectDetailsPopup.setPaymentStation(station);
                        myConnectDetailsPopup.setTctMapFragment(tctMapFragment);
                        // The popup gets both a direct reference to this fragment and a
                        // target-fragment link with GET_DIRECTION.
                        myConnectDetailsPopup.setTargetFragment(tctMapFragment, GET_DIRECTION);
                        myConnectDetailsPopup.setCancelable(true);
                        myConnectDetailsPopup.show(mainActivity.fragmentManager, "dialog");
                        break;
                    }
                }
                // Returning false keeps the map's default tap behaviour, so the info window also
                // opens and the camera centres on the marker.
                return false;
            }
        });
        centerMapOnLocation(defaultLocation);
    }

    /**
     * Same pattern as the station list but for Incident entries, titled by their description, with
     * a separate grey icon for the non-selected ones; no click handler is added.
     */
    public void Incidents() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        Bitmap pindr = BitmapFactory.decodeResource(getResources(), R.drawable.pindr);
        Bitmap pindr2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        pindr2 = ImageUtility.getResizedBitmap(pindr, w, h);

        Bitmap pindrGrey = BitmapFactory.decodeResource(getResources(), R.drawable.pingit);
        Bitmap pindrGrey2;
        w = (int) (32 * density);
        h = (int) (32 * density);
        pindrGrey2 = ImageUtility.getResizedBitmap(pindrGrey, w, h);

        LatLng defaultLocation = CAPE_TOWN;
        int counter = 0;
        for (Object object : mainActivity.mapData.markers) {
            Incident incident = (Incident) object;
            LatLng location = new LatLng(incident.getPoint().getLatitude(), incident.getPoint().getLongitude());
            if (counter == mainActivity.mapData.selectedId) {
                map.addMarker(new MarkerOptions().position(location).title(incident.getDescription()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pindr2)));
                defaultLocation = new LatLng(incident.getPoint().getLatitude(), incident.getPoint().getLongitude());
            } else {
                map.addMarker(new MarkerOptions().position(location).title(incident.getDescription()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pindrGrey2)));
            }
            counter++;
        }
        centerMapOnLocation(defaultLocation);
    }

    /**
     * Location entries from mapData.markers drawn by name; selected and non-selected pins are
     * decoded from the same resource.
     */
    private void PrivatePois() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        Bitmap pinlb = BitmapFactory.decodeResource(getResources(), R.drawable.pinlb);
        Bitmap pinlb2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        pinlb2 = ImageUtility.getResizedBitmap(pinlb, w, h);

        Bitmap pinlbGrey = BitmapFactory.decodeResource(getResources(), R.drawable.pinlb);
        Bitmap pinlbGrey2;
        w = (int) (32 * density);
        h = (int) (32 * density);
        pinlbGrey2 = ImageUtility.getResizedBitmap(pinlbGrey, w, h);

        LatLng defaultLocation = CAPE_TOWN;
        int counter = 0;
        for (Object object : mainActivity.mapData.markers) {
            Location markerLine = (Location) object;
            LatLng location = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            if (counter == mainActivity.mapData.selectedId) {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pinlb2)));
                defaultLocation = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            } else {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pinlbGrey2)));
            }
            counter++;
        }
        centerMapOnLocation(defaultLocation);
    }

    /**
     * Shows one search result: both paddings are hidden so the search tile and map fill the
     * screen, and the map is cleared so only this marker remains.
     */
    private void SoftSearchItemView() {
        View padding = getView().findViewById(R.id.top_padding_tct_map);
        padding.setVisibility(View.GONE);
        View padding2 = getView().findViewById(R.id.bottom_padding_tct_map);
        padding2.setVisibility(View.GONE);

        // Needs at least one entry in mapData.markers, and it must be a SearchItem.
        searchResult = (SearchItem) mainActivity.mapData.markers.get(0);

        LatLng location = new LatLng(searchResult.getPoint().getLatitude(), searchResult.getPoint().getLongitude());
        TextView locationName = (TextView) getView().findViewById(R.id.textview_soft_search_tile_name_map);
        TextView description = (TextView) getView().findViewById(R.id.textview_soft_search_tile_description_map);
        TextView distanceKM = (TextView) getView().findViewById(R.id.textview_soft_search_tile_distance_map);

        locationName.setText(searchResult.getName());
        // The description view is filled with the name as well.
        description.setText(searchResult.getName());
        // If the distance cannot be formatted the distance view is left blank instead of failing
        // the screen.
        try {

            distanceKM.setText(DistanceUtility.getDistanceString(searchResult.getDistance()));
        } catch (Exception error) {
            distanceKM.setText("");
        }

        map.clear();
        // No icon is set, so the map's default marker is used.
        map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).title(searchResult.getName()).position(location));
        centerMapOnLocation(location);
    }

    /**
     * Same as PrivatePois but with the red pin resource, used for the public transport list.
     */
    private void PublicPois() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        Bitmap pinlr = BitmapFactory.decodeResource(getResources(), R.drawable.pinlr);
        Bitmap pinlr2;
        int w = (int) (32 * density);
        int h = (int) (32 * density);
        pinlr2 = ImageUtility.getResizedBitmap(pinlr, w, h);

        Bitmap pinlrGrey = BitmapFactory.decodeResource(getResources(), R.drawable.pinlr);
        Bitmap pinlrGrey2;
        w = (int) (32 * density);
        h = (int) (32 * density);
        pinlrGrey2 = ImageUtility.getResizedBitmap(pinlrGrey, w, h);

        LatLng defaultLocation = CAPE_TOWN;
        int counter = 0;
        for (Object object : mainActivity.mapData.markers) {
            Location markerLine = (Location) object;
            LatLng location = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            if (counter == mainActivity.mapData.selectedId) {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pinlr2)));
                defaultLocation = new LatLng(markerLine.getPoint().getLatitude(), markerLine.getPoint().getLongitude());
            } else {
                map.addMarker(new MarkerOptions().position(location).title(markerLine.getName()).draggable(false).icon(BitmapDescriptorFactory.fromBitmap(pinlrGrey2)));
            }
            counter++;
        }
        centerMapOnLocation(defaultLocation);
    }

    /**
     * The result goes wherever the mode needs it: a search-item callback, the stored public or
     * private route query, or a reverse lookup of the pin. In any other mode nothing is saved.
     */
    private void saveButtonClicked() {

        if (mainActivity.mapData.mapState == SOFT_SEARCH_ITEM_VIEW) {

            // Returns without going back; what happens next is up to the callback.
            mainActivity.mapData.searchItemSelectable.locationFromMapSelected(searchResult);
            return;
        }

        // Reached, for example, when Save is pressed before any long press, or in ROUTE_SELECT
        // where a long press never sets selectedPosition.
        if ((selectedPosition == null)) {
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error), getString(R.string.location_not_selected_on_map), getString(R.string.close));
            dialog.show(mainActivity.fragmentManager, "dialog");
            return;
        }


        if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_LOCATION_SELECT || mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT) {

            // Narrowed to floats for Point; near 34 degrees that keeps about 3.8e-6 degree steps.
            Point location = new Point((float) selectedPosition.latitude, (float) selectedPosition.longitude);

            if (mainActivity.mapData.mapState == PUBLIC_TRANSPORT_ROUTE_DESTINATION_SELECT) {

                // Reuses the stored query when there is one, so setting the destination keeps an
                // earlier start; the query is put back under the same key before going back.
                RouteQuery routeQuery = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                    routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery"));
                }

                routeQuery.setEndLocation(location);
                routeQuery.setEndLocationText("Mapped destination");
                mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
                mainActivity.onBackPressed();
            } else {

                RouteQuery routeQuery = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                    routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery"));
                }

                routeQuery.setStartLocation(location);
                routeQuery.setStartLocationText("Mapped location");
                mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
                mainActivity.onBackPressed();
            }


        } else if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT || mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT) {
            Point location = new Point((float) selectedPosition.latitude, (float) selectedPosition.longitude);

            if (mainActivity.mapData.mapState == PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT) {

                RouteQuery routeQuery = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                    routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery"));
                }

                routeQuery.setEndLocation(location);
                routeQuery.setEndLocationText("Mapped destination");
                mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);
                mainActivity.onBackPressed();
            } else {

                RouteQuery routeQuery = new RouteQuery();
                if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                    routeQuery = ((RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery"));
                }

                routeQuery.setStartLocation(location);
                routeQuery.setStartLocationText("Mapped location");
                mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);
                mainActivity.onBackPressed();
            }

        } else if (mainActivity.mapData.mapState == TELL_TCT_LOCATION_SELECT) {


           mainActivity.progressDialog = new ProgressDialog(mainActivity);
            mainActivity.progressDialog.setMessage(getString(R.string.loading_location));
            mainActivity.progressDialog.setTitle(getString(R.string.loading));
            mainActivity.progressDialog.setCancelable(false);
            mainActivity.progressDialog.show();

            // Reverse lookup of the pin; only the coordinates are passed and the three leading
            // arguments are null.
            WimtApiClient.getWimtApiClient(mainActivity).getLocation(null, null, null, (float) selectedPosition.latitude, (float) selectedPosition.longitude, new Callback<Locations>() {

                @Override
                public void success(Locations locations, Response response) {

                    // Dismissed before the empty check, so calling failure below dismisses it a
                    // second time.
                    mainActivity.progressDialog.dismiss();
                    // No place for the point is reported as a failed lookup.
                    if (locations.getLocations().isEmpty()) {
                        failure(null);
                        return;
                    }

                    // Only the first returned place is used; its name fills the Tell TCT text box
                    // entry and the whole Location is stored next to it.
                    Location loc = locations.getLocations().get(0);

                    mainActivity.dataObjects.put("TellTctTextbox", loc.getName());

                    mainActivity.dataObjects.put("TellTctLocation", loc);


                    mainActivity.onBackPressed();
                }

                @Override
                public void failure(RetrofitError error) {

                    mainActivity.progressDialog.dismiss();

                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.initialise(getString(R.string.error), getString(R.string.location_not_accessible), getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager, "dialog");
                }
            });

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == OPEN_SETTINGS) {
            // RESULT_OK from settings needs no action.
            if (resultCode == Activity.RESULT_OK) {

            } else if (resultCode == Activity.RESULT_CANCELED) {

                mainActivity.showSettings(getView());
            }
        } else if (requestCode == GET_ROUTE_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {

                makePublicTransportCall();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                makePrivateTransportCall();
            }
        }

    }

    /**
     * Requests private routes from the device location to selectedMarkerLocation, stores the query
     * and result in dataObjects, then opens PrivateRouteOptionsFragment. Both location checks
     * happen before any request is sent.
     */
    private void makePrivateTransportCall() {

        // The progress dialog is not cancellable, so every exit path below must dismiss it.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        try {


            // If using location is on and the location service has NOT been initialised then alert user...
            if (!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()) {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }

            // If using location without permission granted or without GPS and network enabled
            // or without having the location service initialised then alert user...
            if (!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised()) {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }

            Point fromLocation;
            // Taken from the last tapped station marker; if no marker was tapped it is null, the
            // getLatitude call throws, and the catch below shows the route error.
            final Point toLocation = selectedMarkerLocation;

            if(mainActivity.isUseLocation() && mainActivity.canGetLocation()){
                if(mainActivity.mLocationService.isInitialised()){
                    // Assigned exactly once on the only path that reaches the request, which lets
                    // the callback below use it.
                    fromLocation = mainActivity.mLocationService.getPoint();
                }
                else{
                    mainActivity.showLocationNotInitialisedPopup(getView());
                    return;
                }
            }
            else{
                return;
            }




            WimtApiClient.getWimtApiClient(mainActivity).getRoutes(fromLocation.getLatitude(), fromLocation.getLongitude(),
                    toLocation.getLatitude(), toLocation.getLongitude(), true, true, 0, null,
                    new retrofit.Callback<PrivateRoutes>() {
                        @Override
                        public void success(PrivateRoutes privateRoutes, Response response) {

                            // The stored query labels the start as current location and the end
                            // with the tapped station's name, so the route screen can show and
                            // reuse it.
                            RouteQuery query = new RouteQuery();

                            query.setStartLocation(fromLocation);
                            query.setEndLocation(toLocation);
                            query.setStartLocationText(getResources().getString(R.string.current_location));
                            query.setEndLocationText(selectedMarkerName);

                            mainActivity.dataObjects.put("PrivateRouteQuery", query);
                            mainActivity.progressDialog.dismiss();

                            PrivateRouteOptionsFragment routeOptionsFrament = new PrivateRouteOptionsFragment();
                            routeOptionsFrament.setPrivateRouteOptions(privateRoutes.getRoutes());
                            mainActivity.dataObjects.put("PrivateRouteResult", privateRoutes);
                            // Both the options list and the stored PrivateRouteResult come from
                            // the same response.
                            mainActivity.activateFragment(PrivateRouteOptionsFragment.Tag, routeOptionsFrament, true, mainActivity.transitionType);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mainActivity.progressDialog.dismiss();
                            displayErrorMessage();
                        }
                    });
        } catch (Exception error) {
            mainActivity.progressDialog.dismiss();
            displayErrorMessage();
        }

    }

    /**
     * Unlike the private call, this sends no request itself; the checks match the private call,
     * and on success the public route search opens with the stored query.
     */
    private void makePublicTransportCall() {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();
        try {

            // If using location is on and the location service has NOT been initialised then alert user...
            if (!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()) {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }

            // If using location without permission granted or without GPS and network enabled
            // or without having the location service initialised then alert user...
            if (!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised()) {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }

            // This method stores the public route query and opens the public route search; it does
            // not send a route request.
            Point fromLocation = new Point();


            if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {


                    fromLocation = mainActivity.mLocationService.getPoint();

            }
            try {
                RouteQuery routeQuery = new RouteQuery();
                routeQuery.setStartLocation(fromLocation);
                // The destination is the last tapped station and may be null if none was tapped;
                // it is stored as is.
                routeQuery.setEndLocation(selectedMarkerLocation);
                routeQuery.setStartLocationText(getResources().getString(R.string.current_location));
                routeQuery.setEndLocationText(selectedMarkerName);
                mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
                mainActivity.progressDialog.dismiss();
                mainActivity.showPublicRouteSearch();
            } catch (Exception error) {

                mainActivity.progressDialog.dismiss();
                displayErrorMessage();

            }
        } catch (Exception error) {
            mainActivity.progressDialog.dismiss();
            displayErrorMessage();
        }
    }

    /**
     * Shared by both route calls for any failure, including errors thrown before a request is
     * sent.
     */
    private void displayErrorMessage() {

        //display error message
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.initialise(getString(R.string.error), getString(R.string.error_getting_route), getString(R.string.ok));
        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * The first call builds visible stop markers and later calls only toggle them. Outside
     * PUBLIC_TRANSPORT_RESULT the markers come from the Stops entry in dataObjects, which must be
     * present; in that mode they come from mapData.stageLocations.
     */
    public void showStopsAndStations() {

        // Flipped before the check, so on the first call it becomes true and matches the new
        // markers, which are visible by default.
        isShowStops = !isShowStops;

        if (hasStops) {
            if (isShowStops) {
                for (Marker marker : stopMarkers) {
                    marker.setVisible(true);
                }
            } else {
                for (Marker marker : stopMarkers) {
                    marker.setVisible(false);
                }
            }
        } else {

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float density = dm.density;

            Bitmap pinlr = BitmapFactory.decodeResource(getResources(), R.drawable.pinlr);
            Bitmap pinlr2;
            int w = (int) (32 * density);
            int h = (int) (32 * density);
            pinlr2 = ImageUtility.getResizedBitmap(pinlr, w, h);

            if (mainActivity.mapData.mapState != PUBLIC_TRANSPORT_RESULT) {

                hasStops = true;


                stopMarkers = new ArrayList<Marker>();

                Stops stops = (Stops) mainActivity.dataObjects.get("Stops");

                // Each stop point gets its own marker titled with its parent stop's name; a stop
                // with 3 points adds 3 markers with the same title.
                for (Stop stop : stops.getStops()) {
                    for (StopPoint stopPoint : stop.getStopPoints()) {
                        LatLng location = new LatLng(stopPoint.getPoint().getLatitude(), stopPoint.getPoint().getLongitude());
                        Marker marker;

                        marker = map.addMarker(new MarkerOptions().title(stop.getName()).position(location).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(pinlr2)));
                        stopMarkers.add(marker);
                    }
                }


            } else {
                hasStops = true;
                stopMarkers = new ArrayList<Marker>();

                for (StageLocation stop : mainActivity.mapData.stageLocations) {
                    LatLng dotLocation = new LatLng(stop.getPoint().getLatitude(), stop.getPoint().getLongitude());

                    Marker marker = map.addMarker(new MarkerOptions().title(stop.getName()).position(dotLocation).icon(BitmapDescriptorFactory.fromBitmap(pinlr2)));
                    stopMarkers.add(marker);
                }


            }
        }


    }

    /**
     * Stores the station point and asks for public or private transport; setTargetFragment sends
     * the dialog result back to onActivityResult with GET_ROUTE_DIALOG. The route calls then read
     * selectedMarkerLocation, which the marker tap set.
     */
    public void getDirectionsToPayStation(PaymentStation station) {

        toLocation = station.getPoint();
        TwoButtonDialog dialogMode = new TwoButtonDialog();
        dialogMode.initialise(getString(R.string.information), getString(R.string.choose_mode_of_transport), getString(R.string.public_), getString(R.string.private_));
        dialogMode.setTargetFragment(this, GET_ROUTE_DIALOG);
        dialogMode.show(mainActivity.fragmentManager, "dialog");

    }
}
