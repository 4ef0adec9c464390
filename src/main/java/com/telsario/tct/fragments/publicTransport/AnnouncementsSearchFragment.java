/*
 * Builds the announcement filter screen, with one checkbox per operator mode from the local
 * database plus a nearby option tied to location. The mode checkboxes are sorted by text and all
 * start checked. The show button calls WimtApiClient.getAnnouncements behind a progress dialog
 * that cannot be cancelled. Coordinates are sent only when nearby is on and a location is
 * available. A successful result is cut down to announcements that share a checked mode, stored in
 * dataObjects as "Announcements", and shown by AnnouncementsResultFragment; any failure shows a
 * one-button error dialog.
 */
package com.telsario.tct.fragments.publicTransport;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Announcement;
import com.telsario.tct.dataObjects.Announcements;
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

public class AnnouncementsSearchFragment extends Fragment {


    public static final String Tag = "AnnouncementsSearchFragment";

    private MainActivity mainActivity;

    /**
     * checkBoxList and announcementModes run in parallel: the checkbox at index i filters by the
     * mode text at index i. initAnnouncementSearch rebuilds both each time the view is created.
     */
    List<CheckBox> checkBoxList;
    List<Resource> operatorModes;
    List<String> announcementModes;

    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.ANNOUNCEMENTS);
        mainActivity.getSupportActionBar().setTitle(R.string.announcements_filter);

        ImageButton imageButtonList = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
        ImageButton imageButtonSearch = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
        ImageButton imageButtonMap = (ImageButton)mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);

        imageButtonList.setImageResource(R.drawable.listgit);
        imageButtonSearch.setImageResource(R.drawable.arrowuplr);
        imageButtonMap.setImageResource(R.drawable.mapgit);

        mainActivity.currentScreen = MainActivity.PUBLIC_MAIN;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 2;
        // The filter screen is the public portal's search screen, as updateContext sets it.
        mainActivity.currentScreen = MainActivity.PUBLIC_MAIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_announcements_search, container, false);

        mainActivity = (MainActivity)getActivity();

        updateContext();

        view.findViewById(R.id.button_announcements_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnnouncements();
            }
        });

        //apply the mainActivity theme
        mainActivity.getApplicationContext().setTheme(R.style.TctTheme);

        initAnnouncementSearch(view);

        return view;
    }

    private void initAnnouncementSearch(View view)
    {
        // This list is sorted in place below, so checkboxes, labels and announcementModes all
        // follow alphabetical order of the mode text.
        operatorModes = mainActivity.databaseManager.getResourcesFromGroupCategory("OperatorMode");

        checkBoxList = new ArrayList<>();
        announcementModes = new ArrayList<>();

        Collections.sort(operatorModes, new Comparator<Resource>() {
            @Override
            public int compare(Resource lhs, Resource rhs) {
                return lhs.getText().compareTo(rhs.getText());
            }
        });

        CheckBox checkBoxNearBy = (CheckBox) view.findViewById(R.id.checkbox_announcements_search_nearby);
        TextView textViewNearBy = (TextView)view.findViewById(R.id.textview_announcements_nearby);

        // Nearby starts checked only when location use is allowed and a location can be obtained.
        // getAnnouncements checks these conditions again at search time.
        checkBoxNearBy.setChecked(mainActivity.isUseLocation() && mainActivity.canGetLocation());

        textViewNearBy.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
        textViewNearBy.setTextColor(getResources().getColor(R.color.git));

        //Convert the density of the screen into a number which can be multiplied with the padding and margins
        final float scale = mainActivity.getApplicationContext().getResources().getDisplayMetrics().density;

        //Setup the margins and padding
        int paddingSmall = (int) (8 * scale);
        // The casts truncate. A density of 1.5 gives paddingSmall 12 px and paddingMedium 24 px,
        // while 1.33 gives 10 px and 21 px.
        int paddingMedium = (int) (16 * scale);

        //Find our layout
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_announcement_checkboxes);

        //Setup initial layout params for our checkbox and it's label
        RelativeLayout.LayoutParams checkBoxLayoutParams;
        RelativeLayout.LayoutParams textLayoutParams;
        // View ids are handed out in pairs from 1000 up: the first checkbox gets 1000 and its
        // label 1001, the next pair gets 1002 and 1003. The RelativeLayout rules below refer to
        // these ids. previousCheckBox and previousText hold the ids of the last pair, and -1 means
        // there is no earlier row.
        int viewNameIterator = 1000;
        int previousCheckBox = -1;
        int previousText = -1;

        for (Resource resource : operatorModes) {

            CheckBox operatorModeCheckBox = new CheckBox(mainActivity.getApplicationContext());
            operatorModeCheckBox.setId(viewNameIterator);
            // Every mode starts checked, so a search with no changes keeps announcements of any
            // listed mode.
            operatorModeCheckBox.setChecked(true);

            // The platform's box graphic is made transparent, and the checkbox_selector background
            // draws the checked state instead.
            operatorModeCheckBox.setButtonDrawable(android.R.color.transparent);
            operatorModeCheckBox.setBackgroundResource(R.drawable.checkbox_selector);

            //Place the checkbox below the previous one, or give the first checkbox a top margin
            checkBoxLayoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.button_size), (int) getResources().getDimension(R.dimen.button_size));
            checkBoxLayoutParams.setMargins(paddingMedium, 0, 0, 0);

            // Each row after the first is placed BELOW the previous checkbox with no top margin.
            // The first row has no anchor, so it gets a paddingSmall top margin and keeps the same
            // left margin.
            if (previousCheckBox != -1) {
                checkBoxLayoutParams.addRule(RelativeLayout.BELOW, previousCheckBox);
            } else {

                checkBoxLayoutParams.setMargins(paddingMedium, paddingSmall, 0, 0);
            }

            operatorModeCheckBox.setLayoutParams(checkBoxLayoutParams);

            viewNameIterator++;

            TextView operatorModeText = new TextView(mainActivity.getApplicationContext());
            operatorModeText.setId(viewNameIterator);
            operatorModeText.setText(resource.getText());

            operatorModeText.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
            operatorModeText.setTextColor(getResources().getColor(R.color.git));

            //Create the layout params for the text view
            //Limit the height to the size of the button
            textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.button_size));
            textLayoutParams.setMargins(0, 0, 0, 0);
            // The label's box is capped at button_size in height, and the paddingMedium top
            // padding moves its text down inside that box.
            operatorModeText.setPadding(paddingSmall, paddingMedium, 0, 0);

            // Labels are chained BELOW the previous label in step with the checkboxes, and each
            // label sits RIGHT_OF its own checkbox.
            if (previousText != -1) {
                textLayoutParams.addRule(RelativeLayout.BELOW, previousText);
            } else {
                textLayoutParams.setMargins(0, paddingSmall, 0, 0);
            }

            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, operatorModeCheckBox.getId());

            operatorModeText.setLayoutParams(textLayoutParams);

            relativeLayout.addView(operatorModeCheckBox);
            relativeLayout.addView(operatorModeText);

            checkBoxList.add(operatorModeCheckBox);
            announcementModes.add(resource.getText());

            // At this point viewNameIterator holds the label's id, so one less is this row's
            // checkbox id. The last increment moves on to the next pair's checkbox id.
            previousCheckBox = viewNameIterator - 1;
            previousText = viewNameIterator;
            viewNameIterator++;
        }
    }

    private void getAnnouncements()
    {
        // The dialog is kept on the activity and cannot be cancelled. Each exit below dismisses
        // it: success, failure and the catch.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_announcements));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // The boxed Floats stay null unless every nearby condition holds, and they are passed to
        // the client either way.
        Float latitude = null;
        Float longitude = null;

        try
        {
            CheckBox checkBoxNearBy = (CheckBox) getView().findViewById(R.id.checkbox_announcements_search_nearby);
            // The location service must also be initialised before getLocation is read. A failure
            // here, such as getView returning null, goes to the catch.
            if (checkBoxNearBy.isChecked() && mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised())
            {
                latitude = (float) mainActivity.mLocationService.getLocation().getLatitude();
                longitude = (float) mainActivity.mLocationService.getLocation().getLongitude();
            }

            // The request is asynchronous, so this method returns before either callback runs.
            WimtApiClient.getWimtApiClient(mainActivity).getAnnouncements(latitude, longitude, new Callback<Announcements>() {

                @Override
                public void success(Announcements announcements, Response response) {
                    mainActivity.progressDialog.dismiss();

                    // The unfiltered result is stored first, and showAnnouncements then replaces
                    // it with the filtered one.
                    mainActivity.dataObjects.put("Announcements", announcements);

                    showAnnouncements(announcements);
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();

                    displayErrorMessage();
                }
            });
        }
        catch(Exception ex)
        {
            mainActivity.progressDialog.dismiss();

            displayErrorMessage();
        }
    }

    private void showAnnouncements(Announcements announcementsObj)
    {
        List<Announcement> filteredList = new ArrayList<Announcement>();

        // An announcement is kept if any of its modes matches the text of a checked mode, ignoring
        // case, and the labelled continue adds it at most once. With Bus unchecked and Train
        // checked, an announcement with modes [train] is passed over at i = 0 and added at i = 1.
        // One with only [bus], or with no modes, is dropped.
        announcementLoop:
        for (Announcement announcement : announcementsObj.getAnnouncements()) {
            int i = 0;

            for (CheckBox checkBox : checkBoxList) {

                for (String modeInAnnouncementList : announcement.getModes()) {
                    if (checkBox.isChecked() && modeInAnnouncementList.equalsIgnoreCase(announcementModes.get(i))) {
                        filteredList.add(announcement);
                        continue announcementLoop;
                    }
                }
                // i advances with the checkbox loop, so it indexes announcementModes in parallel.
                i++;
            }
        }

        Announcements filteredAnnouncements = new Announcements();
        filteredAnnouncements.setAnnouncements(filteredList);

        // This overwrites the shared entry that AnnouncementsResultFragment reads when it builds
        // its view.
        mainActivity.dataObjects.put("Announcements", filteredAnnouncements);

        mainActivity.activateFragment(AnnouncementsResultFragment.Tag, new AnnouncementsResultFragment(), true, mainActivity.transitionType);
    }

    /**
     * The dialog only reports the error; nothing retries the request.
     */
    private void displayErrorMessage()
    {
        OneButtonDialog dialog = new OneButtonDialog();
        dialog.initialise(getString(R.string.error), getString(R.string.error_loading_data), getString(R.string.ok));

        dialog.show(mainActivity.fragmentManager, "dialog");
    }
}
