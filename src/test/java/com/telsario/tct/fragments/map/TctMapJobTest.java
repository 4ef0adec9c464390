package com.telsario.tct.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.menu.MenuJobsTest;
import com.telsario.tct.fragments.menu.TellTctFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteOptionsFragment;

import org.junit.Test;

import java.time.Duration;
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
        MenuJobsTest.setUpDevice(-33.8224, 18.4900);
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_my_connect);
        tap(R.id.button_my_connect_show_stations);
        tap(R.id.imagebutton_footer_map);
        GoogleMap map = map(waitForScreen(TctMapFragment.class));
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        assertEquals(Arrays.asList("Table View Kiosk", "Waterfront Kiosk", "Civic Centre Kiosk", "Gardens Pharmacy", "Sea Point Corner Shop"), titles);
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraTarget());

        map.clickMarker(map.getMarkers().get(2));
        idle();
        assertTrue(dialogText().contains("Hertzog Boulevard, Cape Town"));
        tapInDialog(R.id.dialog_detail_view_button_directions);
        tapInDialog(android.R.id.button2);
        waitForScreen(PrivateRouteOptionsFragment.class);
        ListView options = (ListView) activity.findViewById(R.id.listview_private_route_options);
        options.getChildAt(0).findViewById(R.id.imageview_private_route_option_map).performClick();
        map = map(waitForScreen(TctMapFragment.class));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(-33.8224, line.get(0).latitude, 1e-4);
        assertEquals(18.4271, line.get(line.size() - 1).longitude, 1e-4);
    }

    @Test
    public void placePickedByALongPressIsTheIssuesLocation() throws Exception
    {
        MenuJobsTest.setUpDevice();
        startAndLogIn();
        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_tell_tct);
        tap(R.id.button_tell_tct_location_dropdown_toggle);
        tap(R.id.button_tell_tct_choose_on_map);
        TctMapFragment screen = waitForScreen(TctMapFragment.class);
        assertEquals(TctMapFragment.CAPE_TOWN, map(screen).getCameraTarget());
        tap(R.id.button_tct_map_save);
        assertTrue(dialogText().contains("Long-press the map to choose a location first."));
        tapInDialog(android.R.id.button2);

        View surface = screen.getChildFragmentManager().findFragmentById(R.id.map_container).getView();
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        assertEquals("Selected Location", map(screen).getMarkers().get(0).getTitle());
        tap(R.id.button_tct_map_save);
        waitForScreen(TellTctFragment.class);
        waitFor("place name", () -> ((EditText) activity.findViewById(R.id.edit_text_tell_tct_location)).getText().toString().equals("Adderley Street"));

        type(R.id.edit_text_tell_tct_message, "Traffic light out");
        ((Spinner) activity.findViewById(R.id.spinner_tell_tct_incident_category)).setSelection(4);
        int posted = StandInServer.issues().size();
        tap(R.id.button_tell_tct_confirm);
        tapInDialog(android.R.id.button2);
        waitFor("issue posted", () -> StandInServer.issues().size() > posted);
        JsonObject point = JsonParser.parseString(StandInServer.issues().get(posted)).getAsJsonObject().getAsJsonObject("point");
        assertEquals(-33.9236, point.get("latitude").getAsDouble(), 1e-4);
        assertEquals(18.4220, point.get("longitude").getAsDouble(), 1e-4);
    }

    private GoogleMap map(TctMapFragment screen)
    {
        idle();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    private void tapInDialog(int id)
    {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(id).performClick();
        idle();
    }
}
