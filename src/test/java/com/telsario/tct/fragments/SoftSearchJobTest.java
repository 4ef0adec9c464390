package com.telsario.tct.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * J17: soft search from the public route search, a place picked for each field. The platform Geocoder is a
 * stand-in here (PlaceNames): Robolectric's ShadowGeocoder keeps its answer per Geocoder object and leaves the
 * blocking getFromLocationName to the real code, while the app makes a new Geocoder for every search.
 */
@Config(shadows = SoftSearchJobTest.PlaceNames.class)
public class SoftSearchJobTest extends JobTestBase
{
    /** Stand-in for the device's geocoder: answers the addresses the test gave for a name, else none. */
    @Implements(Geocoder.class)
    public static class PlaceNames
    {
        static final Map<String, List<Address>> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults)
        {
            List<Address> found = places.getOrDefault(name, new ArrayList<>());
            return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
        }
    }

    @Test
    public void placesPickedForStartAndDestination() throws Exception
    {
        PlaceNames.places.put("Company's Garden", place("Company's Garden, Government Avenue", "Cape Town", -33.9268, 18.418));
        PlaceNames.places.put("Cavendish Square", place("Cavendish Square, Dreyer Street", "Claremont", -33.9808, 18.4644));
        startAndLogIn();
        tap(R.id.button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        tap(R.id.button_public_portal_route_search);
        waitForScreen(PublicRouteSearchFragment.class);

        searchPlaces(R.id.button_public_route_location_dropdown_toggle, "Company's Garden");
        assertEquals("Company's Garden, Government Avenue\nCape Town\n", allText(activity.findViewById(R.id.listview_soft_search)));
        pickFirst();

        searchPlaces(R.id.button_public_route_destination_dropdown_toggle, "Nowhere at all");
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_soft_search)).getCount());
        search("Cavendish Square");
        assertEquals("Cavendish Square, Dreyer Street\nClaremont\n", allText(activity.findViewById(R.id.listview_soft_search)));
        pickFirst();

        assertEquals("Company's Garden, Government Avenue", ((EditText) activity.findViewById(R.id.edittext_public_route_location)).getText().toString());
        assertEquals("Cavendish Square, Dreyer Street", ((EditText) activity.findViewById(R.id.edittext_public_route_destination)).getText().toString());
    }

    private static List<Address> place(String line, String locality, double latitude, double longitude)
    {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        List<Address> found = new ArrayList<>();
        found.add(address);
        return found;
    }

    /** Opens a field's place menu (a dialog on this small screen), chooses "Search places" and types the text. */
    private void searchPlaces(int toggle, String text) throws Exception
    {
        tap(toggle);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        waitForScreen(SoftSearchFragment.class);
        search(text);
    }

    /** The fragment looks the text up once it has stayed the same for a whole one-second tick. */
    private void search(String text)
    {
        type(R.id.edittext_soft_search, text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void pickFirst() throws Exception
    {
        ((ListView) activity.findViewById(R.id.listview_soft_search)).getChildAt(0).findViewById(R.id.button_soft_search_tile).performClick();
        idle();
        waitForScreen(PublicRouteSearchFragment.class);
    }
}
