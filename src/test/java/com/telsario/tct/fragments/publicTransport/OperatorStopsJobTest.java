/*
 * Picks route ends from the list of operator stops during a public route search. The first test
 * filters the list by text, takes stops as the start and the destination, and checks the
 * coordinates stored in the route query. The second turns location on with no fix and shows that
 * route searches still run. It then opens the stops list, which waits behind a progress dialog
 * until a fix arrives and then sorts the nearest stops first.
 */
package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.telsario.tct.R;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.dataObjects.Stop;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J11: the closest stops list, filtered by text, picked as start or destination; its sort by distance. */
public class OperatorStopsJobTest extends RouteSearchSteps
{
    @Test
    public void stopsFilteredByTextArePickedAsStartAndDestination() throws Exception
    {
        openRouteSearch();
        choose(R.id.button_public_route_location_dropdown_toggle, "Stops & stations");
        waitForScreen(OperatorStopsFragment.class);
        ListView stops = (ListView) activity.findViewById(R.id.listview_operator_stops);
        // Unfiltered, the list has one row per stop in the database.
        assertEquals(activity.databaseManager.getStops().getStops().size(), stops.getAdapter().getCount());
        type(R.id.edittext_public_operator_stops_search, "mow");
        // The filter may not apply at once, so the count is waited on.
        waitFor("one stop", () -> stops.getAdapter().getCount() == 1);
        assertEquals("Mowbray\nGolden Arrow\n", allText(stops.getAdapter().getView(0, null, stops)));
        tapRow(stops, 0, R.id.imageview_stop_tile);
        waitForScreen(PublicRouteSearchFragment.class);
        pickStop(R.id.button_public_route_destination_dropdown_toggle, "wyn", "Wynberg");

        assertEquals("Mowbray", text(R.id.edittext_public_route_location));
        assertEquals("Wynberg", text(R.id.edittext_public_route_destination));
        RouteQuery query = (RouteQuery) activity.dataObjects.get("PublicRouteQuery");
        // One string checks both ends: the start's latitude and the destination's longitude.
        assertEquals("-33.9465 18.4676", query.getStartLocation().getLatitude() + " " + query.getEndLocation().getLongitude());
    }

    /**
     * With location on, the stops are sorted by distance once the device has a fix. The sort and the stops screen
     * wait for it apart from the searches, which go on meanwhile.
     */
    @Test
    public void closestStopsComeFirstOnceTheDeviceHasAFix() throws Exception
    {
        ShadowLocationManager locationManager = setUpDevice(true, null);
        openRouteSearch();
        pickOnMap(R.id.button_public_route_location_dropdown_toggle);
        softSearch(R.id.button_public_route_destination_dropdown_toggle, "Main Road, Claremont");
        // The search runs without a fix because the start was picked on the map.
        assertTrue(search().contains("Cape Town - Claremont\n"));
        tap(R.id.button_public_route_options_edit_trip);

        choose(R.id.button_public_route_location_dropdown_toggle, "Stops & stations");
        waitForScreen(OperatorStopsFragment.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        // With location on and no fix yet, the stops screen shows a progress dialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        locationManager.simulateLocation(observatory());
        ListView stops = (ListView) activity.findViewById(R.id.listview_operator_stops);
        // The dialog closing marks the sort by distance from the new fix as done.
        waitFor("stops sorted", () -> !progress.isShowing());
        String closest = "";
        for (int i = 0; i < 3; i++)
            closest += ((Stop) stops.getAdapter().getItem(i)).getName() + ", ";
        assertEquals("Observatory, Mowbray, Salt River, ", closest);
        // The nearest row ends with its distance in metres.
        assertTrue(allText(stops.getAdapter().getView(0, null, stops)).endsWith("m\n"));
    }
}
