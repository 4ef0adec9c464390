/*
 * Searches places from the private portal, first by category and then by text, and follows a
 * result to its map, its detail dialog and a private route to it. After the category search the
 * test returns to the results with the back key. After the text search it goes on from the detail
 * dialog to the route options and then to their list and map views.
 */
package com.telsario.tct.fragments.privateTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.telsario.tct.R;

import org.junit.Test;

/** J16: places by category or text from the private portal, and a route there. */
public class PrivatePlacesJobTest extends PrivateTransportTestBase
{
    @Test
    public void placesOfTwoCategoriesAndByTextWithDetailsMapAndRouteThere() throws Exception
    {
        openPortal(R.id.button_private_portal_poi_search, PrivatePoiSearchFragment.class);
        // Bar starts unchecked, so unchecking these four leaves Bank and Hospital, the two kinds
        // in the expected results, listed nearest first.
        for (String category : new String[] { "Museum", "Park", "Restaurant", "Shopping" })
            tapCheckBox(category);
        tap(R.id.button_private_poi_show_pois);
        waitForScreen(PrivatePoiResultsFragment.class);
        assertEquals("Adderley Street, Cape Town\nStandard Bank Adderley Street\n303m\n"
                + "St George's Mall, Cape Town\nFirst National Bank St George's Mall\n472m\n"
                + "Portswood Road, Green Point\nNew Somerset Hospital\n2.4km\n"
                + "Main Road, Observatory\nGroote Schuur Hospital\n4.1km\n", shown());
        tapRow(R.id.listview_private_poi_results, "New Somerset", R.id.imageview_poi_tile_map_button);
        GoogleMap map = map();
        // The map opened from one row still holds a marker for each of the four results.
        assertEquals(4, map.getMarkers().size());
        assertEquals(-33.9048, map.getCameraTarget().latitude, 1e-4);
        activity.onBackPressed();
        waitForScreen(PrivatePoiResultsFragment.class);

        tap(R.id.imagebutton_footer_search);
        waitForScreen(PrivatePoiSearchFragment.class);
        type(R.id.edittext_private_poi_query_text, "Street");
        tap(R.id.imagebutton_search_private_poi);
        waitForScreen(PrivatePoiResultsFragment.class);
        assertTrue(shown(), shown().startsWith("Cape Town City Centre\nAdderley Street\n258m\nAdderley Street, Cape Town\nStandard Bank Adderley Street\n303m\n"));
        tapRow(R.id.listview_private_poi_results, "Kloof Street", R.id.poi_clickable_area);
        assertEquals("Kloof Street\nGardens\nClose\nDirections\n", dialogText());
        tapInDialog(R.id.dialog_poi_detail_view_button_directions_);
        assertEquals("Information\nGet directions to this place?\nPrivate\nCancel\n", dialogText());
        // android.R.id.button2 is the dialog's negative button, and here it is the one that leads
        // on to the private route options.
        tapInDialog(android.R.id.button2);
        PrivateRouteOptionsFragment found = waitForScreen(PrivateRouteOptionsFragment.class);
        assertTrue(shown(), shown().startsWith("A\n6min\n1.8km\n"));
        tap(R.id.imagebutton_footer_list);
        // Tapping the footer's list builds a new options screen, so the wait is for a screen other
        // than the one found that shows the same first option.
        waitFor("the footer's list of the route", () -> screen() != found && shown().startsWith("A\n6min\n1.8km\n"));
        tap(R.id.imagebutton_footer_map);
        assertEquals(-33.932, map().getPolylines().get(0).getPoints().get(2).latitude, 1e-4);
    }
}
