package com.telsario.tct.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.List;

/** J17: soft search from the public route search, a place picked for each field (the geocoder is JobTestBase.Places, or one with no service). */
public class SoftSearchJobTest extends JobTestBase
{
    @Test
    public void placesPickedForStartAndDestination() throws Exception
    {
        openPortal(R.id.button_public_transport, R.id.button_public_portal_route_search, PublicRouteSearchFragment.class);

        choose(R.id.button_public_route_location_dropdown_toggle, "Search places");
        assertEquals("Company's Garden, Government Avenue\nCape Town\n", allText(findPlaces("Company's Garden")));
        pickFirst();

        choose(R.id.button_public_route_destination_dropdown_toggle, "Search places");
        waitForScreen(SoftSearchFragment.class);
        type(R.id.edittext_soft_search, "Nowhere at all");
        // The fragment looks the text up once it has stayed the same for a whole one-second tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_soft_search)).getCount());
        assertEquals("Cavendish Square, Dreyer Street\nClaremont\n", allText(findPlaces("Cavendish Square")));
        pickFirst();

        assertEquals("Company's Garden, Government Avenue", text(R.id.edittext_public_route_location));
        assertEquals("Cavendish Square, Dreyer Street", text(R.id.edittext_public_route_destination));
        // Once the soft search is left, nothing of it keeps ticking on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** A geocoder with no backend service, which answers null. */
    @Implements(Geocoder.class)
    public static class NoService
    {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults)
        {
            return null;
        }
    }

    @Test
    @Config(shadows = NoService.class)
    public void noPlacesWithoutAGeocoderService() throws Exception
    {
        openPortal(R.id.button_public_transport, R.id.button_public_portal_route_search, PublicRouteSearchFragment.class);
        choose(R.id.button_public_route_location_dropdown_toggle, "Search places");
        waitForScreen(SoftSearchFragment.class);
        type(R.id.edittext_soft_search, "Company's Garden");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_soft_search)).getCount());
    }

    private void pickFirst() throws Exception
    {
        ((ListView) activity.findViewById(R.id.listview_soft_search)).getChildAt(0).findViewById(R.id.button_soft_search_tile).performClick();
        idle();
        waitForScreen(PublicRouteSearchFragment.class);
    }
}
