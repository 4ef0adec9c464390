/*
 * Exercises DatabaseManager on Robolectric's SQLite by storing data objects that Gson parses from
 * lenient JSON, then reading them back through its getters. Resources are merged by id and state,
 * while stops, favourites, payment stations and operators are written as batches and read back
 * with their nested parts. Failing batches are checked to throw SQLiteException and leave the rows
 * already stored in place. The last test drops the database file itself.
 */
package com.telsario.tct.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.telsario.tct.dataObjects.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Data objects are built from (lenient) JSON as Retrofit's Gson builds them from the servers' answers. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest
{
    /**
     * Built on the Robolectric application context; JUnit creates a new test instance for each
     * test, so each test gets a new manager.
     */
    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    @Test
    public void resourcesAreUpdatedAndDeletedByIdAndFoundByGroup() throws Exception
    {
        // First batch: two CountryList rows and one OperatorMode row, all in state 'updated', so
        // all three are stored; the country text is itself JSON, and the name asserted below comes
        // from it.
        db.insertResources(json("{resources:[{resourceId:'za',text:\"{code:'ZA',name:'South Africa'}\",groupCategory:'CountryList',state:'updated'},"
                + "{resourceId:'bw',text:'{}',groupCategory:'CountryList',state:'updated'},{resourceId:'bus',text:'Bus',groupCategory:'OperatorMode',state:'updated'}]}", Resources.class));
        // Traced: 'bus' is updated in place to 'Bus service', 'bw' is removed because its state is
        // 'deleted', and 'na' in state 'unchanged' is not inserted, leaving one CountryList row,
        // 'za'.
        db.insertResources(json("{resources:[{resourceId:'bus',text:'Bus service',groupCategory:'OperatorMode',state:'updated'},"
                + "{resourceId:'bw',state:'deleted'},{resourceId:'na',text:'{}',groupCategory:'CountryList',state:'unchanged'}]}", Resources.class));

        assertEquals("Bus service", db.getResourceFromId("bus").getText());
        // The mode is matched on the resource's text, and the resource with id 'bus' comes back.
        assertEquals("bus", db.getOperatorImageFromMode("Bus service").getResourceId());
        // Text lookups are scoped by group: 'Bus service' exists only under OperatorMode, so a
        // CountryList lookup finds nothing.
        assertNull(db.getResourceFromText("CountryList", "Bus service"));
        assertFalse(db.hasResource("bw"));
        assertFalse(db.hasResource("na"));
        assertEquals(1, db.getResourcesFromGroupCategory("CountryList").size());
        assertEquals("South Africa", db.getCountryFromCode("za").getName());

        // All or nothing: a resource without a state fails the batch, and the row before it stays out.
        try
        {
            // Only an SQLiteException counts as the expected failure; any other exception ends the
            // test as an error.
            db.insertResources(json("{resources:[{resourceId:'new',state:'updated'},{resourceId:'x'}]}", Resources.class));
            fail("a resource without a state was accepted");
        }
        catch (SQLiteException expected)
        {
        }
        assertFalse(db.hasResource("new"));
    }

    @Test
    public void stopsKeepTheirOwnStopPointsAndAreReplacedWhole() throws Exception
    {
        // Template for one stop point: %s is the name and %<s reuses the same argument, so
        // 'Platform 2' gives the address 'Platform 2 address'.
        String point = "{name:'%s',address:'%<s address',point:{latitude:-33.9,longitude:18.4}}";
        // This batch is replaced whole by the next call, so neither the stop 'Old' nor its point
        // 'Gone' may be read back.
        db.addStops(json("{stops:[{name:'Old',stopPoints:[" + String.format(point, "Gone") + "]}]}", Stops.class));
        db.addStops(json("{stops:[{name:'Civic Centre',stopPoints:[" + String.format(point, "Platform 1") + "," + String.format(point, "Platform 2")
                + "]},{name:'Gardens',stopPoints:[" + String.format(point, "Kloof St") + "]}]}", Stops.class));

        // Stops come back in insertion order, each with only the points written under it: two for
        // the first stop, one for the second.
        List<Stop> read = db.getStops().getStops();
        assertEquals(2, read.size());
        assertEquals("Civic Centre", read.get(0).getName());
        assertEquals(2, read.get(0).getStopPoints().size());
        StopPoint platform = read.get(0).getStopPoints().get(1);
        assertEquals("Platform 2", platform.getName());
        assertEquals("Platform 2 address", platform.getAddress());
        // Coordinates are read back as floats, hence the 1e-4 tolerance on -33.9.
        assertEquals(-33.9f, platform.getPoint().getLatitude(), 1e-4);
        assertEquals(1, read.get(1).getStopPoints().size());
        assertEquals("Kloof St", read.get(1).getStopPoints().get(0).getName());
        assertTrue(db.getStopPoints(3).isEmpty());
    }

    @Test
    public void favouritesRoundTripAndAreDeletedById() throws Exception
    {
        // The first favourite carries every field; the second has only empty start and end points,
        // so its missing arrays must come back as empty arrays, not null.
        db.addFavourites(json("{favourites:[{favouriteId:'1',isPublic:true,startText:'Home',startPoint:{latitude:-33.9,longitude:18.4},"
                + "endPoint:{latitude:-34.1,longitude:18.8},excludedModes:['BUS','RAIL'],excludedOperators:['Golden Arrow']},"
                + "{favouriteId:'2',isPublic:false,startPoint:{},endPoint:{}}]}", Favourites.class));

        List<Favourite> read = db.getFavourites().getFavourites();
        assertEquals(2, read.size());
        Favourite home = read.get(0);
        assertEquals("1", home.getFavouriteId());
        assertEquals("Home", home.getStartText());
        assertEquals(-33.9f, home.getStartPoint().getLatitude(), 1e-4);
        assertEquals(18.8f, home.getEndPoint().getLongitude(), 1e-4);
        assertArrayEquals(new String[] { "BUS", "RAIL" }, home.getExcludedModes());
        assertArrayEquals(new String[] { "Golden Arrow" }, home.getExcludedOperators());
        assertTrue(home.isPublic());
        assertFalse(read.get(1).isPublic());
        assertEquals(0, read.get(1).getExcludedModes().length);
        assertEquals(0, read.get(1).getExcludedOperators().length);

        // Deletion goes by favouriteId, so '1' is removed and '2' stays.
        db.deleteFavourite(home);
        read = db.getFavourites().getFavourites();
        assertEquals(1, read.size());
        assertEquals("2", read.get(0).getFavouriteId());

        // A favourite without its start point fails the batch, and the stored ones stay.
        try
        {
            db.addFavourites(json("{favourites:[{favouriteId:'3',endPoint:{}}]}", Favourites.class));
            fail("a favourite without a start point was reported saved");
        }
        catch (SQLiteException expected)
        {
        }
        assertEquals(1, db.getFavourites().getFavourites().size());
    }

    @Test
    public void paymentStationsKeepTheirFlagsAndOperatorsTheirModes() throws Exception
    {
        // The flags of the two stations are exact opposites, so a swapped column or a default
        // value shows up in the string comparison.
        db.addPaymentStations(json("{paymentStations:[{name:'Civic',point:{latitude:-33.9,longitude:18.4},mover:true,cardSales:false,loading:true},"
                + "{name:'Gardens',point:{},mover:false,cardSales:true,loading:false}]}", PaymentStations.class));
        List<PaymentStation> read = db.getPaymentStations().getPaymentStations();
        assertEquals("Civic", read.get(0).getName());
        assertEquals(18.4f, read.get(0).getPoint().getLongitude(), 1e-4);
        assertEquals("[true, false, true]", flags(read.get(0)));
        assertEquals("[false, true, false]", flags(read.get(1)));

        // An operator's modes array comes back as a list in the order it was stored.
        db.addOperators(json("{operators:[{displayName:'MyCiTi',modes:['BUS','RAIL']}]}", Operators.class));
        Operator operator = db.getOperators().getOperators().get(0);
        assertEquals("MyCiTi", operator.getDisplayName());
        assertEquals(Arrays.asList("BUS", "RAIL"), operator.getModes());
    }

    @Test
    public void droppedDatabaseIsDeleted()
    {
        // The file tct_resources.db must be gone from the app's database directory afterwards.
        db.dropDatabase();
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("tct_resources.db").exists());
    }

    /**
     * Parses with a default Gson, whose fromJson on a String accepts the unquoted keys and
     * single-quoted strings used above.
     */
    private static <T> T json(String json, Class<T> type)
    {
        return new Gson().fromJson(json, type);
    }

    /**
     * Renders the flags in the fixed order mover, cardSales, loading, for example "[true, false,
     * true]".
     */
    private static String flags(PaymentStation station)
    {
        return Arrays.asList(station.isMover(), station.isCardSales(), station.isLoading()).toString();
    }
}
