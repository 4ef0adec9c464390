/*
 * Drives the places-of-interest journey through the app's screens with Robolectric and the
 * JobTestBase helpers, from a fixed device location. Each test opens the place search with
 * openPlaceSearch and sets the category boxes with keepCategories. It then reads the results
 * through rows, which renders each adapter row with row and joins the row's name and distance
 * texts. The first test follows one search into the map, a place's detail dialog and a route
 * search filled in with that place. The second checks the messages for empty input, and how
 * results are ordered as the nearby box is toggled.
 */
package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J13: places of interest from the public portal, their details, the map and a public trip there. */
public class PlacesJobTest extends JobTestBase
{
    /**
     * Every category box the search screen is expected to show; keepCategories only walks this
     * list, so a box not named here is never changed by it.
     */
    private static final String[] CATEGORIES = {"Bank", "Bar", "Hospital", "Museum", "Park", "Restaurant", "Shopping"};

    @Test
    public void banksAndHospitalsNearMeThenMapDetailsAndTripThere() throws Exception
    {
        // Fixes the device at the point the expected distances below are measured from.
        openPlaceSearch();
        keepCategories("Bank", "Hospital");
        tap(R.id.button_public_poi_show_pois);
        waitForScreen(PublicPoiResultsFragment.class);
        // Rows come nearest first, each name followed by its distance as the list shows it, with
        // metres for the two close places and kilometres for the two far ones.
        List<String> rows = Arrays.asList("Standard Bank Adderley Street 305m", "First National Bank St George's Mall 437m",
                "New Somerset Hospital 2.4km", "Groote Schuur Hospital 4.1km");
        assertEquals(rows, rows());

        // The map button on the third row opens a map holding every result as a marker, not only
        // that row's place.
        row(2).findViewById(R.id.imageview_poi_tile_map_button).performClick();
        GoogleMap shown = map();
        List<String> markers = new ArrayList<>();
        for (Marker marker : shown.getMarkers())
            markers.add(marker.getTitle());
        assertEquals(Arrays.asList("Standard Bank Adderley Street", "First National Bank St George's Mall", "New Somerset Hospital",
                "Groote Schuur Hospital"), markers);
        // The camera target is checked against latitude -33.9048 to within 1e-4 degrees, which is
        // not the device latitude -33.9249 set in openPlaceSearch.
        assertEquals(-33.9048, shown.getCameraTarget().latitude, 1e-4);

        activity.onBackPressed();
        waitForScreen(PublicPoiResultsFragment.class);
        row(0).findViewById(R.id.poi_clickable_area).performClick();
        idle();
        // The detail dialog is expected to list the place's name and address, then its Close and
        // Directions buttons, each ending in a newline.
        assertEquals("Standard Bank Adderley Street\nAdderley Street, Cape Town\nClose\nDirections\n", dialogText());
        tapInDialog(R.id.dialog_poi_detail_view_button_directions_);
        // The confirmation's "Yes" sits on the negative button, so the negative button is the one
        // checked and clicked to go on.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The route search opens with the current location as start and the place's name as
        // destination, with no progress dialog left showing.
        waitForScreen(PublicRouteSearchFragment.class);
        assertEquals("Current location", text(R.id.edittext_public_route_location));
        assertEquals("Standard Bank Adderley Street", text(R.id.edittext_public_route_destination));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void categoriesOrTextFoundNearestFirstNearMeElseByName() throws Exception
    {
        openPlaceSearch();
        // With no arguments every box ends up unchecked, so showing places fails with the category
        // message; the text search with nothing typed fails as well.
        keepCategories();
        tap(R.id.button_public_poi_show_pois);
        assertEquals("Error\nPlease select at least one category.\nOK\n", dialogText());
        tap(R.id.imagebutton_search_public_poi);
        assertEquals("Error\nPlease enter search text.\nOK\n", dialogText());

        keepCategories("Bank", "Hospital");
        // This tap turns nearby off: the rows below come sorted by name with no distances, unlike
        // the first test, which never taps the box.
        tap(R.id.checkbox_public_poi_nearby);
        tap(R.id.button_public_poi_show_pois);
        waitForScreen(PublicPoiResultsFragment.class);
        assertEquals(Arrays.asList("First National Bank St George's Mall", "Groote Schuur Hospital", "New Somerset Hospital",
                "Standard Bank Adderley Street"), rows());

        activity.onBackPressed();
        waitForScreen(PublicPoiSearchFragment.class);
        // A text search matches places of any category; the result holds two rows both named Main
        // Road, still in name order.
        type(R.id.edittext_public_poi_query_text, "Main Road");
        tap(R.id.imagebutton_search_public_poi);
        waitForScreen(PublicPoiResultsFragment.class);
        assertEquals(Arrays.asList("Groote Schuur Hospital", "Lower Main Tavern", "Main Road", "Main Road"), rows());

        activity.onBackPressed();
        waitForScreen(PublicPoiSearchFragment.class);
        // Tapping nearby again turns it back on, so the same text search now comes nearest first
        // with distances, and the two Main Road rows are told apart by 4.5km and 7.4km.
        tap(R.id.checkbox_public_poi_nearby);
        tap(R.id.imagebutton_search_public_poi);
        waitForScreen(PublicPoiResultsFragment.class);
        assertEquals(Arrays.asList("Groote Schuur Hospital 4.1km", "Main Road 4.5km", "Lower Main Tavern 4.6km", "Main Road 7.4km"), rows());
    }

    private void openPlaceSearch() throws Exception
    {
        // Places the device at the fix all expected distances are measured from, then opens the
        // place search through the portal buttons.
        setUpDevice(true, fix(-33.9249, 18.4241));
        openPortal(R.id.button_public_transport, R.id.button_public_portal_poi_search_button, PublicPoiSearchFragment.class);
    }

    /** Taps the category boxes so that only the given ones are checked. */
    private void keepCategories(String... keep)
    {
        for (String category : CATEGORIES)
        {
            // A box is tapped only when its checked state differs from whether it is wanted, so
            // the result does not depend on the starting states. For example, a checked box that
            // is wanted is left alone, and a checked box that is not wanted is tapped.
            if (checkBox(category).isChecked() != Arrays.asList(keep).contains(category))
                tapCheckBox(category);
        }
    }

    private View row(int position)
    {
        ListView list = (ListView) activity.findViewById(R.id.listview_public_poi_results);
        // The row view is built fresh from the adapter with no view to reuse, so rows the list has
        // not laid out can still be read and clicked.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each result as the list shows it: the name and the distance, if any. */
    private List<String> rows()
    {
        ListView list = (ListView) activity.findViewById(R.id.listview_public_poi_results);
        List<String> rows = new ArrayList<>();
        // Name and distance are joined by a space and trimmed, so a row with an empty distance
        // reads as just its name, as in the by-name results.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((((TextView) row(i).findViewById(R.id.textview_poi_tile_type)).getText() + " "
                    + ((TextView) row(i).findViewById(R.id.textview_poi_tile_distance)).getText()).trim());
        return rows;
    }
}
