/*
 * Drives the incident search from the private portal through its results list, the detail dialog
 * and the map, first for one checked category and then for two. The search screen's checkbox
 * labels, the result rows and the dialog are each compared as lines joined by newlines. The map is
 * read for its markers and its camera target.
 */
package com.telsario.tct.fragments.privateTransport;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.telsario.tct.R;

import org.junit.Test;

/** J15: incidents by category from the private portal. */
public class IncidentsJobTest extends PrivateTransportTestBase
{
    /**
     * One result row: distance, category, description and place, each followed by a newline. It
     * ends both expected lists below.
     */
    private static final String ROADWORKS = "7.0km\nRoadworks\nResurfacing, one lane open in each direction\nMain Road, Claremont\n";

    @Test
    public void incidentsOfOneAndOfTwoCategoriesWithDetailsAndMap() throws Exception
    {
        openPortal(R.id.button_private_portal_incidents_search, IncidentsSearchFragment.class);
        assertEquals("Nearby\nAccident\nBreakdown\nCongestion\nFlooding\nRoadworks\nShow\n", shown());
        // The categories begin checked, so these four taps leave only Roadworks checked, as the
        // next result shows.
        for (String category : new String[] { "Accident", "Breakdown", "Congestion", "Flooding" })
            tapCheckBox(category);
        tap(R.id.button_incidents_show);
        waitForScreen(IncidentsResultsFragment.class);
        assertEquals(ROADWORKS, shown());
        tapRow(R.id.listview_incidents, "Roadworks", R.id.imageview_tile_map_detail_button_detail);
        assertEquals("Roadworks\n14/12/2026\nMain Road, Claremont\nResurfacing, one lane open in each direction\nClose\n", dialogText());
        tapInDialog(R.id.dialog_incidents_detail_view_button_map);
        GoogleMap map = map();
        assertEquals("Resurfacing, one lane open in each direction", map.getMarkers().get(0).getTitle());
        assertEquals(-33.979, map.getCameraTarget().latitude, 1e-4);

        tap(R.id.imagebutton_footer_search);
        waitForScreen(IncidentsSearchFragment.class);
        // The search screen comes back with every category checked, so unchecking these three
        // leaves Congestion and Roadworks, the two rows expected next.
        for (String category : new String[] { "Accident", "Breakdown", "Flooding" })
            tapCheckBox(category);
        tap(R.id.button_incidents_show);
        waitForScreen(IncidentsResultsFragment.class);
        assertEquals("8.8km\nCongestion\nHeavy traffic into the city\nN1 inbound at Century City\n" + ROADWORKS, shown());
        tap(R.id.imagebutton_footer_map);
        assertEquals(2, map().getMarkers().size());
        tap(R.id.imagebutton_footer_list);
        assertEquals("8.8km\nCongestion\nHeavy traffic into the city\nN1 inbound at Century City\n" + ROADWORKS, shown());
    }
}
