/*
 * Builds a filter screen with one checkbox per traffic incident category, loaded from the local
 * database and sorted by text, plus a "nearby" checkbox. Pressing the show button opens a
 * non-cancelable progress dialog, checks location settings when nearby is ticked, and requests
 * incidents through WimtApiClient. On success setIncidents keeps only incidents whose category box
 * is ticked, stores them in the activity's dataObjects under "Incidents" for
 * IncidentsResultsFragment, and opens that fragment; any failure dismisses the dialog and shows an
 * error popup. checkBoxList and categoryIds are parallel lists filled together, one index per
 * category.
 */
package com.telsario.tct.fragments.privateTransport;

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
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.dataObjects.Incidents;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.networking.WimtApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IncidentsSearchFragment extends Fragment {
    public static String Tag = "IncidentsSearchFragment";
    /**
     * Parallel to categoryIds: the checkbox at index j filters the category whose resource id is
     * categoryIds at j.
     */
    List<CheckBox> checkBoxList;
    List<Resource> trafficIncidentCategory;
    List<String> categoryIds;
    MainActivity mainActivity;

    /**
     * The search footer button gets the drawable the results screens give their list button, and
     * the list button gets the other one.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.INCIDENTS);
        mainActivity.getSupportActionBar().setTitle(R.string.incidents_filter);
        ImageButton listImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton searchImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton mapImageButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        listImageButton.setImageResource(R.drawable.listgit);
        searchImageButton.setImageResource(R.drawable.arrowuplr);
        mapImageButton.setImageResource(R.drawable.mapgit);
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
        // currentScreen is set to PRIVATE_MAIN only on creation; onResume does not set it again.
        mainActivity.currentScreen = MainActivity.PRIVATE_MAIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_incidents_search, container, false);
        View searchButton = view.findViewById(R.id.button_incidents_show);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIncidentsResults(v);
            }
        });
        mainActivity.getApplicationContext().setTheme(R.style.TctTheme);
        initIncidents(view);
        return view;
    }

    private void initIncidents(View view) {
        // Categories come from the database group "TrafficIncidentCategory"; sorting by getText
        // with String.compareTo orders them alphabetically but case-sensitively, so uppercase
        // initials come before lowercase ones.
        trafficIncidentCategory = mainActivity.databaseManager.getResourcesFromGroupCategory("TrafficIncidentCategory");

        // Sort in alphabetical order
        Collections.sort(trafficIncidentCategory, new Comparator<Resource>() {
            public int compare(Resource o1, Resource o2) {
                return o1.getText().compareTo(o2.getText());
            }
        });

        // Both lists are rebuilt each time the view is created, so they only hold the checkboxes
        // of the current view.
        checkBoxList = new ArrayList<>();
        categoryIds = new ArrayList<>();

        CheckBox nearbyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_incidents_search_nearby);
        TextView nearbyText = (TextView) view.findViewById(R.id.textview_incidents_nearby);

        // Nearby starts ticked only when the user allows location use and the device can currently
        // provide a location.
        nearbyCheckBox.setChecked(mainActivity.isUseLocation() && mainActivity.canGetLocation());

        nearbyText.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
        nearbyText.setTextColor(getResources().getColor(R.color.git));

        // Converts dp to pixels: at density 2.0 buttonSize is 32 and sizeDeviation 16; the int
        // cast truncates, so density 1.5 gives 24 and 12.
        float scale = mainActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        int buttonSize = (int) (16 * scale);
        int sizeDeviation = (int) (8 * scale);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_incident_checkboxes);

        /** IMPORTANT: USE 4000 as base value for IDs for IncidentsSearchFragments checkboxes*/
        int curId = 4000;
        // Each category takes two consecutive ids, checkbox then label, so rows get 4000/4001,
        // 4002/4003 and so on; -1 means there is no previous row yet.
        int prevId = -1;
        int prevTextViewId = -1;

        // Each row's checkbox goes BELOW the previous checkbox and its label BELOW the previous
        // label and RIGHT_OF its own checkbox, stacking the rows in two columns; only the first
        // row, having no previous ids, gets a top margin of sizeDeviation.
        for (final Resource resource : trafficIncidentCategory) {
            CheckBox myCheckBox = new CheckBox(mainActivity.getApplicationContext());
            myCheckBox.setId(curId);

            // Every category starts ticked; the transparent button drawable leaves only the
            // selector background to show the checked state.
            myCheckBox.setChecked(true);
            myCheckBox.setButtonDrawable(android.R.color.transparent);
            myCheckBox.setBackgroundResource(R.drawable.checkbox_selector);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.button_size), (int) getResources().getDimension(R.dimen.button_size));
            params.setMargins(buttonSize, 0, 0, 0);

            if (prevId != -1) {
                params.addRule(RelativeLayout.BELOW, prevId);
            } else {
                params.setMargins(buttonSize, sizeDeviation, 0, 0);
            }
            myCheckBox.setLayoutParams(params);

            curId++;

            TextView myTextView = new TextView(mainActivity.getApplicationContext());
            myTextView.setId(curId);
            myTextView.setText(resource.getText());
            myTextView.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
            myTextView.setTextColor(getResources().getColor(R.color.git));

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.button_size));
            params.setMargins(0, 0, 0, 0);
            // The label's top padding of buttonSize moves its text down inside the fixed row
            // height set by button_size.
            myTextView.setPadding(sizeDeviation, buttonSize, 0, 0);

            if (prevTextViewId != -1) {
                params.addRule(RelativeLayout.BELOW, prevTextViewId);
            } else {
                params.setMargins(0, sizeDeviation, 0, 0);
            }
            params.addRule(RelativeLayout.RIGHT_OF, myCheckBox.getId());
            myTextView.setLayoutParams(params);

            relativeLayout.addView(myCheckBox);
            relativeLayout.addView(myTextView);
            checkBoxList.add(myCheckBox);
            // The category id is added at the same index as the checkbox just added, keeping the
            // two lists aligned for setIncidents.
            categoryIds.add(resource.getResourceId());
            // After the label curId holds the label's id, so curId - 1 is this row's checkbox; the
            // final increment moves on to the next row's checkbox id.
            prevId = curId - 1;
            prevTextViewId = curId;
            curId++;
        }
    }

    public void showIncidentsResults(View v) {
        // The dialog lives on the activity and cannot be cancelled, so each path below dismisses
        // it: the two location popups, both callbacks and the catch.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_incidents));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        CheckBox nearbyCheckBox = (CheckBox) getView().findViewById(R.id.checkbox_incidents_search_nearby);
        try {
            if (nearbyCheckBox.isChecked()) {
                // Trace: location use allowed but service not initialised gives the
                // not-initialised popup; use allowed and service initialised but canGetLocation
                // false falls to the settings popup; only all three true sends the request.
                if (!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()) {
                    mainActivity.progressDialog.dismiss();
                    mainActivity.showLocationNotInitialisedPopup(getView());
                } else if (!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised()) {
                    mainActivity.progressDialog.dismiss();
                    mainActivity.showLocationSettingsPopup(getView());
                } else {
                    // Both branches send the same request with null arguments; the nearby box only
                    // decides whether the location checks must pass first.
                    WimtApiClient.getWimtApiClient(mainActivity).getIncidents(null, null, new Callback<Incidents>() {
                        @Override
                        public void success(Incidents incidents, Response response) {
                            // Filtering and storing must come before activateFragment, because
                            // IncidentsResultsFragment reads "Incidents" when it builds its view.
                            setIncidents(incidents);
                            mainActivity.progressDialog.dismiss();
                            mainActivity.activateFragment(IncidentsResultsFragment.Tag, new IncidentsResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            mainActivity.progressDialog.dismiss();
                            displayErrorMessage();
                        }
                    });
                }
            } else {
                // Get location just incase
                mainActivity.mLocationService.getLocation();
                WimtApiClient.getWimtApiClient(mainActivity).getIncidents(null, null, new Callback<Incidents>() {
                    @Override
                    public void success(Incidents incidents, Response response) {
                        setIncidents(incidents);
                        mainActivity.progressDialog.dismiss();
                        mainActivity.activateFragment(IncidentsResultsFragment.Tag, new IncidentsResultsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        mainActivity.progressDialog.dismiss();
                        displayErrorMessage();
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while checking location or starting the request; errors
            // from the request itself come back through failure.
            mainActivity.progressDialog.dismiss();
            displayErrorMessage();
        }
    }

    private void setIncidents(Incidents incidents) {
        List<Incident> sortedIncidents = new ArrayList<>();

        // Each incident is kept on the first ticked box whose category id equals its resource id;
        // break stops the scan so it is added at most once. Example: with box A ticked and B
        // unticked, an A incident is kept, a B incident dropped, and one of a category with no box
        // dropped too. Kept incidents stay in the API response order.
        for (Incident i : incidents.getIncidents()) {
            int j = 0;
            for (CheckBox checkBox : checkBoxList) {
                String checkBoxId = categoryIds.get(j);
                if (checkBox.isChecked() && i.getResourceId().equals(checkBoxId)) {
                    sortedIncidents.add(i);
                    break;
                }
                j++;
            }
        }
        Incidents incidentsToShow = new Incidents();
        incidentsToShow.setIncidents(sortedIncidents);
        // Replaces whatever was stored under "Incidents" before; the results fragment reads it
        // from there.
        mainActivity.dataObjects.put("Incidents", incidentsToShow);
    }

    private void displayErrorMessage() {
        // Used by both failure callbacks and the catch, each after dismissing the progress dialog.
        OneButtonDialog oneButtonDialog = new OneButtonDialog();
        oneButtonDialog.initialise(getString(R.string.error), getString(R.string.error_loading_data), getString(R.string.ok));
        oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
    }


}
