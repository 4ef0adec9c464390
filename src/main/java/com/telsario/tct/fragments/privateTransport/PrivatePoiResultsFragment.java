/*
 * Shows the points of interest stored in the activity's dataObjects under
 * "PrivatePointsOfInterest" as a list, with a details popup, a map view and a route request for a
 * chosen place. showPopup records the chosen Location and fades in a blur overlay that unBlur
 * fades back out. getDirectionsToPoi opens a two-button dialog whose answer returns through
 * onActivityResult with request code GET_ROUTE_DIALOG and may start makePrivateTransportCall. That
 * call routes from the device's current point to the place saved by showPopup, stores the query
 * and routes in dataObjects and opens PrivateRouteOptionsFragment.
 */
package com.telsario.tct.fragments.privateTransport;

import android.app.Activity;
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

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.PlacesOfInterestAdapter;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.PoiDetailsPopup;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.networking.WimtApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivatePoiResultsFragment extends Fragment {
    public static String Tag = "PrivatePoiResultsFragment";
    /**
     * Request code that ties the directions dialog's answer to this fragment's onActivityResult.
     */
    private final static int GET_ROUTE_DIALOG = 1;
    List<Location> pointsOfInterest;
    private MainActivity mainActivity;
    /**
     * Set only by showPopup and read by makePrivateTransportCall as the route destination, so a
     * place must be shown in the popup before a route is requested.
     */
    private Location selectedSearchItem;


    /**
     * Rerun on every resume so that coming back from another screen restores PRIVATE_POI mode, the
     * title, the footer icons and the NORMAL screen state.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.PRIVATE_POI);
        mainActivity.getSupportActionBar().setTitle(R.string.places_of_interest);

        ImageButton listImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        listImageButton.setImageResource(R.drawable.listlr);
        searchImageButton.setImageResource(R.drawable.arrowupgit);
        mapImageButton.setImageResource(R.drawable.mapgit);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_poi_results, container, false);

        // The entry must already hold a Locations object; the same object is put back under the
        // same key.
        Locations locations = (Locations) mainActivity.dataObjects.get("PrivatePointsOfInterest");
        pointsOfInterest = locations.getLocations();
        mainActivity.dataObjects.put("PrivatePointsOfInterest", locations);

        ImageView alphaImageView = (ImageView) view.findViewById(R.id.private_poi_alpha_blur_overlay);
        // A zero-length 0-to-0 fade with fill-after keeps the overlay invisible until showPopup
        // fades it in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        alphaImageView.startAnimation(alphaAnimation);

        // The adapter gets the PRIVATE mode constant and this fragment along with the activity.
        PlacesOfInterestAdapter placesOfInterestAdapter = new PlacesOfInterestAdapter(mainActivity, PlacesOfInterestAdapter.PRIVATE, this);
        placesOfInterestAdapter.updatePlacesOfInterest(pointsOfInterest);

        ListView lv = (ListView) view.findViewById(R.id.listview_private_poi_results);
        lv.setAdapter(placesOfInterestAdapter);

        return view;
    }

    public void showPopup(Location location) {
        // makePrivateTransportCall later reads this field for the destination, so it is saved
        // before the popup opens.
        selectedSearchItem = location;

        ImageView alphaImageView = (ImageView) getView().findViewById(R.id.private_poi_alpha_blur_overlay);
        // Needs the view to exist; the overlay fades to 0.7 over 500 ms and fill-after holds it
        // there until unBlur runs the reverse fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.7f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaImageView.startAnimation(alphaAnimation);

        PoiDetailsPopup poiDetailsPopup = new PoiDetailsPopup();
        poiDetailsPopup.initialise(this, location);
        poiDetailsPopup.setCancelable(true);
        poiDetailsPopup.show(mainActivity.fragmentManager, "dialog");
    }

    public void showPoisOnMap(List<Location> pois, int selectedIndex) {
        int i = 0;
        // Writes into the activity's existing mapData instead of creating one, so mapData must
        // already be non-null; markers is replaced by a new list in pois order.
        mainActivity.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_POIS;
        mainActivity.mapData.markers = new ArrayList<>();

        for (Location poi : pois) {
            mainActivity.mapData.markers.add(poi);
            // selectedId is set only when selectedIndex is within the list; index 1 of three
            // places marks the second, and an index out of range leaves it unassigned.
            if (i == selectedIndex) {
                mainActivity.mapData.selectedId = i;
            }
            i++;
        }

        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    public void getDirectionsToPoi(Location location) {
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
        twoButtonDialog.initialise(getString(R.string.information),
                getString(R.string.get_directions),
                getString(R.string.cancel),
                getString(R.string.private_)
        );

        // The target fragment and request code let the dialog's answer reach onActivityResult
        // below.
        twoButtonDialog.setTargetFragment(this, GET_ROUTE_DIALOG);
        twoButtonDialog.show(mainActivity.fragmentManager, "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_ROUTE_DIALOG:
                // Only RESULT_CANCELED starts the route request. Any other result leaves the screen
                // as it is.
                if (resultCode == Activity.RESULT_CANCELED) {
                    makePrivateTransportCall();
                }
        }
    }

    private void makePrivateTransportCall() {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // A request is sent only when location use is allowed, a location can be obtained and the
        // service is initialised; otherwise the dialog is dismissed, with a popup only for the
        // uninitialised case.
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
            if (!mainActivity.mLocationService.isInitialised()) {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            } else {
                // The start point is captured once here, so the query saved on success holds the
                // point the request used even if the location changes meanwhile.
                final Point fromLocation = mainActivity.mLocationService.getPoint();
                try {
                    // A null selectedSearchItem or point throws here, before the request starts,
                    // and lands in the catch below, which shows the route error.
                    WimtApiClient.getWimtApiClient(mainActivity).getRoutes(
                            fromLocation.getLatitude(), fromLocation.getLongitude(),
                            selectedSearchItem.getPoint().getLatitude(), selectedSearchItem.getPoint().getLongitude(),
                            true, true, 0, null, new Callback<PrivateRoutes>() {
                                @Override
                                public void success(PrivateRoutes privateRoutes, Response response) {

                                    // Records both ends and their display texts, the
                                    // current-location string for the start and the place's name
                                    // for the end, under "PrivateRouteQuery".
                                    RouteQuery routeQuery = new RouteQuery();
                                    routeQuery.setStartLocation(fromLocation);
                                    routeQuery.setEndLocation(selectedSearchItem.getPoint());

                                    routeQuery.setStartLocationText(getResources().getString(R.string.current_location));
                                    routeQuery.setEndLocationText(selectedSearchItem.getName());

                                    mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);
                                    mainActivity.progressDialog.dismiss();

                                    PrivateRouteOptionsFragment privateRouteOptionsFragment = new PrivateRouteOptionsFragment();
                                    // The routes go to the new fragment directly and are also
                                    // stored under "PrivateRouteResult".
                                    privateRouteOptionsFragment.setPrivateRouteOptions(privateRoutes.getRoutes());
                                    mainActivity.dataObjects.put("PrivateRouteResult", privateRoutes);
                                    mainActivity.activateFragment(PrivateRouteOptionsFragment.Tag, privateRouteOptionsFragment, true, mainActivity.transitionType);
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    mainActivity.progressDialog.dismiss();
                                    displayErrorMessage();
                                }
                            });
                } catch (Exception e) {
                    // Only exceptions thrown while starting the request arrive here; network
                    // errors come back through failure.
                    mainActivity.progressDialog.dismiss();
                    displayErrorMessage();
                }
            }
        } else {
            mainActivity.progressDialog.dismiss();
        }
    }

    public void unBlur() {
        // Reverses the 0.7 fade started in showPopup. It needs the fragment's view to exist.
        // The popup's dismissal can arrive after this screen's view is gone (the activity destroyed).
        if (getView() == null) return;
        ImageView alphaImageView = (ImageView) getView().findViewById(R.id.private_poi_alpha_blur_overlay);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaImageView.startAnimation(alphaAnimation);
    }

    /**
     * Shows the route error message, used by the failure callback and the catch after the progress
     * dialog is dismissed.
     */
    private void displayErrorMessage() {
        OneButtonDialog oneButtonDialog = new OneButtonDialog();
        oneButtonDialog.initialise(getString(R.string.error), getString(R.string.error_getting_route), getString(R.string.ok));
        oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
    }
}
