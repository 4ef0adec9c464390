/*
 * Drives the map screen through the app's UI in two tests. The first opens the MyConnect station
 * map with a location fix and checks the markers' titles, their order and the camera target. It
 * then follows one marker's details into the private route options and checks both ends of the
 * route line drawn. The second picks a Tell TCT location with a long press, keeps it across a
 * pause and resume, and checks that the issue StandInServer records carries that point. Each step
 * relies on the screen reached by the taps before it, so their order matters.
 */
package com.telsario.tct.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.menu.TellTctFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteOptionsFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** J25: the map screen on the maps stand-in: station markers, a route line, a place picked by a long press. */
public class TctMapJobTest extends JobTestBase
{
    @Test
    public void stationMarkersLeadToARouteLine() throws Exception
    {
        // The fix's latitude is the one the route line's first point must have at the end of this
        // test.
        setUpDevice(true, fix(-33.8224, 18.4900));
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_my_connect);
        tap(R.id.button_my_connect_show_stations);
        tap(R.id.imagebutton_footer_map);
        GoogleMap map = map();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        // Titles are compared as a list, so both which stations appear and their order on the map
        // are asserted.
        assertEquals(Arrays.asList("Table View Kiosk", "Waterfront Kiosk", "Civic Centre Kiosk", "Gardens Pharmacy", "Sea Point Corner Shop"), titles);
        // The camera is expected on the first marker's position, not on the device fix.
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraTarget());

        // Index 2 is the third title above, whose details dialog must show its address.
        map.clickMarker(map.getMarkers().get(2));
        idle();
        assertTrue(dialogText().contains("Hertzog Boulevard, Cape Town"));
        // Directions and then the dialog's negative-slot button (button2) are the path that leads
        // to the private route options screen.
        tapInDialog(R.id.dialog_detail_view_button_directions);
        tapInDialog(android.R.id.button2);
        waitForScreen(PrivateRouteOptionsFragment.class);
        ListView options = (ListView) activity.findViewById(R.id.listview_private_route_options);
        // Only the first option row's map image is clicked, and it opens a map whose first
        // polyline is then checked.
        options.getChildAt(0).findViewById(R.id.imageview_private_route_option_map).performClick();
        // The map is fetched again after the route option opened it, rather than reusing the
        // station map reference.
        map = map();
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // Both ends are compared to 1e-4 degrees: the first point against the fix latitude, the
        // last against longitude 18.4271.
        assertEquals(-33.8224, line.get(0).latitude, 1e-4);
        assertEquals(18.4271, line.get(line.size() - 1).longitude, 1e-4);
    }

    @Test
    public void placePickedByALongPressIsTheIssuesLocation() throws Exception
    {
        // With no location fix, the picker is expected to start on TctMapFragment.CAPE_TOWN, as
        // the next assertion checks.
        setUpDevice(false, null);
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_tell_tct);
        tap(R.id.button_tell_tct_location_dropdown_toggle);
        tap(R.id.button_tell_tct_choose_on_map);
        assertEquals(TctMapFragment.CAPE_TOWN, map().getCameraTarget());
        // Saving before any long press must be refused with a prompt, and dismissing the prompt
        // keeps the map screen open for the long press.
        tap(R.id.button_tct_map_save);
        assertTrue(dialogText().contains("Long-press the map to choose a location first."));
        tapInDialog(android.R.id.button2);

        longPressMap();
        assertEquals("Selected Location", map().getMarkers().get(0).getTitle());
        // Back from the home screen, the map is drawn again and a long press shows its pin again.
        app.pause().stop().start().resume();
        idle();
        longPressMap();
        assertEquals("Selected Location", map().getMarkers().get(0).getTitle());
        tap(R.id.button_tct_map_save);
        waitForScreen(TellTctFragment.class);
        // The place name is checked with waitFor, so the field may be filled some time after the
        // screen comes back.
        waitFor("place name", () -> text(R.id.edit_text_tell_tct_location).equals("Adderley Street"));

        // The message and the category set just after it are both needed before confirming leads
        // to a post.
        type(R.id.edit_text_tell_tct_message, "Traffic light out");
        ((Spinner) activity.findViewById(R.id.spinner_tell_tct_incident_category)).setSelection(4);
        // The count taken before confirming is the index at which the new issue will appear in
        // StandInServer.issues().
        int posted = StandInServer.issues().size();
        tap(R.id.button_tell_tct_confirm);
        tapInDialog(android.R.id.button2);
        waitFor("issue posted", () -> StandInServer.issues().size() > posted);
        // The entry at the old count is the first one added by this confirm; its point object
        // holds the picked place.
        JsonObject point = JsonParser.parseString(StandInServer.issues().get(posted)).getAsJsonObject().getAsJsonObject("point");
        // The posted coordinates must match the long-pressed place to within 1e-4 degrees.
        assertEquals(-33.9236, point.get("latitude").getAsDouble(), 1e-4);
        assertEquals(18.4220, point.get("longitude").getAsDouble(), 1e-4);
    }
}
