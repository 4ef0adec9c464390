/*
 * Lists the incidents that the search screen stored in the activity's shared dataObjects map under
 * "Incidents", binding them to a ListView through IncidentAdapter. The list is rebuilt each time
 * the view is created and on every resume, so it shows whatever set is stored at that moment. A
 * translucent overlay image starts invisible; showIncidentDetails fades it in while a details
 * popup is open, and unBlur fades it back out. showIncidentOnMap copies the whole list into a
 * fresh MapData, marks the chosen entry and switches to the map fragment.
 */
package com.telsario.tct.fragments.privateTransport;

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
import com.telsario.tct.adapters.IncidentAdapter;
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.dataObjects.Incidents;
import com.telsario.tct.fragments.detailsDialogs.IncidentsDetailsPopup;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;

import java.util.ArrayList;
import java.util.List;

public class IncidentsResultsFragment extends Fragment {
    public static String Tag = "IncidentsResultsFragment";
    MainActivity mainActivity;
    List<Incident> incidents;

    /**
     * Puts the activity into incidents mode, titles the action bar, gives the list footer button
     * the drawable that the search screen gives to its search button, and marks the screen as
     * NORMAL.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.INCIDENTS);
        mainActivity.getSupportActionBar().setTitle(R.string.incidents);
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
        // Reloading with the existing view picks up any change made to the stored incidents while
        // this fragment was paused or covered.
        updateContext();
        instantiateIncidents(getView());
        mainActivity.gotoState = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mainActivity must be set before updateContext and before every other method here, since
        // they all read it.
        mainActivity = (MainActivity) getActivity();
        updateContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_incidents_results, container, false);

        instantiateIncidents(view);

        ImageView alphaImageView = (ImageView) view.findViewById(R.id.alpha_blur_overlay_incidents);
        // A zero-length 0-to-0 alpha animation with fill-after hides the overlay from the start
        // without changing its visibility, so showIncidentDetails can later fade it in from 0.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.0f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        alphaImageView.startAnimation(alphaAnimation);

        return view;
    }

    public void unBlur() {
        // Once the fragment's view is destroyed getView returns null, so the fade-out is skipped
        // instead of searching a view that no longer exists.
        if (getView() != null) {
            ImageView alphaImageView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay_incidents);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaImageView.startAnimation(alphaAnimation);
        }
    }

    private void instantiateIncidents(View view) {
        incidents = new ArrayList<>();
        // Takes the list the search fragment filtered and stored under "Incidents"; the cast
        // expects an Incidents object in that entry.
        incidents = ((Incidents) mainActivity.dataObjects.get("Incidents")).getIncidents();
        TextView noIncidentsTextView = (TextView) view.findViewById(R.id.incidents_none_to_display);
        // An empty list shows the "none to display" text; the adapter is still bound, so the
        // ListView is simply empty.
        if (incidents.size() == 0) {
            noIncidentsTextView.setVisibility(View.VISIBLE);
        } else {
            noIncidentsTextView.setVisibility(View.GONE);
        }
        // Instantiate adapter
        IncidentAdapter incidentAdapter = new IncidentAdapter(mainActivity.getApplicationContext(), mainActivity, this);

        incidentAdapter.updateIncidents(incidents);

        // Bind the Adapter to the ListView
        ListView lv = (ListView) view.findViewById(R.id.listview_incidents);
        lv.setAdapter(incidentAdapter);
    }

    public void showIncidentOnMap(Incident incident) {
        // indexOf matches by equals; for an incident not in the list it returns -1, so no position
        // matches and selectedId is not assigned.
        int selectedIndex = incidents.indexOf(incident);

        mainActivity.mapData = new MapData();
        mainActivity.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_INCIDENTS;
        mainActivity.mapData.markers = new ArrayList<>();

        // Each incident becomes a marker at the same position, so selectedId is the chosen one's
        // list index; picking the third of five incidents sets it to 2.
        int i = 0;
        for (Incident listedIncident : incidents) {
            mainActivity.mapData.markers.add(listedIncident);
            if (i == selectedIndex) {
                mainActivity.mapData.selectedId = i;
            }

            i++;
        }

        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    public void showIncidentDetails(Incident incident) {
        // Unlike unBlur this does not check getView, so it needs the view to exist; the overlay
        // fades to 0.7 over 500 ms and fill-after holds it there until unBlur reverses it.
        ImageView alphaImageView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay_incidents);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0.7f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaImageView.startAnimation(alphaAnimation);

        IncidentsDetailsPopup frag = new IncidentsDetailsPopup();
        frag.setIncident(incident);
        frag.setIncidentResultsFragment(this);
        frag.setCancelable(true);
        frag.show(mainActivity.fragmentManager, "dialog");
    }

}
