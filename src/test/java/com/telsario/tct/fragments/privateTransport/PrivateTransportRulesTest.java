/*
 * Tests the rules the private portal's searches and route options apply. Two tests open a search
 * screen by calling the activity directly once its resources have loaded, skipping login and the
 * portal, and check the empty and error cases of the category filters. The third test feeds a
 * route option adapter 27 routes and reads the rows it builds.
 */
package com.telsario.tct.fragments.privateTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.telsario.tct.R;
import com.telsario.tct.adapters.PrivateRouteOptionAdapter;
import com.telsario.tct.dataObjects.PrivateRoute;
import com.telsario.tct.utilities.DateUtility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules J14-J16 rest on: the category filters, and the route options' labels and totals. */
public class PrivateTransportRulesTest extends PrivateTransportTestBase
{
    /**
     * Shown as the whole results screen when no incident passes the filter.
     */
    private static final String NONE = "There are no incidents to display.\n";

    @Test
    public void incidentsShowOnlyCheckedCategoriesAndSayWhenNoneAre() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        activity.showPrivateIncidentsSearch(null);
        waitForScreen(IncidentsSearchFragment.class);
        for (String category : new String[] { "Accident", "Breakdown", "Congestion", "Flooding", "Roadworks" })
            tapCheckBox(category);
        tap(R.id.button_incidents_show);
        waitForScreen(IncidentsResultsFragment.class);
        assertEquals(NONE, shown());
        tap(R.id.imagebutton_footer_search);
        waitForScreen(IncidentsSearchFragment.class);
        // The search screen comes back with every category checked, so these taps leave only
        // Flooding, which has no incidents.
        for (String category : new String[] { "Accident", "Breakdown", "Congestion", "Roadworks" })
            tapCheckBox(category);
        tap(R.id.button_incidents_show);
        waitForScreen(IncidentsResultsFragment.class);
        assertEquals("a category with no incidents", NONE, shown());
    }

    @Test
    public void placeCategoriesHideUnknownLeaveBarsOutAndNeedOneOrSearchText() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        activity.showPrivatePoiSearch(null);
        waitForScreen(PrivatePoiSearchFragment.class);
        assertEquals("Nearby\nBank\nBar\nHospital\nMuseum\nPark\nRestaurant\nShopping\nShow\n", shown());
        assertFalse(checkBox("Bar").isChecked());
        // Bar starts unchecked, so unchecking the other six leaves none checked, and Show then
        // refuses with an error.
        for (String category : new String[] { "Bank", "Hospital", "Museum", "Park", "Restaurant", "Shopping" })
            tapCheckBox(category);
        tap(R.id.button_private_poi_show_pois);
        assertEquals("Error\nPlease select at least one category.\nOK\n", dialogText());
        // The text search button checks its own field, which is empty here, and shows a different
        // error.
        tap(R.id.imagebutton_search_private_poi);
        assertEquals("Error\nPlease enter search text.\nOK\n", dialogText());
        tapCheckBox("Bar");
        assertEquals("Information\nDon't drink and drive.\nOK\n", dialogText());
        tap(R.id.button_private_poi_show_pois);
        waitForScreen(PrivatePoiResultsFragment.class);
        // With only Bar checked, each row gives the address and then the name, with no distance
        // line.
        assertEquals("by name, with no distance away from location",
                "Long Street, Cape Town\nLong Street Taproom\nLower Main Road, Observatory\nLower Main Tavern\n", shown());
    }

    @Test
    public void routeOptionsAreLetteredAndShowTimeDistanceAndArrival() throws Exception
    {
        startApp();
        List<PrivateRoute> routes = new ArrayList<>();
        // There are 27 routes, four kinds repeated, so the letters A to Z cover indexes 0 to 25
        // and index 26 gets no letter.
        for (int i = 0; i < 27; i++)
        {
            PrivateRoute route = new PrivateRoute();
            route.setTotalDistance(new int[] { 12345, 850, 0, -5 }[i % 4]);
            route.setEstimatedTotalTime(new int[] { 75, 1500, 0, 5 }[i % 4]);
            routes.add(route);
        }
        PrivateRouteOptionAdapter adapter = new PrivateRouteOptionAdapter(activity);
        adapter.updatePrivateRoutes(routes);
        ListView list = new ListView(activity);
        // 75 min shows as 1h 15min, 1500 min (25 hours) as 1d 1h, and 12345 m as 12.3km. Zero time
        // and zero distance show neither, and a negative distance shows none.
        String[] expected = { "A\n1h 15min\n12.3km\n", "B\n1d 1h \n850m\n", "C\n", "D\n5min\n" };
        for (int i = 0; i < 4; i++)
        {
            int minutes = routes.get(i).getEstimatedTotalTime();
            String before = DateUtility.currentTimeOffsetBy(minutes);
            String shown = allText(adapter.getView(i, null, list));
            // The arrival time is read before and after getView, so a minute that turns over
            // between the two reads still passes.
            assertTrue(shown, shown.equals(expected[i] + before + "\n") || shown.equals(expected[i] + DateUtility.currentTimeOffsetBy(minutes) + "\n"));
        }
        View last = adapter.getView(26, null, list);
        assertEquals("", ((android.widget.TextView) last.findViewById(R.id.textview_private_route_option_letter)).getText().toString());
    }
}
