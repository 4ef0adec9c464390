package com.telsario.tct.fragments.publicTransport;

import android.location.Location;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.fragments.map.TctMapFragment;

/**
 * The steps of the public route search that J10, J11, J18 and J26 share, taken by taps from the public portal.
 * Robolectric's screen is small, so a location field's options come as a dialog list (AppConstants.ShowPopup).
 */
public abstract class RouteSearchSteps extends JobTestBase
{
    /** A fix at the Lower Main Tavern in Observatory. */
    protected static Location observatory()
    {
        return fix(-33.9370, 18.4713);
    }

    protected PublicRouteSearchFragment openRouteSearch() throws Exception
    {
        return openPortal(R.id.button_public_transport, R.id.button_public_portal_route_search, PublicRouteSearchFragment.class);
    }

    protected void pickStop(int toggle, String filter, String name) throws Exception
    {
        choose(toggle, "Stops & stations");
        waitForScreen(OperatorStopsFragment.class);
        type(R.id.edittext_public_operator_stops_search, filter);
        ListView stops = (ListView) activity.findViewById(R.id.listview_operator_stops);
        waitFor("stops filtered by " + filter, () -> stops.getAdapter().getCount() < activity.databaseManager.getStops().getStops().size());
        for (int i = 0; i < stops.getAdapter().getCount(); i++)
        {
            if (((Stop) stops.getAdapter().getItem(i)).getName().equals(name))
                tapRow(stops, i, R.id.imageview_stop_tile);
        }
        waitForScreen(PublicRouteSearchFragment.class);
    }

    protected void softSearch(int toggle, String text) throws Exception
    {
        choose(toggle, "Search places");
        tapRow(findPlaces(text), 0, R.id.button_soft_search_tile);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    /** Picks the middle of the map by a long press there, and saves it. */
    protected void pickOnMap(int toggle) throws Exception
    {
        choose(toggle, "Find on map");
        waitForScreen(TctMapFragment.class);
        longPressMap();
        tap(R.id.button_tct_map_save);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    /** Taps "Get trip options" and returns what comes up: the texts of all the options, or a message. */
    protected String search() throws Exception
    {
        Object before = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        tap(R.id.button_show_public_route);
        waitFor("trip options", () -> screen() instanceof PublicRouteOptionsFragment
                || activity.getSupportFragmentManager().findFragmentByTag("dialog") != before);
        if (!(screen() instanceof PublicRouteOptionsFragment))
            return dialogText();
        return rows(R.id.listview_public_route_options);
    }

    /** The texts of all the rows of a list, shown on the screen or not. */
    protected String rows(int list)
    {
        ListView rows = (ListView) activity.findViewById(list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            text.append(allText(rows.getAdapter().getView(i, null, rows)));
        return text.toString();
    }

    protected void tapRow(ListView list, int position, int id)
    {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }
}
