/*
 * Shows, as a list, the places of interest that the search screen stored under
 * "PublicPointsOfInterest", and handles what happens when one is picked. The adapter and the
 * details popup are handed this fragment and call back into it. showPopup records the chosen
 * location and dims the screen, and unBlur lifts the dimming. showPoisOnMap hands the whole list
 * to the map screen, and getDirectionsToPoi asks for confirmation through a dialog whose answer
 * comes back in onActivityResult. A confirmed request builds a route from the current position to
 * selectedPointOfInterest, so showPopup must have set it before directions are requested.
 */
package com.telsario.tct.fragments.publicTransport;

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
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.PoiDetailsPopup;
import com.telsario.tct.fragments.map.TctMapFragment;

import java.util.ArrayList;
import java.util.List;

public class PublicPoiResultsFragment extends Fragment {

   public static String Tag = "PublicPoiResultsFragment";
   MainActivity mainActivity;
   /**
    * Request code the confirmation dialog returns through onActivityResult, which keeps its answer
    * apart from other results sent to this fragment.
    */
   private static final int GET_ROUTE_DIALOG = 1;
   List<Location> pointsOfInterest;
   /**
    * Set by showPopup and read by makePublicTransportCall as the route's destination; it stays
    * null until a popup has been shown.
    */
   Location selectedPointOfInterest;

   /**
    * Called on each resume so the shared app mode, action bar title and footer icons match this
    * screen again after another screen has changed them.
    */
   private void updateContext() {
      mainActivity.activateMode(MainActivity.AppContext.PUBLIC_POI);
      mainActivity.getSupportActionBar().setTitle(R.string.places_of_interest);

      ImageButton list, search, map;
      list = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
      search = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
      map = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);


      list.setImageResource(R.drawable.listlr);
      search.setImageResource(R.drawable.arrowupgit);
      map.setImageResource(R.drawable.mapgit);

   }

   @Override
   public void onResume() {
      super.onResume();

      updateContext();
      mainActivity.gotoState = 2;


   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mainActivity = (MainActivity) getActivity();

      mainActivity.activateMode(MainActivity.AppContext.PUBLIC_POI);

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_public_poi_results, container, false);

      // The search screen must have stored this wrapper before this view is built;
      // pointsOfInterest keeps the list that the adapter and showPoisOnMap use.
      Locations pointsOfInterestWrapper = (Locations) mainActivity.dataObjects.get("PublicPointsOfInterest");
      pointsOfInterest = pointsOfInterestWrapper.getLocations();
      mainActivity.dataObjects.put("PublicPointsOfInterest", pointsOfInterestWrapper);

      //make the blur overlay fully transparent
      ImageView blurOverlay = (ImageView) view.findViewById(R.id.public_poi_alpha_blur_overlay);
      AlphaAnimation blurAnim = new AlphaAnimation(0, 0);
      blurAnim.setDuration(0);
      // fillAfter keeps the zero alpha after the instant animation ends, so the overlay stays
      // invisible until showPopup fades it in.
      blurAnim.setFillAfter(true);
      blurOverlay.startAnimation(blurAnim);

      //create list view adapter
      PlacesOfInterestAdapter placesAdapter = new PlacesOfInterestAdapter(mainActivity, PlacesOfInterestAdapter.PUBLIC , this);
      placesAdapter.updatePlacesOfInterest(pointsOfInterest);

      ListView placesListView = (ListView) view.findViewById(R.id.listview_public_poi_results);
      placesListView.setAdapter(placesAdapter);

      return view;

   }

   /**
    * Fades the overlay from 0 to 0.7 opacity over 500 ms before opening the details popup; unBlur
    * runs the same fade in reverse.
    */
   public void showPopup(Location poi){
      selectedPointOfInterest = poi;
      ImageView alphaOverlay = (ImageView) getView().findViewById(R.id.public_poi_alpha_blur_overlay);
      AlphaAnimation alpha = new AlphaAnimation(0, 0.7f);
      alpha.setDuration(500);
      alpha.setFillAfter(true); // Tell it to persist after the animation ends


      alphaOverlay.startAnimation(alpha);

      PoiDetailsPopup popup = new PoiDetailsPopup();
      popup.initialisePublic(this, poi);
      popup.setCancelable(true);

      popup.show(mainActivity.fragmentManager, "dialog");
   }

   /**
    * Rebuilds the shared marker list from scratch on each call, so no earlier markers remain.
    * selectedId is set only when locationId is a valid index: with five locations, locationId 2
    * selects the third marker, while -1 or 5 leaves selectedId as it was.
    */
   public void showPoisOnMap(List<Location> pointsOfInterest, int locationId) {

      mainActivity.mapData.mapState = TctMapFragment.PUBLIC_TRANSPORT_POIS;

      mainActivity.mapData.markers = new ArrayList<>();

      int count = 0;
      for (Location pointOfInterest : pointsOfInterest) {

         mainActivity.mapData.markers.add(pointOfInterest);

         if (count == locationId) {
            mainActivity.mapData.selectedId = count;
         }
         count++;
      }
      TctMapFragment mapFrag = new TctMapFragment();
      mainActivity.activateFragment(TctMapFragment.Tag, mapFrag, true, mainActivity.transitionType);

   }

   /**
    * The poi argument is not read; the confirmed route goes to selectedPointOfInterest instead.
    * Targeting this fragment with GET_ROUTE_DIALOG is what sends the dialog's answer back to
    * onActivityResult.
    */
   public void getDirectionsToPoi(Location poi) {
      TwoButtonDialog alertDialog = new TwoButtonDialog();
      alertDialog.initialise(getString(R.string.information), getString(R.string.get_directions), getString(R.string.cancel), getString(R.string.yes_));
      alertDialog.setTargetFragment(this, GET_ROUTE_DIALOG);
      alertDialog.show(mainActivity.fragmentManager, "dialog");

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == GET_ROUTE_DIALOG) {
         // Only RESULT_CANCELED (0) starts the route request; every other code, including
         // RESULT_OK (-1), does nothing.
         if (resultCode != Activity.RESULT_OK && resultCode == Activity.RESULT_CANCELED) {
            makePublicTransportCall();
         }
      }
   }

   /**
    * Every branch below dismisses the non-cancellable progress dialog before moving on or showing
    * a popup. A route is built only when location use is on, a location can be obtained and the
    * location service is initialised; each missing condition has its own popup.
    */
   private void makePublicTransportCall() {
      mainActivity.progressDialog = new ProgressDialog(mainActivity);
      mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
      mainActivity.progressDialog.setTitle(getString(R.string.loading));
      mainActivity.progressDialog.setCancelable(false);
      mainActivity.progressDialog.show();

      if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
         //if gps enabled, build a route query from current location to poi
         if (mainActivity.mLocationService.isInitialised()) {
            try {
               RouteQuery routeQuery = new RouteQuery();
               routeQuery.setStartLocation(mainActivity.mLocationService.getPoint());
               routeQuery.setEndLocation(selectedPointOfInterest.getPoint());
               routeQuery.setStartLocationText(getResources().getString(R.string.current_location));
               routeQuery.setEndLocationText(selectedPointOfInterest.getName());

               // Stored for the route search screen that showPublicRouteSearch opens next.
               mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
               mainActivity.progressDialog.dismiss();
               mainActivity.showPublicRouteSearch();

            } catch (Exception e) {
               // Any exception while building the query, such as one from a null
               // selectedPointOfInterest, ends in the route error dialog instead of propagating.
               mainActivity.progressDialog.dismiss();
               displayErrorMessage();

            }
         } else {
            mainActivity.progressDialog.dismiss();
            mainActivity.showLocationNotInitialisedPopup(getView());
         }
      } else {
         mainActivity.progressDialog.dismiss();
         mainActivity.showLocationSettingsPopup(getView());
      }
   }

   public void unBlur() {
      // The popup's dismissal can arrive after this screen's view is gone (the activity destroyed).
      if (getView() == null) return;
      ImageView alphaOverlay = (ImageView) getView().findViewById(R.id.public_poi_alpha_blur_overlay);
      AlphaAnimation alpha = new AlphaAnimation(0.7f, 0);
      alpha.setDuration(500);
      alpha.setFillAfter(true); // Tell it to persist after the animation ends


      alphaOverlay.startAnimation(alpha);
   }

   private void displayErrorMessage() {
      OneButtonDialog error = new OneButtonDialog();
      error.initialise(getString(R.string.error), getString(R.string.error_getting_route), getString(R.string.ok));
      error.show(mainActivity.fragmentManager, "dialog");
   }
}
