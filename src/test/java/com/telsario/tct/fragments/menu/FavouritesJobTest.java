/*
 * Saves a Woodstock to Rondebosch trip as a favourite through the public route search steps of
 * RouteSearchSteps. It then reopens that trip from the Favourites list in the main menu and checks
 * that the search fields are filled and that a fresh search finds it. The favourite row is found
 * by its text rather than its position, so other saved favourites do not change the outcome.
 */
package com.telsario.tct.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telsario.tct.R;
import com.telsario.tct.fragments.publicTransport.PublicRouteResultFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.RouteSearchSteps;

import org.junit.Test;

/** J18: a trip saved as a favourite is listed under Favourites in the main menu, and picking it fills the route search. */
public class FavouritesJobTest extends RouteSearchSteps
{
    @Test
    public void savedTripIsListedAndPickedIntoTheRouteSearch() throws Exception
    {
        openRouteSearch();
        pickStop(R.id.button_public_route_location_dropdown_toggle, "wood", "Woodstock");
        pickStop(R.id.button_public_route_destination_dropdown_toggle, "rond", "Rondebosch");
        search();
        // Row 0 of the route options opens the result screen, where the add-to-favourites button
        // is.
        tapRow((ListView) activity.findViewById(R.id.listview_public_route_options), 0, R.id.imageview_public_route_option_background);
        waitForScreen(PublicRouteResultFragment.class);
        tap(R.id.imagebutton_public_route_add_to_favourites);
        // The whole dialog text is compared, so any change to its title, message or button label
        // makes this wait fail.
        waitFor("favourite saved", () -> "Success\nAdded to favourites.\nOK\n".equals(dialogText()));

        tap(R.id.imagebutton_main_menu);
        waitForScreen(MainMenuFragment.class);
        tap(R.id.button_main_menu_favourites);
        waitForScreen(FavouritesFragment.class);
        ListView favourites = (ListView) activity.findViewById(R.id.listview_favourites);
        // Stays -1 when no row shows the expected pair of stops.
        int row = -1;
        for (int i = 0; i < favourites.getAdapter().getCount(); i++)
        {
            // Each row is built fresh with no convertView; if the trip is listed more than once,
            // the last matching row wins.
            if (allText(favourites.getAdapter().getView(i, null, favourites)).equals("Woodstock\nRondebosch\n"))
                row = i;
        }
        // The freshly built row is clicked directly, so this relies on the click handling being
        // attached to the row view itself.
        favourites.getAdapter().getView(row, null, favourites).performClick();
        idle();
        waitForScreen(PublicRouteSearchFragment.class);
        assertEquals("Woodstock", text(R.id.edittext_public_route_location));
        assertEquals("Rondebosch", text(R.id.edittext_public_route_destination));
        // search() returns the options text, which also serves as the assertion message if the
        // trip is missing.
        String options = search();
        assertTrue(options, options.contains("Woodstock - Rondebosch\n"));
    }
}
