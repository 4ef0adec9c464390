package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.telsario.tct.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: with location on in the settings, the device's fix is the current location a search starts from. */
public class LocationJobTest extends RouteSearchSteps
{
    @Test
    public void currentLocationIsTheStartOfTheTrip() throws Exception
    {
        setUpDevice(false, observatory());
        openRouteSearch();
        choose(R.id.button_public_route_location_dropdown_toggle, "Get location");
        assertEquals(activity.getString(R.string.location_gps_query), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("location_on", true).commit();
        choose(R.id.button_public_route_location_dropdown_toggle, "Get location");
        assertEquals("Current location", text(R.id.edittext_public_route_location));
        pickStop(R.id.button_public_route_destination_dropdown_toggle, "Clare", "Claremont");
        String options = search();
        assertTrue(options, options.contains("Observatory - Claremont\n"));
        assertTrue(options, options.contains("Mowbray - Claremont Bus Terminus\n"));
    }
}
