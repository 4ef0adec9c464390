package com.telsario.tct.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.SoftSearchAdapter;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.SearchItem;
import com.telsario.tct.dataObjects.SearchItems;
import com.telsario.tct.fragments.privateTransport.PrivateRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.interfaces.ISoftSearchLocationFromMapSelectable;
import com.telsario.tct.utilities.DistanceUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple fragment which is a wrapper around the soft search listView
 */
public class SoftSearchFragment extends Fragment implements ISoftSearchLocationFromMapSelectable {

    /*
     * State values describing where the soft search was launched from
     */
    public static final int UNKNOWN = 0;
    public static final int PUBLIC_LOCATION = 1;
    public static final int PRIVATE_LOCATION = 2;
    public static final int PUBLIC_DESTINATION = 3;
    public static final int PRIVATE_DESTINATION = 4;
    public static final int TELL_TCT = 5;

    EditText searchEditText;
    SoftSearchAdapter softSearchAdapter;
    MainActivity mainActivity;
    /**
     * Text seen on the previous tick. Starting empty means at least one tick must pass before any
     * search.
     */
    private String oldTextboxValue = "";
    public static String Tag = "SoftSearchFragment";
    private Handler mHandler;
    private Runnable mTicker;

    int state = UNKNOWN;
    public boolean mClockStopped = false;
    public boolean hasRunTask = false;

    /**
     * Sets the state of the soft search fragment to allow the backend to know how to
     * process the user selections
     * @param state the state of the soft search fragment
     */
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Sets the current screen and hides the header and footer elements
     * not needed by this fragment.
     */
    private void updateContext()
    {
        mainActivity.hideHeader();
        mainActivity.hideFooters();
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    public SoftSearchFragment()
    {

    }

    /**
     * On the creation of this fragment we create the adapter for the search results
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)getActivity();
        // The adapter receives state only here, so setState must be called before the fragment is
        // created for the adapter to see it. Later calls affect only locationFromMapSelected.
        softSearchAdapter = new SoftSearchAdapter(mainActivity, state, this);
        updateContext();
    }

    /**
     * On the creation of the view we attach the adapter, start polling the search textbox once a second
     * and show the keyboard
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soft_search, container, false);

        //set view
        searchEditText = (EditText)view.findViewById(R.id.edittext_soft_search);
        mainActivity.gotoState = 4;
        SearchItems searchItems = (SearchItems)mainActivity.dataObjects.get("SearchResults");

        ListView listView = (ListView) view.findViewById(R.id.listview_soft_search);
        listView.setAdapter(softSearchAdapter);

        mainActivity.getSupportActionBar();
        mHandler = new Handler();
        mTicker = new Runnable() {
            public void run() {
                // Once stopped, the ticker is not reposted, so clearing the flag later does not
                // restart polling unless mTicker is run again.
                if (mClockStopped) {
                    return;
                }

                // search once the text has stayed unchanged for a full tick
                if (!oldTextboxValue.isEmpty() &&
                        oldTextboxValue.equalsIgnoreCase(searchEditText.getText().toString()) &&
                        !hasRunTask) {
                    mainActivity.getSupportActionBar();

                    mainActivity.setSupportProgressBarIndeterminateVisibility(true);
                    PlacesTask placesTask = new PlacesTask(oldTextboxValue);
                    // run() is called directly, so the lookup happens on the handler's thread and
                    // the next tick is scheduled only after it returns.
                    placesTask.run();
                    hasRunTask = true;
                } else {
                    // Any real change re-arms the search, so the same term can run again after it
                    // is edited away and typed back.
                    if (!oldTextboxValue.equalsIgnoreCase(searchEditText.getText().toString())) {
                        hasRunTask = false;
                    }
                }
                oldTextboxValue = searchEditText.getText().toString();
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second of uptime, so ticks land on second
                // boundaries: now = 12345 gives 12345 + (1000 - 345) = 13000. An exact boundary,
                // 13000, gives 14000, so the ticker is never reposted for the current instant.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);

            }
        };
        // The first tick runs at once. Because oldTextboxValue starts empty, this tick only
        // records the current text and never searches.
        mTicker.run();

        searchEditText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        return view;
    }

    /**
     * The ticker stops with the view; onCreateView starts a new one when the view comes back.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * Currently only looks up the fragment's view when none is given; the search results are not used
     * @param searchItems the result set
     * @param view the view to use, or null
     */
    public void setAdapter(List<SearchItem> searchItems, View view)
    {

        if (view == null) {
            view = getView();
        }
    }

    /**
     * Externally resets the result set in the backend
     * @param searchItems new result set to use
     */
    public void resetAdapter(List<SearchItem> searchItems)
    {
        softSearchAdapter.updateSearchItems(searchItems);
    }

    /**
     * Handles the selected location from the map
     * @param selectedLocation the location selected
     */
    @Override
    public void locationFromMapSelected(SearchItem selectedLocation) {

        //clean up back-stack by removing this and calling fragments
        mainActivity.fragmentManager.popBackStack();
        // The second pop removes the fragment that opened this search. The branches below then
        // activate a fresh instance of it.
        mainActivity.fragmentManager.popBackStack();

        // With UNKNOWN or any other unlisted state, the back stack is still popped twice, but no
        // fragment is activated.
        if(state == TELL_TCT) {
            mainActivity.dataObjects.put("TellTctTextbox", selectedLocation.getName());
            // Stored as a Location holding the point, alongside the name for the textbox.
            Location location = new Location();
            location.setPoint(selectedLocation.getPoint());
            mainActivity.dataObjects.put("TellTctLocation", location);
            // No fresh instance here: the pops return to the TellTct screen, whose onResume shows
            // the stored name. A fresh one would look up the current location over the pick.
        }
        else if(state == PRIVATE_DESTINATION)
        {
            // An existing query is reused so that setting one end keeps the other end already
            // chosen. A new query is used only when none is stored.
            RouteQuery routeQuery = new RouteQuery();
            if(mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
            }

            routeQuery.setEndLocationText(selectedLocation.getName());
            routeQuery.setEndLocation(selectedLocation.getPoint());
            mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);

            mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), false, mainActivity.transitionType);
        }
        else if(state == PUBLIC_DESTINATION)
        {
            RouteQuery routeQuery = new RouteQuery();
            if(mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            }

            routeQuery.setEndLocationText(selectedLocation.getName());
            routeQuery.setEndLocation(selectedLocation.getPoint());
            mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);

            mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), false, mainActivity.transitionType);
        }
        else if(state == PUBLIC_LOCATION)
        {
            RouteQuery routeQuery = new RouteQuery();
            if(mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            }

            routeQuery.setStartLocationText(selectedLocation.getName());
            routeQuery.setStartLocation(selectedLocation.getPoint());
            mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);

            mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), false, mainActivity.transitionType);

        }
        else if(state == PRIVATE_LOCATION)
        {
            RouteQuery routeQuery = new RouteQuery();
            if(mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
                routeQuery = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
            }

            routeQuery.setStartLocationText(selectedLocation.getName());
            routeQuery.setStartLocation(selectedLocation.getPoint());
            mainActivity.dataObjects.put("PrivateRouteQuery", routeQuery);

            mainActivity.activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), false, mainActivity.transitionType);
        }
    }

    //Runs the search for the given input on the calling thread
    private class PlacesTask implements Runnable {

        private String input = "";

        public PlacesTask(String input){
            this.input = input;
        }


        public void run() {
            getSearchItems(this.input);
        }
    }

    /**
     * Helper method which runs the search for search items
     * @param input the searchTerm to use for the query
     */
    private void getSearchItems(String input)
    {
        search(input);
    }

    /**
     * Looks up the search term with the Geocoder and shows the results.
     * @param searchTerm the textbox contents
     */
    private void search(String searchTerm)
    {
        // Null or empty terms are ignored, leaving the results and progress indicator untouched.
        if(searchTerm != null && !searchTerm.equals("")) {
            // Creating Geocoder object
            Geocoder geocoder = new Geocoder(getContext());
            ArrayList<Address> addresses;

            try {
                // Getting at most 1 Address that matches the input text
                addresses = (ArrayList<Address>) geocoder.getFromLocationName(searchTerm, 1);
                // With no backend service the geocoder answers null, taken as no match.
                if (addresses == null)
                    addresses = new ArrayList<Address>();

                mainActivity.getSupportActionBar();

                SearchItem searchItem;

                List<SearchItem> searchItems = new ArrayList<SearchItem>();
                // An empty geocoder result still reaches resetAdapter below, clearing any earlier
                // results.
                for (Address address : addresses) {

                    searchItem = new SearchItem();

                    searchItem.setName(address.getAddressLine(0));
                    searchItem.setDescription(address.getLocality());
                    Point point = new Point();
                    // Point holds floats, so the geocoder's double coordinates are narrowed here.
                    point.setLatitude((float) address.getLatitude());
                    point.setLongitude((float) address.getLongitude());
                    searchItem.setPoint(point);
                    Point locationPoint = new Point();
                    // Distance is set only when location use is on, location can be read, and the
                    // service is initialised. Otherwise the item keeps no distance.
                    if (mainActivity.isUseLocation()) {
                        if (mainActivity.canGetLocation()) {
                            if (mainActivity.mLocationService.isInitialised()) {
                                locationPoint = mainActivity.mLocationService.getPoint();
                                searchItem.setDistance(DistanceUtility.getDistanceBetween(point, locationPoint));
                            }
                        }
                    }
                    searchItems.add(searchItem);

                }
                this.resetAdapter(searchItems);
                // The progress indicator is switched off on both the success path and the
                // IOException path.
                mainActivity.setSupportProgressBarIndeterminateVisibility(false);
            } catch (IOException e) {
                // On a geocoder I/O failure the previous results stay shown.
                e.printStackTrace();
                mainActivity.getSupportActionBar();

                mainActivity.setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }
}
