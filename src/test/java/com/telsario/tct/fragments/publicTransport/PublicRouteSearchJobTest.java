/*
 * Exercises the public route search end to end through the steps shared in RouteSearchSteps. Start
 * and destination are picked by map, place search or stop list; then the test searches and reads
 * either the option rows or the message that comes back. The first test follows a trip into its
 * stages, the next option, favourites and the map. The second checks the time type and time the
 * search sends for each offset and picked time. The third checks that left-out operators and modes
 * reach the search options and stay set on a new trip's screen. assertSent searches, reads the
 * fragment's options field and returns by Edit trip, so each call leaves the search screen ready
 * for the next setting.
 */
package com.telsario.tct.fragments.publicTransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.telsario.tct.R;
import com.telsario.tct.fragments.DateTimePickerFragment;
import com.telsario.tct.fragments.DepartureTimeOffsetFragment;
import com.telsario.tct.utilities.DateUtility;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import transportapisdk.models.Itinerary;
import transportapisdk.models.Leg;
import transportapisdk.models.TimeType;

/** J10: public route search, from the portal to the options, one option's stages and fares, favourites and the map. */
public class PublicRouteSearchJobTest extends RouteSearchSteps
{
    @Test
    public void tripFromMapPickToPlaceShowsOptionsStagesAndRouteMap() throws Exception
    {
        // No device fix is given, so the start is taken from a map pick rather than the current
        // location.
        setUpDevice(false, null);
        openRouteSearch();
        pickOnMap(R.id.button_public_route_location_dropdown_toggle);
        softSearch(R.id.button_public_route_destination_dropdown_toggle, "Main Road, Claremont");
        // A map pick is shown as "Mapped location" and a place-search pick as the place's name.
        assertEquals("Mapped location", text(R.id.edittext_public_route_location));
        assertEquals("Main Road, Claremont", text(R.id.edittext_public_route_destination));

        String options = search();
        // search returns the texts of every option row, shown or not, and the Cape Town -
        // Claremont row must be among them.
        assertTrue(options, options.contains("Cape Town - Claremont\n"));
        ListView optionList = (ListView) activity.findViewById(R.id.listview_public_route_options);
        // Which line comes first depends on the time of day: the stages are those of the option tapped.
        Leg ride = null;
        // Keeps the last leg of the first option that is not a walking leg; the stage screen must
        // show this leg's agency, line and fare.
        for (Leg leg : ((Itinerary) optionList.getAdapter().getItem(0)).getLegs())
            if (!leg.getType().equalsIgnoreCase("Walking"))
                ride = leg;
        tapRow(optionList, 0, R.id.imageview_public_route_option_background);
        // The stages text is the screen's own texts followed by every row of its stage list,
        // rendered even when off screen.
        String stages = allText(waitForScreen(PublicRouteResultFragment.class).getView()) + rows(R.id.listview_public_route_result);
        assertTrue(stages, stages.contains("Start to Destination\n"));
        assertTrue(stages, stages.contains(ride.getLine().getAgency().getName() + " on " + ride.getLine().getName() + "\n"));
        // The fare is expected as "Approx fare: R " followed by the amount exactly as the leg's
        // cost holds it.
        assertTrue(stages, stages.contains("Approx fare: R " + ride.getFare().getCost().getAmount() + "\n"));
        assertTrue(stages, stages.contains("1: Walk to "));
        tapRow((ListView) activity.findViewById(R.id.listview_public_route_result), 0, R.id.public_route_result_item);
        assertTrue(dialogText(), dialogText().startsWith("Walking\nWalk from Start to "));
        // The next button moves to the second option, whose departure and arrival must show as
        // local times joined by " - ".
        tap(R.id.textview_public_route_result_next);
        Itinerary next = (Itinerary) optionList.getAdapter().getItem(1);
        assertEquals(DateUtility.dateToTimeString(DateUtility.isoFormatStringToLocalDate(next.getDepartureTime())) + " - "
                + DateUtility.dateToTimeString(DateUtility.isoFormatStringToLocalDate(next.getArrivalTime())),
                text(R.id.textview_public_route_location_to_destination_leaving_now));

        tap(R.id.imagebutton_public_route_add_to_favourites);
        // The save may finish after the tap returns, so the test waits for the success dialog
        // rather than checking at once.
        waitFor("favourite saved", () -> "Success\nAdded to favourites.\nOK\n".equals(dialogText()));

        tap(R.id.imagebutton_footer_map);
        // The trip's map must draw at least one route line.
        assertFalse(map().getPolylines().isEmpty());
        tap(R.id.imagebutton_footer_list);
        waitForScreen(PublicRouteOptionsFragment.class);

        // A favourite added just before leaving a trip's screen is still saved.
        int favourites = activity.databaseManager.getFavourites().getFavourites().size();
        // The count taken just above, before the trip is opened, lets the wait below see exactly
        // one more favourite.
        tapRow((ListView) activity.findViewById(R.id.listview_public_route_options), 0, R.id.imageview_public_route_option_background);
        waitForScreen(PublicRouteResultFragment.class);
        // The button is clicked directly, without the tap helper, and the list button is tapped
        // straight after, so the screen is left before the save can finish.
        activity.findViewById(R.id.imagebutton_public_route_add_to_favourites).performClick();
        tap(R.id.imagebutton_footer_list);
        waitFor("favourite saved after leaving", () -> activity.databaseManager.getFavourites().getFavourites().size() == favourites + 1);
    }

    /** RouteQuery's offsets and picked times, as the search sends them (UTC) and the time button shows them. */
    @Test
    public void offsetsAndPickedTimesAreSentAsDepartAfterOrArriveBefore() throws Exception
    {
        openRouteSearch();
        // Names typed with no place picked are not searched from.
        type(R.id.edittext_public_route_location, "Cape Town");
        // With only names typed, the search is refused with an error on the start field.
        type(R.id.edittext_public_route_destination, "Wynberg");
        tap(R.id.button_show_public_route);
        assertEquals("No location selected", error(R.id.edittext_public_route_location));
        // pickStop filters the stop list by the first text and taps the stop whose name equals the
        // second.
        pickStop(R.id.button_public_route_location_dropdown_toggle, "Cape", "Cape Town");
        pickStop(R.id.button_public_route_destination_dropdown_toggle, "wyn", "Wynberg");

        // Offset list position 5 reads "Leaving in 30 minutes"; the search must then send
        // DepartAfter at now plus 30 × 60000 ms, to within a minute.
        pickOffset(false, 5);
        assertEquals("Leaving in 30 minutes", text(R.id.button_public_route_next_departure));
        assertSent(TimeType.DepartAfter, System.currentTimeMillis() + 30 * 60000L);
        // In arriving mode, position 7 reads "1 hour" and is sent as ArriveBefore at now plus
        // 3,600,000 ms.
        pickOffset(true, 7);
        assertEquals("Arriving in 1 hour", text(R.id.button_public_route_next_departure));
        assertSent(TimeType.ArriveBefore, System.currentTimeMillis() + 60 * 60000L);

        // The picked time is tomorrow at 08:00 local time; its seconds and milliseconds stay those
        // of now, and the one-minute tolerance in assertSent absorbs them.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 8);
        tomorrow.set(Calendar.MINUTE, 0);
        tap(R.id.button_public_route_date_time_picker);
        waitForScreen(DateTimePickerFragment.class);
        TimePicker time = (TimePicker) activity.findViewById(R.id.timepicker_public_route_search);
        // The pickers are set as a user would set them; updateDate takes the month zero-based,
        // just as Calendar.MONTH holds it.
        time.setHour(8);
        time.setMinute(0);
        ((DatePicker) activity.findViewById(R.id.date_picker_public_route_search)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        tap(R.id.button_public_route_time_picker_confirm);
        // Opened again, the picker starts from the stored date and keeps it.
        tap(R.id.button_public_route_date_time_picker);
        tap(R.id.button_public_route_time_picker_confirm);
        // The expected button text uses HH:mm dd/MM/yyyy in the default time zone, so it reads
        // "Leaving at 08:00 " followed by tomorrow's day, month and year.
        String leaving = new SimpleDateFormat("HH:mm dd/MM/yyyy").format(tomorrow.getTime());
        assertEquals("Leaving at " + leaving, text(R.id.button_public_route_next_departure));
        assertSent(TimeType.DepartAfter, tomorrow.getTimeInMillis());
        // Trains leave every 20 minutes: the first trip leaves within 20 minutes after the time.
        long departs = DateUtility.isoFormatStringToUtcDate(trips().get(0).getDepartureTime()).getTime();
        // The first departure may fall from 60000 ms before 08:00 up to 21 minutes after it, which
        // leaves a minute of slack at each end.
        assertTrue(departs >= tomorrow.getTimeInMillis() - 60000 && departs < tomorrow.getTimeInMillis() + 21 * 60000);

        // The picker is reopened, switched to arriving and only its hour moved to 9, so the stored
        // date and minute are kept and the expected time is tomorrow at 09:00.
        tap(R.id.button_public_route_date_time_picker);
        tap(R.id.time_date_arriving_button);
        ((TimePicker) activity.findViewById(R.id.timepicker_public_route_search)).setHour(9);
        tap(R.id.button_public_route_time_picker_confirm);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals("Arriving at " + new SimpleDateFormat("HH:mm dd/MM/yyyy").format(tomorrow.getTime()), text(R.id.button_public_route_next_departure));
        assertSent(TimeType.ArriveBefore, tomorrow.getTimeInMillis());
        long arrives = DateUtility.isoFormatStringToUtcDate(trips().get(trips().size() - 1).getArrivalTime()).getTime();
        // The last itinerary's arrival must fall between 20 minutes before the picked time and one
        // minute after it.
        assertTrue(arrives <= tomorrow.getTimeInMillis() + 60000 && arrives > tomorrow.getTimeInMillis() - 20 * 60000);
    }

    /**
     * Operators and modes left out are sent as agency ids and modes, and stay left out (and shown so) on a new
     * trip's screen; leaving every operator out, or a place no line reaches, gives a message.
     */
    @Test
    public void exclusionsAreSentAndShownOnTheNextScreen() throws Exception
    {
        openRouteSearch();
        pickStop(R.id.button_public_route_location_dropdown_toggle, "Cape", "Cape Town");
        softSearch(R.id.button_public_route_destination_dropdown_toggle, "Main Road, Claremont");
        tap(R.id.operator_select_button);
        // Unchecks the operator in the second row of the operator list before searching.
        tapRow((ListView) activity.findViewById(R.id.listview_operators), 1, R.id.checkbox_operator_listitem);
        PublicRouteSearchFragment search = (PublicRouteSearchFragment) screen();
        String options = search();
        // The unchecked operator is sent as its agency id in omitAgencies. The options then hold
        // bus terminus rows but not the Cape Town - Claremont row.
        assertEquals(Arrays.asList("xp_eNbqkYEaZP2YZkHwQqg"), search.options.omitAgencies);
        assertTrue(options, options.contains("Cape Town Bus Terminus - Claremont Bus Terminus\n"));
        assertFalse(options, options.contains("Cape Town - Claremont\n"));

        tap(R.id.button_public_route_options_new_trip);
        search = waitForScreen(PublicRouteSearchFragment.class);
        // New trip clears both place fields but, as the next assert shows, keeps the operator
        // choice.
        assertEquals("", text(R.id.edittext_public_route_location) + text(R.id.edittext_public_route_destination));
        ListView operators = (ListView) activity.findViewById(R.id.listview_operators);
        assertFalse(((CheckBox) operators.getAdapter().getView(1, null, operators).findViewById(R.id.checkbox_operator_listitem)).isChecked());
        // Rechecks that operator and toggles the bus mode off, so now only Bus is left out and no
        // agency is.
        tapRow(operators, 1, R.id.checkbox_operator_listitem);
        tap(R.id.bus_mode_button);
        pickStop(R.id.button_public_route_location_dropdown_toggle, "Cape", "Cape Town");
        softSearch(R.id.button_public_route_destination_dropdown_toggle, "Main Road, Claremont");
        options = search();
        assertEquals(Arrays.asList("Bus"), search.options.omitModes);
        assertEquals(Arrays.asList(), search.options.omitAgencies);
        assertTrue(options, options.contains("Cape Town - Claremont\n"));
        assertFalse(options, options.contains("Bus Terminus"));

        tap(R.id.button_public_route_options_edit_trip);
        waitForScreen(PublicRouteSearchFragment.class);
        softSearch(R.id.button_public_route_destination_dropdown_toggle, "N1 Freeway");
        // search returns the dialog text when no options screen comes up; here it is the info
        // message.
        assertEquals("Info\nNo trips were found for this search.\nOK\n", search());
        operators = (ListView) activity.findViewById(R.id.listview_operators);
        // Tapping the first three operator rows unchecks each of them, including the one rechecked
        // above, so no operator is left and the search is refused.
        for (int i = 0; i < 3; i++)
            tapRow(operators, i, R.id.checkbox_operator_listitem);
        assertEquals("Error\nPlease include at least one mode and one operator.\nOK\n", search());
    }

    private void pickOffset(boolean arriving, int position) throws Exception
    {
        // Opens the offset list from the time button and switches to arriving when asked. It then
        // picks a row by position through performItemClick, passing no view and the position as
        // the id, and waits for the search screen to return.
        tap(R.id.button_public_route_next_departure);
        waitForScreen(DepartureTimeOffsetFragment.class);
        if (arriving)
            tap(R.id.time_offset_arriving_button);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, position, position);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    /** Searches, checks the time sent (to the minute) and comes back by "Edit trip". */
    private void assertSent(TimeType type, long time) throws Exception
    {
        PublicRouteSearchFragment search = (PublicRouteSearchFragment) screen();
        search();
        assertEquals(type, search.options.timeType);
        // The ISO time the fragment sent is parsed as UTC and must be less than 60000 ms from the
        // expected time; a sent time 30 s off would pass.
        long sent = DateUtility.isoFormatStringToUtcDate(search.options.time).getTime();
        assertTrue(search.options.time, Math.abs(sent - time) < 60000);
        // Edit trip returns to the search screen with its fields kept, ready for the next setting.
        tap(R.id.button_public_route_options_edit_trip);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    @SuppressWarnings("unchecked")
    private List<Itinerary> trips()
    {
        // Reads the itineraries the last search stored in the activity's dataObjects map under
        // "PublicRoutesResultsList"; the cast is unchecked, hence the suppression above.
        return (List<Itinerary>) activity.dataObjects.get("PublicRoutesResultsList");
    }
}
