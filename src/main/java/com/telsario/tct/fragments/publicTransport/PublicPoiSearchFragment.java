/*
 * Builds the places-of-interest search screen and runs the search through WimtApiClient, either by
 * selected categories or by typed text. initiateCheckBoxes fills the layout with one checkbox per
 * category from the local database. It keeps checkBoxList and categoryStrings index-aligned so the
 * checked boxes can be turned back into category names. Both search paths show a blocking progress
 * dialog and add the current latitude and longitude when the nearby box is checked. On success
 * they store the results under "PublicPointsOfInterest" and open PublicPoiResultsFragment, which
 * reads them from there, and each early exit or failure dismisses the progress dialog before
 * showing an error popup.
 */
package com.telsario.tct.fragments.publicTransport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.networking.WimtApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublicPoiSearchFragment extends Fragment {


   public static String Tag = "PublicPoiSearchFragment";
   private MainActivity mainActivity;
   /**
    * Parallel to categoryStrings: the checkbox at index n stands for the category name at index n.
    */
   List<CheckBox> checkBoxList;
   List<String> categoryStrings;
   List<Resource> poiSearchCategory;

   /**
    * Sets shared activity state for this screen; it runs from both onCreate and onResume, so the
    * title, footer icons and current screen are right on first show and on return.
    */
   private void updateContext() {

      mainActivity.activateMode(MainActivity.AppContext.PUBLIC_POI);
      mainActivity.getSupportActionBar().setTitle(R.string.places_of_interest);

      ImageButton list, search, map;
      list = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
      search = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
      map = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);


      list.setImageResource(R.drawable.listgit);
      search.setImageResource(R.drawable.arrowuplr);
      map.setImageResource(R.drawable.mapgit);

      mainActivity.currentScreen = MainActivity.PUBLIC_MAIN;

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

      updateContext();

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_public_poi_search, container, false);

      initiateCheckBoxes(view);

      View showResults = view.findViewById(R.id.button_public_poi_show_pois);
      showResults.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showResultsWithCategories();
         }
      });

      View searchPoi = view.findViewById(R.id.imagebutton_search_public_poi);
      searchPoi.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            showResultsWithQueryText();


         }
      });


      return view;
   }

   /**
    * Must run before showResultsWithCategories, which walks the two lists this fills; a category
    * named "Unknown", in any letter case, gets no checkbox.
    */
   private void initiateCheckBoxes(View view) {


      //get the categories from the database
      poiSearchCategory = mainActivity.databaseManager.getResourcesFromGroupCategory("PlaceOfInterestCategory");
      //sort into alphabetical order
      Collections.sort(poiSearchCategory, new Comparator<Resource>() {
         @Override
         public int compare(Resource lhs, Resource rhs) {
            return lhs.getText().compareTo(rhs.getText());
         }
      });

      //Create a list to hold the checkboxes to retrieve later
      checkBoxList = new ArrayList<CheckBox>();
      categoryStrings = new ArrayList<String>();

      //set check and text box for use location option
      CheckBox nearby = (CheckBox) view.findViewById(R.id.checkbox_public_poi_nearby);
      TextView nearbyText = (TextView) view.findViewById(R.id.textview_public_poi_nearby);
      // Starts checked only when the user allows location use and a location can be obtained.
      nearby.setChecked(mainActivity.isUseLocation() && mainActivity.canGetLocation());

      nearbyText.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
      nearbyText.setTextColor(getResources().getColor(R.color.git));


      //create a checkbox and text for each category
      final float scale = mainActivity.getApplicationContext().getResources().getDisplayMetrics().density;
      int checkBoxMarginStart = (int) (16 * scale);
      int topMargin = (int) (8 * scale);
      int previousView = -1;
      int previousText = -1;
      // Each kept category takes two consecutive view ids starting here: the first checkbox gets
      // 2000 and its label 2001, the next pair 2002 and 2003. RelativeLayout needs these ids to
      // place each row below the previous one.
      int i = 2000;
      RelativeLayout announcementsLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_announcement_public_poi_search);

      for (Resource category : poiSearchCategory) {

         if (!category.getText().equalsIgnoreCase("Unknown")) {

            //set check box
            CheckBox newcheck = new CheckBox(mainActivity.getApplicationContext());
            newcheck.setId(i);
            i++;
            newcheck.setChecked(true);
            newcheck.setButtonDrawable(android.R.color.transparent);

            newcheck.setBackgroundResource(R.drawable.checkbox_selector);


            int checkWidth = (int) getResources().getDimension(R.dimen.button_size);
            int checkHeight = (int) getResources().getDimension(R.dimen.button_size);
            RelativeLayout.LayoutParams checkBoxDetail = new RelativeLayout.LayoutParams(checkWidth, checkHeight);
            checkBoxDetail.setMargins(checkBoxMarginStart, 0, 0, 0);

            // Only the first row gets the top margin; later rows sit directly below the previous
            // checkbox.
            if (previousView != -1)
               checkBoxDetail.addRule(RelativeLayout.BELOW, previousView);
            else
               checkBoxDetail.setMargins(checkBoxMarginStart, topMargin, 0, 0);

            newcheck.setLayoutParams(checkBoxDetail);


            //set text box
            TextView newText = new TextView(mainActivity.getApplicationContext());
            newText.setId(i);
            i++;
            newText.setText(category.getText());
            newText.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
            newText.setTextColor(getResources().getColor(R.color.git));


            RelativeLayout.LayoutParams textBoxDetail = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.button_size));
            textBoxDetail.setMargins(0, 0, 0, 0);
            newText.setPadding(topMargin, checkBoxMarginStart, 0, 0);


            if (previousText != -1)
               textBoxDetail.addRule(RelativeLayout.BELOW, previousText);

            else
               textBoxDetail.setMargins(0, topMargin, 0, 0);

            // Keeps each label on the same row as its own checkbox.
            textBoxDetail.addRule(RelativeLayout.RIGHT_OF, newcheck.getId());
            newText.setLayoutParams(textBoxDetail);

            //add to layout
            announcementsLayout.addView(newcheck);
            announcementsLayout.addView(newText);

            checkBoxList.add(newcheck);
            categoryStrings.add(category.getText());

            // i has advanced twice for this row, so i - 2 is the checkbox id and i - 1 the label
            // id; for the first row these are 2000 and 2001.
            previousView = i - 2;
            previousText = i - 1;
         }
      }
   }

   /**
    * The progress dialog goes up before the location checks, so every early exit below must
    * dismiss it.
    */
   public void showResultsWithCategories() {
      mainActivity.progressDialog = new ProgressDialog(mainActivity);
      mainActivity.progressDialog.setMessage(getString(R.string.loading_pois));
      mainActivity.progressDialog.setTitle(getString(R.string.loading));
      mainActivity.progressDialog.setCancelable(false);
      mainActivity.progressDialog.show();

      mainActivity.hideKeyboard();

      //if nearby is enabled then get the current location
      Float latitude = null, longitude = null;
      boolean nearby = false;
      CheckBox nearbyCheck = (CheckBox) getView().findViewById(R.id.checkbox_public_poi_nearby);
      // With nearby checked, use off or no obtainable location gives the settings popup. Use on
      // with an uninitialised service gives the not-initialised popup. Coordinates are read only
      // when all three conditions hold, and latitude and longitude stay null when the box is
      // unchecked.
      if (nearbyCheck.isChecked()) {
         if (mainActivity.mLocationService.isInitialised() || !mainActivity.isUseLocation()) {
            if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
               if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
                  latitude = (float) mainActivity.mLocationService.getLocation().getLatitude();
                  longitude = (float) mainActivity.mLocationService.getLocation().getLongitude();
                  nearby = true;
               } else {
                  mainActivity.progressDialog.dismiss();
                  OneButtonDialog error = new OneButtonDialog();
                  error.initialise(getString(R.string.error), getString(R.string.location_not_found), getString(R.string.ok));
                  error.show(mainActivity.fragmentManager, "dialog");
                  return;
               }
            } else {
               mainActivity.progressDialog.dismiss();
               mainActivity.showLocationSettingsPopup(getView());
               return;
            }
         } else {
            mainActivity.progressDialog.dismiss();
            mainActivity.showLocationNotInitialisedPopup(getView());
            return;
         }
      }

      String category = null;
      int count = 0;
      //get list of comma seperated selected categories
      for (CheckBox checkBox : checkBoxList) {
         if (checkBox.isChecked()) {
            if (category == null)
               category = categoryStrings.get(count);
            else
               category += "," + categoryStrings.get(count);
         }
         count++;
      }

      //if category is null then no categories were selected
      if (category == null || category.length() == 0) {
         mainActivity.progressDialog.dismiss();
         OneButtonDialog error = new OneButtonDialog();
         error.initialise(getString(R.string.error), getString(R.string.no_categories_selected), getString(R.string.ok));
         error.show(mainActivity.fragmentManager, "dialog");
         return;
      }


      // Copied into a final local so the anonymous callback can read it.
      final boolean withLocation = nearby;
      //query wimt with category search parameters
      WimtApiClient.getWimtApiClient(mainActivity).getLocation(null, category, null, latitude, longitude, new Callback<Locations>() {

         @Override
         public void success(Locations locations, Response response) {

            if (withLocation) {
               // Nearest first. Distances are compared by their whole-number part, so 2.3 and 2.8
               // count as equal and keep the order they arrived in, since Collections.sort is
               // stable.
               Collections.sort(locations.getLocations(), new Comparator<Location>() {
                  @Override
                  public int compare(Location lhs, Location rhs) {
                     return Float.compare(lhs.getDistance().intValue(), rhs.getDistance().intValue());
                  }
               });
            }

            // PublicPoiResultsFragment reads this entry when it builds its view, so it has to be
            // stored before that fragment is activated.
            mainActivity.dataObjects.put("PublicPointsOfInterest", locations);
            mainActivity.progressDialog.dismiss();
            mainActivity.activateFragment(PublicPoiResultsFragment.Tag, new PublicPoiResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
         }

         @Override
         public void failure(RetrofitError error) {

            mainActivity.progressDialog.dismiss();
            displayError();
         }
      });


   }

   /**
    * Searches by the typed text. Unlike the category path, the results are shown in the order
    * received, with no distance sort.
    */
   public void showResultsWithQueryText() {
      //show progress dialog
      mainActivity.progressDialog = new ProgressDialog(mainActivity);
      mainActivity.progressDialog.setMessage(getString(R.string.loading_pois));
      mainActivity.progressDialog.setTitle(getString(R.string.loading));
      mainActivity.progressDialog.setCancelable(false);
      mainActivity.progressDialog.show();

      mainActivity.hideKeyboard();

      //get text from text field
      EditTextClearable enterText = (EditTextClearable) mainActivity.findViewById(R.id.edittext_public_poi_query_text);


      //check if user has entered a query string
      if (enterText.getText() == null || enterText.getText().toString().length() == 0) {
         mainActivity.progressDialog.dismiss();
         OneButtonDialog error = new OneButtonDialog();
         error.initialise(getString(R.string.error), getString(R.string.no_querystring_provided), getString(R.string.ok));
         error.show(mainActivity.fragmentManager, "dialog");
         return;
      } else {
         Float latitude = null, longitude = null;
         String queryString;

         //convert text to query string
         queryString = enterText.getText().toString();

         //if nearby is enabled then get the current location
         CheckBox nearbyCheck = (CheckBox) getView().findViewById(R.id.checkbox_public_poi_nearby);
         // Same outcomes as the category search. Use off or no obtainable location gives the
         // settings popup, and use on with an uninitialised service gives the not-initialised
         // popup.
         if (nearbyCheck.isChecked()) {
            if (mainActivity.mLocationService.isInitialised() || !mainActivity.isUseLocation()) {
               if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
                  latitude = (float) mainActivity.mLocationService.getLocation().getLatitude();
                  longitude = (float) mainActivity.mLocationService.getLocation().getLongitude();
               } else {
                  mainActivity.progressDialog.dismiss();
                  mainActivity.showLocationSettingsPopup(getView());
                  return;
               }
            } else {
               mainActivity.progressDialog.dismiss();
               mainActivity.showLocationNotInitialisedPopup(getView());
               return;
            }
         }


         //execute search with query text
         WimtApiClient.getWimtApiClient(mainActivity).getLocation(queryString, null, null, latitude, longitude, new Callback<Locations>() {
            @Override
            public void success(Locations locations, Response response) {
               mainActivity.dataObjects.put("PublicPointsOfInterest", locations);
               mainActivity.progressDialog.dismiss();
               mainActivity.activateFragment(PublicPoiResultsFragment.Tag, new PublicPoiResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
            }

            @Override
            public void failure(RetrofitError error) {
               mainActivity.progressDialog.dismiss();
               displayError();
            }

         });
      }
   }

   /**
    * Shared by both search callbacks when the request fails.
    */
   public void displayError() {
      OneButtonDialog error = new OneButtonDialog();
      error.initialise(getString(R.string.error), getString(R.string.error_loading_data), getString(R.string.ok));
      error.show(mainActivity.fragmentManager, "dialog");
   }
}
