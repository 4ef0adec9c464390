/*
 * Builds the places-of-interest search screen. It has one toggle per category read from the local
 * database, a "nearby" toggle and a free-text field, and it asks the remote API for matching
 * locations. initiateCheckBoxes fills checkBoxList and categoryStrings in step, and
 * showResultsWithCategories later walks both lists together to build a comma-joined category
 * string. Both search paths show a progress dialog held by the activity and check the location
 * settings when "nearby" is ticked. On success they store the reply in the activity's dataObjects
 * under "PrivatePointsOfInterest" and then open PrivatePoiResultsFragment.
 */
package com.telsario.tct.fragments.privateTransport;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class PrivatePoiSearchFragment extends Fragment
{
    public static String Tag = "PrivatePoiSearchFragment";

    /**
     * All categories from the database, sorted by text. Entries named "Unknown" stay in this list
     * but get no toggle, so its indices do not match checkBoxList.
     */
    List<Resource> poiSearchCategory;

    /**
     * Parallel to categoryStrings: entry i of this list is the toggle for the category named by
     * entry i of the other. Only initiateCheckBoxes adds to either list.
     */
    List<CheckBox> checkBoxList;
    List<String> categoryStrings;

    /**
     * Cached in onCreate, which Android runs before onCreateView and onResume. Every other method
     * here depends on it.
     */
    private MainActivity mainActivity;

    /**
     * Switches the activity into the places-of-interest mode, sets the title and swaps the three
     * footer icons for this screen.
     */
    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.PRIVATE_POI);

        mainActivity.getSupportActionBar().setTitle(R.string.places_of_interest);
        ImageButton listButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        listButton.setImageResource(R.drawable.listgit);
        searchButton.setImageResource(R.drawable.arrowuplr);
        mapButton.setImageResource(R.drawable.mapgit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateContext();

        // Set on every resume, not only on creation, so these values are restored whenever this
        // screen comes back to the front, for example after leaving the results screen.
        mainActivity.gotoState = 3;
        mainActivity.currentScreen = MainActivity.PRIVATE_MAIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_private_poi_search, container, false);

        // The toggles are built from the freshly inflated view before it is returned, so they
        // exist before the user can tap either search button.
        initiateCheckBoxes(view);

        View showResults = view.findViewById(R.id.button_private_poi_show_pois);

        showResults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showResultsWithCategories();
            }
        });

        View searchingResults = view.findViewById(R.id.imagebutton_search_private_poi);
        searchingResults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showResultsWithQueryText();
            }
        });

        return view;
    }

    private void initiateCheckBoxes(View view)
    {
        // Categories are read synchronously from the local database each time the view is created,
        // so the toggles are rebuilt from scratch on every onCreateView.
        poiSearchCategory = mainActivity.databaseManager.getResourcesFromGroupCategory("PlaceOfInterestCategory");

        // Sorts alphabetically with case-sensitive String.compareTo, so uppercase letters come
        // before lowercase: "Zoo" sorts ahead of "atm". The on-screen order and the order of the
        // joined query string both follow this sort.
        Collections.sort(poiSearchCategory, new Comparator<Resource>()
        {
            @Override
            public int compare(Resource s1, Resource s2)
            {
                return s1.getText().compareTo(s2.getText());
            }
        });

        checkBoxList = new ArrayList<CheckBox>();
        categoryStrings = new ArrayList<String>();

        final CheckBox nearbyCheckBox = (CheckBox)view.findViewById(R.id.checkbox_private_poi_nearby);
        TextView nearbyText = (TextView)view.findViewById(R.id.textview_private_poi_nearby);

        // The nearby toggle starts from the activity's stored location preference, not from its
        // state on the previous visit.
        nearbyCheckBox.setChecked(mainActivity.isUseLocation());
        nearbyText.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
        nearbyText.setTextColor(getResources().getColor(R.color.git));

        // Converts dp to pixels: padding is 16dp and margins are 8dp. At density 2.0 that gives 32
        // and 16 px; at 1.5 the int cast gives 24 and 12.
        final float scale = mainActivity.getApplicationContext().getResources().getDisplayMetrics().density;

        int padding = (int) (16 * scale);
        int margins = (int) (8 * scale);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_announcement_private_poi_search);
        // Check box ids start at 3000 and label ids at 3001. RelativeLayout BELOW and RIGHT_OF
        // rules refer to views by these ids, so they must not collide with other ids in the
        // layout.
        int currentCheckBoxId = 3000;
        int currentTextLabelId = currentCheckBoxId+1;
        // -1 means "no previous row". The first row is then anchored to the top of the layout with
        // an extra top margin instead of a BELOW rule.
        int previousCheckBoxId = -1;
        int previousTextLabelId = -1;

        for(int i = 0 ; i< poiSearchCategory.size(); i++)
        {
            Resource category = poiSearchCategory.get(i);

            // "Unknown" is skipped in any letter case. It gets neither a toggle nor an entry in
            // categoryStrings, which keeps those two lists aligned.
            if(category.getText().equalsIgnoreCase("Unknown")) continue;

            // New toggles start ticked, so by default every category except Bar is searched. The
            // selector background replaces the standard check graphic, which is made transparent.
            final CheckBox newCheckBox = new CheckBox(mainActivity.getApplicationContext());
            newCheckBox.setId(currentCheckBoxId);
            newCheckBox.setChecked(true);
            newCheckBox.setButtonDrawable(android.R.color.transparent);
            newCheckBox.setBackgroundResource(R.drawable.checkbox_selector);

            RelativeLayout.LayoutParams newCheckBoxLayoutParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.button_size),
                    (int) getResources().getDimension(R.dimen.button_size));

            // Every row gets a left margin of 16dp. Only the first row also gets the 8dp top
            // margin, because the else branch below overwrites this call.
            newCheckBoxLayoutParams.setMargins(padding, 0, 0, 0);

            if (previousCheckBoxId != -1)
            {
                // Each toggle is placed directly below the previous one, stacking the rows
                // vertically.
                newCheckBoxLayoutParams.addRule(RelativeLayout.BELOW, previousCheckBoxId);
            }
            else
            {
                newCheckBoxLayoutParams.setMargins(padding, margins, 0, 0);
            }

            newCheckBox.setLayoutParams(newCheckBoxLayoutParams);

            TextView newTextLabel = new TextView(mainActivity.getApplicationContext());
            newTextLabel.setId(currentTextLabelId);
            newTextLabel.setText(category.getText());
            newTextLabel.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
            newTextLabel.setTextColor(getResources().getColor(R.color.git));

            //Uncheck and strike out the bars option by default
            if(category.getText().equalsIgnoreCase("Bar"))
            {
                newCheckBox.setChecked(false);
                newTextLabel.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // This listener is attached only to the Bar toggle. It runs on every change but
                // shows the information dialog only when the toggle turns on; unticking it is
                // silent.
                newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                    {
                        if (newCheckBox.isChecked())
                        {
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.initialise(getString(R.string.information), getString(R.string.bars_private_transport), getString(R.string.ok));
                            dialog.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
                });
            }

            // The label is given the same height as the toggle (button_size), so each label row
            // lines up with its toggle row.
            RelativeLayout.LayoutParams newTextLabelLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) getResources().getDimension(R.dimen.button_size));

            newTextLabelLayoutParams.setMargins(0, 0, 0, 0);

            if(previousTextLabelId != -1)
            {
                // Labels stack below the previous label, in step with the toggle column, and
                // RIGHT_OF then places each one beside its own toggle.
                newTextLabelLayoutParams.addRule(RelativeLayout.BELOW, previousTextLabelId);
            }
            else
            {
                newTextLabelLayoutParams.setMargins(0, margins, 0, 0);
            }

            newTextLabelLayoutParams.addRule(RelativeLayout.RIGHT_OF, newCheckBox.getId());

            newTextLabel.setLayoutParams(newTextLabelLayoutParams);
            // The 16dp top padding pushes the text down inside the button-height box toward the
            // middle of its toggle.
            newTextLabel.setPadding(margins, padding, 0, 0);

            relativeLayout.addView(newCheckBox);
            relativeLayout.addView(newTextLabel);

            // Both lists are appended at the same point, so index i in each refers to the same
            // row.
            checkBoxList.add(newCheckBox);
            categoryStrings.add(category.getText());

            // Check box and label ids alternate, so each advances by two
            previousTextLabelId = currentTextLabelId;
            currentTextLabelId += 2;
            previousCheckBoxId = currentCheckBoxId;
            currentCheckBoxId += 2;
        }
    }

    public void showResultsWithCategories()
    {
        // The dialog is shown first and cannot be cancelled. Each early return below dismisses it
        // before showing its own popup; otherwise it would stay on screen.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_pois));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        mainActivity.hideKeyboard();

        final boolean isLocationUsed;
        final Float latitude;
        final Float longitude;

        CheckBox useLocation = (CheckBox) this.getView().findViewById(R.id.checkbox_private_poi_nearby);
        // When nearby is ticked, two checks run. If the location service is not initialised but
        // the user allows location, the "not initialised" popup is shown. Otherwise, if location
        // is disallowed, cannot be obtained or is not initialised, the settings popup is shown.
        // Coordinates are read only when all three conditions hold.
        if(useLocation.isChecked())
        {
            if(!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation())
            {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }
            else if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised())
            { //Popup to change settings
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());

                return;
            }

            isLocationUsed = true;
            // The location's double coordinates are narrowed to float for the API call.
            latitude = (float) mainActivity.mLocationService.getLocation().getLatitude();
            longitude = (float) mainActivity.mLocationService.getLocation().getLongitude();
        }
        else
        {
            isLocationUsed = false;
            // With nearby unticked, null coordinates are sent, and the reply is later sorted by
            // name instead of distance.
            latitude = null;
            longitude = null;
        }

        // Joins the ticked categories in on-screen order. counter supplies the index into
        // categoryStrings that the for-each loop lacks. For example, ticking "Bank" and "Hotel"
        // gives "Bank,Hotel".
        String queryCategories = null;
        int counter = 0;

        for(CheckBox checkBox : checkBoxList)
        {
            if(checkBox.isChecked())
            {
                if(queryCategories == null)
                {
                    queryCategories = categoryStrings.get(counter);
                }
                else
                {
                    queryCategories = queryCategories + "," + categoryStrings.get(counter);
                }
            }
            counter++;
        }

        // Null means no toggle is ticked. An error dialog is shown and no request is sent.
        if (queryCategories == null || queryCategories.length() == 0)
        {
            mainActivity.progressDialog.dismiss();

            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error), getString(R.string.no_categories_selected), getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
            return;
        }

        // The category string goes in the second argument. The first argument, which the free-text
        // search fills with its query, is null here.
        WimtApiClient.getWimtApiClient(mainActivity).getLocation(null, queryCategories, null, latitude, longitude, new Callback<Locations>()
        {
            @Override
            public void success(Locations locationsResponse, Response response)
            {
                // isLocationUsed is captured before the request, so the sort matches whether
                // coordinates were sent: nearest first when they were, by name when they were not.
                if(isLocationUsed)
                {
                    Collections.sort(locationsResponse.getLocations(), new Comparator<Location>()
                    {
                        @Override
                        public int compare(Location s1, Location s2)
                        {
                            // Distances are cut to whole numbers before comparing, so 1.2 and 1.8
                            // compare equal. Collections.sort is stable, so such ties keep the
                            // order the server returned.
                            return Float.compare(s1.getDistance().intValue(), s2.getDistance().intValue());
                        }
                    });
                }
                else
                {
                    Collections.sort(locationsResponse.getLocations(), new Comparator<Location>()
                    {
                        @Override
                        public int compare(Location s1, Location s2)
                        {
                            return s1.getName().compareTo(s2.getName());
                        }
                    });
                }

                // The key is shared with the free-text search, so each successful search replaces
                // the previous result before the results screen is opened.
                mainActivity.dataObjects.put("PrivatePointsOfInterest", locationsResponse);
                mainActivity.progressDialog.dismiss();
                mainActivity.activateFragment(PrivatePoiResultsFragment.Tag, new PrivatePoiResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
            }

            @Override
            public void failure(RetrofitError error)
            {
                // On failure the progress dialog is removed before the generic error dialog, and
                // the screen stays as it is.
                mainActivity.progressDialog.dismiss();
                displayError();
            }
        });
    }

    public void showResultsWithQueryText()
    {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_pois));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        mainActivity.hideKeyboard();

        // The field is looked up through the activity rather than this fragment's view, and its
        // text is the only input besides the optional location.
        EditTextClearable textField = (EditTextClearable)mainActivity.findViewById(R.id.edittext_private_poi_query_text);

        // Empty text shows an error and sends no request. Whitespace-only text such as "   " has
        // length 3 and is sent as it is.
        if(textField.getText() == null || textField.getText().toString().length() == 0)
        {
            mainActivity.progressDialog.dismiss();

            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error), getString(R.string.no_querystring_provided), getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
            return;
        }

        String query = textField.getText().toString();
        // The coordinates stay null unless nearby is ticked and every location check below passes.
        Float latitude = null;
        Float longitude = null;

        CheckBox useLocation = (CheckBox) this.getView().findViewById(R.id.checkbox_private_poi_nearby);
        if(useLocation.isChecked())
        {
            if(!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation())
            {
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }
            else if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised())
            { //Popup to change settings
                mainActivity.progressDialog.dismiss();
                mainActivity.showLocationSettingsPopup(getView());
                return;
            }

            if(!mainActivity.isUseLocation() || !mainActivity.canGetLocation())
            {
                mainActivity.progressDialog.dismiss();

                OneButtonDialog dialog = new OneButtonDialog();
                dialog.initialise(getString(R.string.error), getString(R.string.location_not_found), getString(R.string.ok));
                dialog.show(mainActivity.fragmentManager, "dialog");
                return;
            }

            latitude = (float) mainActivity.mLocationService.getLocation().getLatitude();
            longitude = (float) mainActivity.mLocationService.getLocation().getLongitude();
        }

        // The query text goes in the first argument and categories are null. Unlike the category
        // search, the reply is stored in the order the server returned.
        WimtApiClient.getWimtApiClient(mainActivity).getLocation(query, null, null, latitude, longitude, new Callback<Locations>()
        {
            @Override
            public void success(Locations locationsResponse, Response response)
            {
                mainActivity.dataObjects.put("PrivatePointsOfInterest", locationsResponse);
                mainActivity.progressDialog.dismiss();
                mainActivity.activateFragment(PrivatePoiResultsFragment.Tag, new PrivatePoiResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
            }

            @Override
            public void failure(RetrofitError error)
            {
                mainActivity.progressDialog.dismiss();
                displayError();
            }
        });
    }

    /**
     * Shared by both failure callbacks. The callers dismiss the progress dialog before this runs.
     */
    public void displayError()
    {
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.initialise(getString(R.string.error), getString(R.string.error_loading_data), getString(R.string.ok));
        dialog.show(mainActivity.fragmentManager, "dialog");
    }
}
