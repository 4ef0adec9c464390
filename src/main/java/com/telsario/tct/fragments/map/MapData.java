/*
 * Public, mutable fields holding what the map screen is given: a marker list, a private or public
 * route, public start and end markers, a map state, search screens and stage locations. Callers
 * read and write the fields directly.
 */
package com.telsario.tct.fragments.map;

import com.google.android.gms.maps.model.MarkerOptions;
import com.telsario.tct.dataObjects.PrivateRoute;
import com.telsario.tct.dataObjects.StageLocation;
import com.telsario.tct.dataObjects.Step;
import com.telsario.tct.fragments.privateTransport.PrivateRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.interfaces.ISoftSearchLocationFromMapSelectable;

import java.util.ArrayList;
import java.util.List;

import transportapisdk.models.Itinerary;

/**
 * Class that holds all the data passed around when the map
 * fragment is created.
 */
public class MapData {

    public ArrayList<Object> markers;
    public PrivateRoute privateRoute;
    public Itinerary publicRoute;
    public MarkerOptions startPositionMarkerPublic;
    public MarkerOptions endPositionMarkerPublic;
    public int mapState;
    public PrivateRouteSearchFragment privateRouteSearchFragment;
    public PublicRouteSearchFragment publicRouteSearchFragment;
    public Step step;
    public int selectedId;
    public ISoftSearchLocationFromMapSelectable searchItemSelectable;
    public List<StageLocation> stageLocations;


    /**
     * Only the marker list is created here; other references start null and the ints start at 0.
     */
    public MapData() {
        markers = new ArrayList<>();
    }

    /**
     * Sets mapState to PUBLIC_TRANSPORT_RESULT, not 0. The search screens, step, selectable and
     * stage locations keep their values.
     */
    public void clear() {
        markers.clear();
        privateRoute = null;
        publicRoute = null;
        startPositionMarkerPublic = null;
        endPositionMarkerPublic = null;
        selectedId = 0;
        mapState = TctMapFragment.PUBLIC_TRANSPORT_RESULT;
    }
}
