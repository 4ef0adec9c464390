/*
 * Lists the payment stations chosen on the options screen, filters them as the user types, and
 * handles the three actions a station offers: a details popup, a map view and directions. The
 * station list comes in through setPaymentStations before the fragment is shown and feeds a
 * PaymentStationAdapter. showPopup records the selected station and dims the screen with an
 * overlay, which unBlur fades back. Directions ask public or private through a two-button dialog
 * whose result reaches onActivityResult. That result either stores a public route query for the
 * activity's route search or fetches private routes over the network before opening the route
 * options.
 */
package com.telsario.tct.fragments.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PaymentStationAdapter;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.MyConnectDetailsPopup;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteOptionsFragment;
import com.telsario.tct.networking.WimtApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyConnectStationsFragment extends Fragment {

    /**
     * Host activity, assigned in onCreate so it is already set when onCreateView builds the
     * adapter.
     */
    public MainActivity mainActivity;

    /**
     * Request code for the transport-choice dialog, matched in onActivityResult.
     */
    private final static int GET_ROUTE_DIALOG = 1;

    /**
     * Stations to show. It must be set through setPaymentStations before onCreateView, which
     * passes it to the adapter.
     */
    ArrayList<PaymentStation> paymentStations;

    /**
     * Station last opened with showPopup. Both route calls take their destination from it, so
     * showPopup must run before getDirectionsToPayStation.
     */
    private PaymentStation selectedPaymentStation;

    public void setPaymentStations(ArrayList<PaymentStation> paymentStations) {
        this.paymentStations = paymentStations;
    }

    public static String Tag = "MyConnectStationsFragment";

    private void updateContext(){
        mainActivity.activateMode(MainActivity.AppContext.MY_CONNECT);
        mainActivity.getSupportActionBar().setTitle(R.string.my_connect_options);
        ImageButton imageButtonFooterList = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton imageButtonFooterSearch = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton imageButtonFooterMap = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
        imageButtonFooterList.setImageResource(R.drawable.listlr);
        imageButtonFooterSearch.setImageResource(R.drawable.arrowupgit);
        imageButtonFooterMap.setImageResource(R.drawable.mapgit);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // gotoState is set to 5 once, at creation. updateContext runs before any view of this
        // fragment exists, which works because it only touches the activity's own views.
        mainActivity.gotoState = 5;
        updateContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_connect_stations, container, false);
        final ImageView blurOverlay = (ImageView) view.findViewById(R.id.alpha_blur_overlay);

        final PaymentStationAdapter paymentStationAdapter = new PaymentStationAdapter(mainActivity.getApplicationContext(), mainActivity, this);
        paymentStationAdapter.updatePaymentStations(paymentStations);

        ListView stationList = (ListView) view.findViewById(R.id.listview_my_connect_stations);
        stationList.setAdapter(paymentStationAdapter);

        // An AlphaAnimation from 0 to 0 with zero duration and fill-after makes the overlay fully
        // transparent at once and keeps it that way until showPopup fades it in.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.0f);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        blurOverlay.startAnimation(alpha);

        EditText filterEditbox = (EditText) view.findViewById(R.id.edittext_my_connect_search_filter);

        // Each change sends the whole current text to the adapter's Filter, so the list always
        // matches the full query rather than just the last edit.
        filterEditbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                paymentStationAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Fades the overlay from transparent to 70 percent opacity over 500 ms and holds it there. It
     * then shows the cancelable details popup for the station through the activity's fragment
     * manager. The popup keeps a reference to this fragment through setMyConnectStationFragment.
     */
    public void showPopup(PaymentStation paymentStation) {
        selectedPaymentStation= paymentStation;
        // Do the blurring first
        ImageView mOverlayView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.7f);
        alpha.setDuration(500);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        mOverlayView.startAnimation(alpha);

        MyConnectDetailsPopup mConnectDetailsPopup = new MyConnectDetailsPopup();
        mConnectDetailsPopup.setMyConnectStationFragment(this);
        mConnectDetailsPopup.setPaymentStation(paymentStation);
        mConnectDetailsPopup.setCancelable(true);
        mConnectDetailsPopup.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Copies the given list, in order, into a fresh marker list on the activity's shared mapData
     * and sets selectedId to the clicked index. For example, with three stations and index 1,
     * markers hold all three and selectedId becomes 1. An index outside the list leaves selectedId
     * as it was.
     */
    public void showPaymentStationOnMap(List<PaymentStation> paymentStations, int paymentStationIndex) {
        mainActivity.mapData.mapState = TctMapFragment.MYCONNECT_PAYSTATIONS;
        mainActivity.mapData.markers = new ArrayList<>();

        int id = 0;
        for(PaymentStation paymentStation : paymentStations) {
            mainActivity.mapData.markers.add(paymentStation);
            // Select the one which was clicked
            if(id == paymentStationIndex)
                mainActivity.mapData.selectedId = id;
            id++;
        }
        // Keep the selected index
        mainActivity.dataObjects.put("MyConnectStationsSelectedIndex", paymentStationIndex);

        // Launch Map
        TctMapFragment mTCTMapFragment = new TctMapFragment();
        mainActivity.activateFragment(TctMapFragment.Tag, mTCTMapFragment, true, mainActivity.transitionType);
    }

    /**
     * Reverses showPopup's fade, going from 70 percent back to transparent over 500 ms and holding
     * it with fill-after.
     */
    public void unBlur() {
        // The popup's dismissal can arrive after this screen's view is gone (the activity destroyed).
        if (getView() == null) return;
        // Fade the overlay out
        ImageView mOverlayView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay);
        AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.0f);
        alpha.setDuration(500);
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        mOverlayView.startAnimation(alpha);
    }

    /**
     * Asks whether to use public or private transport. The dialog targets this fragment with
     * GET_ROUTE_DIALOG, and its labels are public, then private.
     */
    public void getDirectionsToPayStation(PaymentStation paymentStation){
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
        twoButtonDialog.initialise(getString(R.string.information), getString(R.string.choose_mode_of_transport), getString(R.string.public_), getString(R.string.private_));
        twoButtonDialog.setTargetFragment(this, GET_ROUTE_DIALOG);
        twoButtonDialog.show(mainActivity.fragmentManager, "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK starts the public route flow and RESULT_CANCELED starts the private one. Other
        // request codes are ignored.
        if(requestCode == GET_ROUTE_DIALOG) {
            if(resultCode == Activity.RESULT_OK) {
                makePublicTransportCall();
            }
            else if(resultCode == Activity.RESULT_CANCELED) {
                makePrivateTransportCall();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, checks location, then asks WimtApiClient for routes
     * from the current point to selectedPaymentStation. The dialog is dismissed on each early
     * return, in both callbacks and in the catch.
     */
    private void makePrivateTransportCall(){
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // Get the private transport route
        try {
            // If location is not initialised while location use is on, the not-initialised popup
            // is shown. Any other missing permission, setting or service shows the settings popup.
            // Both return before any request is made.
            if(!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }
            else if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised() ){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }

            final Point toLocation = selectedPaymentStation.getPoint();

            final Point fromLocation;
            if(mainActivity.isUseLocation() && mainActivity.canGetLocation()){
                if(!mainActivity.mLocationService.isInitialised()){
                    mainActivity.progressDialog.dismiss();
                    mainActivity.showLocationNotInitialisedPopup(getView());
                    return;
                }
                else{
                    // Location services are initialised
                    fromLocation = mainActivity.mLocationService.getPoint();

                    WimtApiClient.WimtApiInterface mWimtApiClient = WimtApiClient.getWimtApiClient(mainActivity);
                    // Retrofit delivers success or failure to the Callback later, so this method
                    // returns while the progress dialog is still showing.
                    mWimtApiClient.getRoutes(
                            fromLocation.getLatitude(),
                            fromLocation.getLongitude(),
                            toLocation.getLatitude(),
                            toLocation.getLongitude(),
                            true,
                            true,
                            0,
                            null,
                            new Callback<PrivateRoutes>() {
                                @Override
                                public void success(PrivateRoutes privateRoutes, Response response) {
                                    // On success, the query (current-location text to station
                                    // name) is stored under "PrivateRouteQuery" and the whole
                                    // response under "PrivateRouteResult". The route list is then
                                    // handed to PrivateRouteOptionsFragment before it is
                                    // activated.
                                    RouteQuery routeQuery = new RouteQuery();
                                    routeQuery.setStartLocation(fromLocation);
                                    routeQuery.setEndLocation(toLocation);
                                    routeQuery.setStartLocationText(getResources().getString(R.string.current_location));
                                    routeQuery.setEndLocationText(selectedPaymentStation.getName());
                                    mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);

                                    // Dismiss the spinner
                                    mainActivity.progressDialog.dismiss();

                                    PrivateRouteOptionsFragment privateRouteOptionsFragment = new PrivateRouteOptionsFragment();
                                    privateRouteOptionsFragment.setPrivateRouteOptions(privateRoutes.getRoutes());
                                    mainActivity.dataObjects.put("PrivateRouteResult", privateRoutes);
                                    mainActivity.activateFragment(PrivateRouteOptionsFragment.Tag, privateRouteOptionsFragment, true, mainActivity.transitionType);

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    mainActivity.progressDialog.dismiss();
                                    displayErrorMessage();
                                }
                            }
                    );
                }
            }
        } catch (Exception ex){
            // Catches failures raised before the request is queued, such as a null
            // selectedPaymentStation, and reports them with the same error dialog.
            mainActivity.progressDialog.dismiss();
            displayErrorMessage();
        }
    }

    /**
     * Builds the public-transport route query from the current location to the selected station,
     * stores it under "PublicRouteQuery" and opens the public route search, which fills itself
     * from it.
     */
    private void makePublicTransportCall(){
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // Store the public transport route query
        try {
            // The same two location checks and popups as the private route flow.
            if(!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }
            else if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised() ){
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }

            Point fromLocation = new Point();
            if(mainActivity.isUseLocation() && mainActivity.canGetLocation()){
                fromLocation = mainActivity.mLocationService.getPoint();
            }

            // The inner try handles failures while building the query, such as no station having
            // been selected. The outer one covers the location checks. Both dismiss the dialog
            // before showing the error.
            try {
                RouteQuery routeQuery = new RouteQuery();
                routeQuery.setStartLocation(fromLocation);
                routeQuery.setEndLocation(selectedPaymentStation.getPoint());
                routeQuery.setStartLocationText(getResources().getString(R.string.current_location));
                routeQuery.setEndLocationText(selectedPaymentStation.getName());

                mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
                // The progress dialog is dismissed before the route search opens.
                mainActivity.progressDialog.dismiss();
                mainActivity.showPublicRouteSearch();
            } catch (Exception e){
                mainActivity.progressDialog.dismiss();
                displayErrorMessage();
            }
        } catch (Exception ex){
            mainActivity.progressDialog.dismiss();
            displayErrorMessage();
        }
    }

    /**
     * Shows a single-button error about getting a route. Both route flows use it for network
     * failures and for failures that happen on the device.
     */
    private void displayErrorMessage(){
        OneButtonDialog oneButtonDialog = new OneButtonDialog();
        oneButtonDialog.initialise(getString(R.string.error), getString(R.string.error_getting_route), getString(R.string.ok));
        oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
    }
}
