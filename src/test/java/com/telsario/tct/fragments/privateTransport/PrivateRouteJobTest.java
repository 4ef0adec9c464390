/*
 * Plans private routes from the private portal. The first test fills the start from the device's
 * fix and the destination from a place search. It then lists the options with and without traffic,
 * opens one option's directions and a step on the map, stores the route as a favourite, and reuses
 * that favourite in a new trip. The second test picks the start by long-pressing the map, then
 * asks for a destination that no route reaches. Option and direction texts are matched with
 * patterns because they hold clock times of arrival.
 */
package com.telsario.tct.fragments.privateTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.fragments.menu.FavouritesFragment;

import org.junit.Test;

import java.util.List;

/** J14: private route search from the private portal. */
public class PrivateRouteJobTest extends PrivateTransportTestBase
{
    @Test
    public void routeFromHereToAPlaceFoundByNameWithDirectionsFavouriteListAndMap() throws Exception
    {
        openPortal(R.id.button_private_portal_route_search, PrivateRouteSearchFragment.class);
        choose(R.id.button_private_route_location_dropdown_toggle, "Get location");
        waitFor("the current location's name", () -> text(R.id.edittext_private_route_location).equals("Adderley Street"));
        choose(R.id.button_private_route_destination_dropdown_toggle, "Search places");
        softSearch("Groote Schuur");
        assertEquals("Groote Schuur Hospital", text(R.id.edittext_private_route_destination));

        tap(R.id.button_show_private_route);
        waitForScreen(PrivateRouteOptionsFragment.class);
        String options = shown();
        // Each option is its letter, minutes, distance and an hh:mm arrival time; the time depends
        // on the clock, so only its shape is matched.
        assertTrue(options, options.matches("A\n11min\n5.4km\n\\d\\d:\\d\\d\nB\n11min\n5.4km\n\\d\\d:\\d\\d\nC\n9min\n4.3km\n\\d\\d:\\d\\d\nEdit trip\nNew trip\n"));
        tap(R.id.button_private_route_options_edit_trip);
        waitForScreen(PrivateRouteSearchFragment.class);
        tap(R.id.checkbox_traffic);
        tap(R.id.button_show_private_route);
        waitForScreen(PrivateRouteOptionsFragment.class);
        options = shown();
        // With traffic on, the times rise (11 to 16 and 9 to 13 minutes) while the distances stay
        // the same. (?s) lets .* run across the newlines it skips.
        assertTrue(options, options.matches("(?s)A\n16min\n5.4km\n.*B\n16min\n5.4km\n.*C\n13min\n4.3km\n.*"));

        tapRow(R.id.listview_private_route_options, "B", R.id.imageview_public_route_option_background);
        waitForScreen(PrivateRouteResultFragment.class);
        String directions = shown();
        assertTrue(directions, directions.matches("Adderley Street to Groote Schuur Hospital\n5.4km\n16min\n\\d\\d:\\d\\d\n"
                + "1.\n11min\nHead east towards Lower Main Tavern\n3.6km\n2.\n5min\nTurn right towards Groote Schuur Hospital\n1.7km\n"
                + "3.\n< 1min\nArrive at Groote Schuur Hospital\n"));
        tapRow(R.id.listview_directions, "Turn right", R.id.private_route_direction_step_button);
        List<Marker> markers = map().getMarkers();
        assertEquals("Start point", markers.get(0).getTitle());
        assertEquals("End point", markers.get(1).getTitle());
        Marker step = markers.get(2);
        assertEquals("Turn right towards Groote Schuur Hospital", step.getTitle());
        // Pressing a step's button opens the map with the start and end markers first, then the
        // step's own marker with its info window already open.
        assertTrue(step.isInfoWindowShown());
        activity.onBackPressed();
        waitForScreen(PrivateRouteResultFragment.class);
        tap(R.id.imagebutton_private_route_add_to_favourites);
        waitFor("the favourite stored", () -> "Success\nAdded to favourites.\nOK\n".equals(dialogText()));
        boolean stored = false;
        // |= keeps the flag true once any stored favourite is private, has an id and ends at the
        // hospital.
        for (Favourite favourite : activity.databaseManager.getFavourites().getFavourites())
            stored |= !favourite.isPublic() && favourite.getFavouriteId() != null && favourite.getEndText().equals("Groote Schuur Hospital");
        assertTrue(stored);

        tap(R.id.imagebutton_footer_list);
        assertTrue(waitForScreen(PrivateRouteOptionsFragment.class) != null && shown().startsWith("A\n16min\n5.4km\n"));
        // A favourite added just before leaving a route's screen is still stored.
        int favourites = activity.databaseManager.getFavourites().getFavourites().size();
        tapRow(R.id.listview_private_route_options, "B", R.id.imageview_public_route_option_background);
        waitForScreen(PrivateRouteResultFragment.class);
        // The button is clicked directly, without tapRow's idling, so the footer tap leaves the
        // screen straight after the add.
        activity.findViewById(R.id.imagebutton_private_route_add_to_favourites).performClick();
        tap(R.id.imagebutton_footer_list);
        waitFor("the favourite stored after leaving", () -> activity.databaseManager.getFavourites().getFavourites().size() == favourites + 1);
        tap(R.id.imagebutton_footer_map);
        GoogleMap map = map();
        LatLng end = map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1);
        assertEquals(-33.9413, end.latitude, 1e-4);
        assertEquals(18.4637, end.longitude, 1e-4);
        // The camera centres midway between the route's first point and its end, to within 1e-3
        // degrees.
        assertEquals((-33.9413 + map.getPolylines().get(0).getPoints().get(0).latitude) / 2, map.getCameraTarget().latitude, 1e-3);

        activity.onBackPressed();
        waitForScreen(PrivateRouteOptionsFragment.class);
        tap(R.id.button_private_route_options_new_trip);
        waitForScreen(PrivateRouteSearchFragment.class);
        choose(R.id.button_private_route_location_dropdown_toggle, "Favourites");
        waitForScreen(FavouritesFragment.class);
        // A view id of 0 taps the favourite's row itself, and the chosen favourite fills both the
        // start and the destination.
        tapRow(R.id.listview_favourites, "Groote Schuur Hospital", 0);
        waitForScreen(PrivateRouteSearchFragment.class);
        assertEquals("Adderley Street", text(R.id.edittext_private_route_location));
        assertEquals("Groote Schuur Hospital", text(R.id.edittext_private_route_destination));
    }

    /** Ends picked on the map, and a destination no route reaches. */
    @Test
    public void mapPickAndNoRouteMessage() throws Exception
    {
        openPortal(R.id.button_private_portal_route_search, PrivateRouteSearchFragment.class);
        choose(R.id.button_private_route_location_dropdown_toggle, "Find on map");
        map();
        tap(R.id.button_tct_map_save);
        // Saving before any point is picked shows this error.
        assertEquals("Error\nLong-press the map to choose a location first.\nClose\n", dialogText());
        longPressMap();
        tap(R.id.button_tct_map_save);
        waitForScreen(PrivateRouteSearchFragment.class);
        assertEquals("Mapped location", text(R.id.edittext_private_route_location));
        choose(R.id.button_private_route_destination_dropdown_toggle, "Search places");
        softSearch("Stellenbosch");
        tap(R.id.button_show_private_route);
        // Stellenbosch is found as a place, but asking for the route brings this error dialog
        // instead of options.
        waitFor("the message", () -> "Error\nNo route exists between these points.\nOK\n".equals(dialogText()));
    }
}
