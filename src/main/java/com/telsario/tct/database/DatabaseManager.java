/*
 * Stores the app's downloaded content in a local SQLite database and converts between table rows
 * and the app's data objects. The constructor opens one writable handle that all later reads and
 * writes share, and onCreate builds the tables on that first open. Most bulk writers delete their
 * table's rows and then reinsert every item inside one transaction, so an exception from any item
 * rolls back the delete as well. Resources are handled differently: each one is applied as an
 * "updated" or "deleted" change. Lists are stored as semicolon-joined text and booleans as
 * "1"/"0", and the readers turn them back into objects. Stops and their stop points are linked by
 * an integer stopId that is assigned while saving.
 */
package com.telsario.tct.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.telsario.tct.dataObjects.AboutTct;
import com.telsario.tct.dataObjects.Country;
import com.telsario.tct.dataObjects.Favourite;
import com.telsario.tct.dataObjects.Favourites;
import com.telsario.tct.dataObjects.Operator;
import com.telsario.tct.dataObjects.Operators;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.dataObjects.PaymentStations;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.dataObjects.Resources;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.dataObjects.StopPoint;
import com.telsario.tct.dataObjects.Stops;
import com.telsario.tct.dataObjects.WayFinder;
import com.telsario.tct.dataObjects.WayFinders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An SQLiteOpenHelper, so onCreate runs only when the database file does not yet exist, and
 * onUpgrade runs when DATABASE_VERSION is higher than the version stored in the file.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tct_resources.db";
    /**
     * Raising this number makes the next open call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME_RESOURCES = "tctResources";
    private static final String TABLE_NAME_WAYFINDER = "tctWayfinderResources";
    private static final String TABLE_NAME_TCT_ABOUT = "tctAbout";
    private static final String TABLE_NAME_FAVOURITE = "wimtFavourite";
    private static final String TABLE_NAME_OPERATOR = "wimtOperator";
    private static final String TABLE_NAME_PAYMENTSTATION = "wimtPaymentStation";
    private static final String TABLE_NAME_STOPPOINT = "wimtStopPoint";
    private static final String TABLE_NAME_STOP = "wimtStop";
    /**
     * Each array is passed as the projection to its table's queries, so the readers' cursor
     * indexes (getString(0), getFloat(3) and so on) follow the order of the array. Reordering or
     * inserting names here shifts every index read in the matching get method.
     */
    private static final String[] FIELD_NAMES_RESOURCES = { "resourceId", "textValue", "imageString", "groupCategory", "state" };
    private static final String[] FIELD_NAMES_WAYFINDER = { "name", "details", "imageString", "colour", "sequencePosition" };
    private static final String[] FIELD_NAMES_TCT_ABOUT = { "developer", "webAddress", "emailAddress", "privacyPolicy", "shareLink", "shareText" };
    private static final String[] FIELD_NAMES_FAVOURITE = { "favouriteId", "startText", "endText", "startPointLatitude", "startPointLongitude", "endPointLatitude", "endPointLongitude", "excludedModes", "excludedOperators", "isPublic" };
    private static final String[] FIELD_NAMES_OPERATOR = { "name", "displayName", "modes", "category", "twitterHandle", "facebookPage", "websiteAddress", "routeMapUrl", "contactEmail", "contactNumber" };
    private static final String[] FIELD_NAMES_PAYMENTSTATION = { "name", "businessHours", "address", "contactNumber", "latitude", "longitude", "loadCondition", "saleCondition", "moverCondition", "paymentStationType", "mover", "cardSales", "loading" };
    private static final String[] FIELD_NAMES_STOPPOINT = { "stopId", "name", "address", "latitude", "longitude" };
    private static final String[] FIELD_NAMES_STOP = { "operator", "name", "mode", "stopId" };
    /**
     * Assigned in the constructor and used by every add, get and delete method, so writes from
     * single-item methods such as addFavourite join any transaction already open on it.
     */
    private SQLiteDatabase db;
    /**
     * Used by dropDatabase to delete the database file by name.
     */
    public Context context;

    public DatabaseManager(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        // This call is what creates or upgrades the file. It invokes onCreate or onUpgrade before
        // returning, so those callbacks run while db is still unassigned.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Uses the handle passed in rather than db, because during the constructor's
        // getWritableDatabase call db has not been assigned yet.
        createDatabase(sqLiteDatabase);
    }

    /**
     * Creates the three tct tables from inline statements and the five wimt tables through their
     * own helpers, all on the handle supplied by the framework.
     */
    private void createDatabase(SQLiteDatabase sqLiteDatabase) {


        try {
            // resourceId is the primary key, so two rows with the same id cannot coexist.
            // insertResources therefore removes an existing id before inserting it again.
            String resourceString = "create table " + TABLE_NAME_RESOURCES + " (" +
                    FIELD_NAMES_RESOURCES[0] + " GUID primary key, " +
                    FIELD_NAMES_RESOURCES[1] + " text null, " +
                    FIELD_NAMES_RESOURCES[2] + " text null," +
                    FIELD_NAMES_RESOURCES[3] + " text null," +
                    FIELD_NAMES_RESOURCES[4] + " text null); ";
            // sequencePosition is declared as text. getAllWayfinders casts it to integer so that
            // rows sort in numeric order.
            String wayfinderString = "create table " + TABLE_NAME_WAYFINDER + " (" +
                    FIELD_NAMES_WAYFINDER[0] + " text null, " +
                    FIELD_NAMES_WAYFINDER[1] + " text null, " +
                    FIELD_NAMES_WAYFINDER[2] + " text null," +
                    FIELD_NAMES_WAYFINDER[3] + " text null," +
                    FIELD_NAMES_WAYFINDER[4] + " text null); ";
            String tctAboutString = "create table " + TABLE_NAME_TCT_ABOUT + " (" +
                    FIELD_NAMES_TCT_ABOUT[0] + " text null, " +
                    FIELD_NAMES_TCT_ABOUT[1] + " text null, " +
                    FIELD_NAMES_TCT_ABOUT[2] + " text null," +
                    FIELD_NAMES_TCT_ABOUT[3] + " text null," +
                    FIELD_NAMES_TCT_ABOUT[4] + " text null," +
                    FIELD_NAMES_TCT_ABOUT[5] + " text null); ";
            sqLiteDatabase.execSQL(resourceString);
            sqLiteDatabase.execSQL(wayfinderString);
            sqLiteDatabase.execSQL(tctAboutString);
            createFavouriteTable(sqLiteDatabase);
            createOperatorTable(sqLiteDatabase);
            createPaymentStationTable(sqLiteDatabase);
            // wimtStop is created before wimtStopPoint, whose foreign key refers to
            // wimtStop(stopId).
            createStopsTable(sqLiteDatabase);
            createStopPointsTable(sqLiteDatabase);
        } catch(Exception ex) {

        }
    }

    /**
     * Coordinates use float columns. The excluded-mode and excluded-operator lists use text
     * columns that hold semicolon-joined values.
     */
    public void createFavouriteTable(SQLiteDatabase sqLiteDatabase) throws Exception {
        String favouriteString = "create table " + TABLE_NAME_FAVOURITE + " (" +
                FIELD_NAMES_FAVOURITE[0] + " text null, " +
                FIELD_NAMES_FAVOURITE[1] + " text null, " +
                FIELD_NAMES_FAVOURITE[2] + " text null," +
                FIELD_NAMES_FAVOURITE[3] + " float null," +
                FIELD_NAMES_FAVOURITE[4] + " float null," +
                FIELD_NAMES_FAVOURITE[5] + " float null," +
                FIELD_NAMES_FAVOURITE[6] + " float null," +
                FIELD_NAMES_FAVOURITE[7] + " text null," +
                FIELD_NAMES_FAVOURITE[8] + " text null," +
                FIELD_NAMES_FAVOURITE[9] + " text null); ";
        sqLiteDatabase.execSQL(favouriteString);
    }

    /**
     * Replaces every stored favourite with the given set. An empty set leaves the table empty. The
     * delete runs inside the transaction, so it is undone if any addFavourite call throws.
     */
    public void addFavourites(Favourites favourites) throws Exception {

        db.beginTransaction();
        db.delete(TABLE_NAME_FAVOURITE, null, null);

        try {
            for (Favourite favourite : favourites.getFavourites()) {
                addFavourite(favourite);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Callers receive only this SQLiteException with a fixed message; the original
            // exception is not attached.
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Joins each string list with ";" between items. For example, modes ["bus", "rail"] become
     * "bus;rail", a single item has no separator, and an empty list becomes "". Called on its own,
     * the insert is written straight away; called from addFavourites, it joins that transaction.
     */
    public void addFavourite(Favourite favourite) {
        try {

            String modesString = "";
            int count = 0;
            for (String mode : favourite.getExcludedModes()) {
                if (count > 0) {
                    modesString += ";";
                }
                modesString += mode;
                count++;
            }

            String operatorsString = "";
            count = 0;
            for (String str : favourite.getExcludedOperators()) {
                if (count > 0) {
                    operatorsString += ";";
                }
                operatorsString += str;
                count++;
            }

            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_FAVOURITE[0], favourite.getFavouriteId());
            values.put(FIELD_NAMES_FAVOURITE[1], favourite.getStartText());
            values.put(FIELD_NAMES_FAVOURITE[2], favourite.getEndText());
            values.put(FIELD_NAMES_FAVOURITE[3], favourite.getStartPoint().getLatitude());
            values.put(FIELD_NAMES_FAVOURITE[4], favourite.getStartPoint().getLongitude());
            values.put(FIELD_NAMES_FAVOURITE[5], favourite.getEndPoint().getLatitude());
            values.put(FIELD_NAMES_FAVOURITE[6], favourite.getEndPoint().getLongitude());
            values.put(FIELD_NAMES_FAVOURITE[7], modesString);
            values.put(FIELD_NAMES_FAVOURITE[8], operatorsString);
            // Stored as text "1" or "0". getFavourites treats only "1" as true.
            values.put(FIELD_NAMES_FAVOURITE[9], favourite.isPublic() ? "1" : "0");

            // The table has no key, so inserting a favourite whose id is already stored adds a
            // second row instead of replacing the first.
            db.insert(TABLE_NAME_FAVOURITE, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    public void deleteFavourite(Favourite favourite) {
        // Removes every row whose favouriteId equals the given favourite's id, so any duplicates
        // are removed together.
        db.delete(TABLE_NAME_FAVOURITE, FIELD_NAMES_FAVOURITE[0] + " = ?", new String[]{ String.valueOf(favourite.getFavouriteId()) });
    }

    /**
     * Reads every favourite row without an ORDER BY clause and rebuilds the Point objects and list
     * arrays. The result is a new Favourites wrapping the list, which is empty when the table has
     * no rows.
     */
    public Favourites getFavourites() {
        List<Favourite> items = new ArrayList<Favourite>();

        Cursor cursor = db.query(TABLE_NAME_FAVOURITE, FIELD_NAMES_FAVOURITE, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String excludedModesString = cursor.getString(7);
                String excludedOperatorsString = cursor.getString(8);
                String[] excludedModes = null;
                String[] excludedOperators = null;

                // A NULL or empty column leaves the array null, which the getters read as empty.
                if (excludedModesString != null && !excludedModesString.isEmpty()) {
                    // split undoes the join in addFavourite: "bus;rail" gives ["bus", "rail"].
                    // Java's split drops trailing empty strings, so "bus;" gives ["bus"].
                    excludedModes = cursor.getString(7).split(";");

                }

                if (excludedOperatorsString != null && !excludedOperatorsString.isEmpty()) {
                    excludedOperators = cursor.getString(8).split(";");
                }

                Point startPoint = new Point(cursor.getFloat(3), cursor.getFloat(4));
                Point endPoint = new Point(cursor.getFloat(5), cursor.getFloat(6));
                // Any stored value other than "1", compared ignoring case, reads as false.
                boolean isPublic = cursor.getString(9).equalsIgnoreCase("1");

                Favourite favourite = new Favourite();
                favourite.setFavouriteId(cursor.getString(0));
                favourite.setStartText(cursor.getString(1));
                favourite.setEndText(cursor.getString(2));
                favourite.setStartPoint(startPoint);
                favourite.setEndPoint(endPoint);
                favourite.setExcludedModes(excludedModes);
                favourite.setExcludedOperators(excludedOperators);
                favourite.setPublic(isPublic);

                items.add(favourite);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Favourites favourites = new Favourites();
        favourites.setFavourites(items);

        return favourites;
    }

    public void createOperatorTable(SQLiteDatabase sqLiteDatabase) throws Exception {
        String operatorString = "create table " + TABLE_NAME_OPERATOR + " (" +
                FIELD_NAMES_OPERATOR[0] + " text null, " +
                FIELD_NAMES_OPERATOR[1] + " text null, " +
                FIELD_NAMES_OPERATOR[2] + " text null," +
                FIELD_NAMES_OPERATOR[3] + " text null," +
                FIELD_NAMES_OPERATOR[4] + " text null," +
                FIELD_NAMES_OPERATOR[5] + " text null," +
                FIELD_NAMES_OPERATOR[6] + " text null," +
                FIELD_NAMES_OPERATOR[7] + " text null," +
                FIELD_NAMES_OPERATOR[8] + " text null," +
                FIELD_NAMES_OPERATOR[9] + " text null); ";
        sqLiteDatabase.execSQL(operatorString);
    }

    /**
     * Same replace-all pattern as addFavourites: clear the table, insert each operator, and commit
     * only if no item throws.
     */
    public void addOperators(Operators operators) throws Exception {

        db.beginTransaction();
        db.delete(TABLE_NAME_OPERATOR, null, null);

        try {
            for (Operator operator : operators.getOperators()) {
                addOperator(operator);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The modes list is stored as one semicolon-joined string in the modes column. For example,
     * ["bus", "ferry"] is stored as "bus;ferry".
     */
    public void addOperator(Operator operator) {
        try {

            ArrayList<String> modes = operator.getModes();
            String modesString = "";

            int count = 0;
            for (String mode : modes) {
                if (count > 0) {
                    modesString += ";";
                }
                modesString += mode;
                count++;
            }

            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_OPERATOR[0], operator.getName());
            values.put(FIELD_NAMES_OPERATOR[1], operator.getDisplayName());
            values.put(FIELD_NAMES_OPERATOR[2], modesString);
            values.put(FIELD_NAMES_OPERATOR[3], operator.getCategory());
            values.put(FIELD_NAMES_OPERATOR[4], operator.getTwitterHandle());
            values.put(FIELD_NAMES_OPERATOR[5], operator.getFacebookPage());
            values.put(FIELD_NAMES_OPERATOR[6], operator.getWebsiteAddress());
            values.put(FIELD_NAMES_OPERATOR[7], operator.getRouteMapUrl());
            values.put(FIELD_NAMES_OPERATOR[8], operator.getContactEmail());
            values.put(FIELD_NAMES_OPERATOR[9], operator.getContactNumber());

            db.insert(TABLE_NAME_OPERATOR, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * Reads every operator row and splits the modes column back into a list. The ten text columns
     * map one-to-one onto the setters.
     */
    public Operators getOperators() {
        List<Operator> items = new ArrayList<Operator>();

        Cursor cursor = db.query(TABLE_NAME_OPERATOR, FIELD_NAMES_OPERATOR, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String modesString = cursor.getString(2);
                ArrayList<String> modes = null;

                // A NULL column leaves modes null, while an empty string gives an empty list.
                // Unlike getFavourites, an empty value does not become null here.
                if(modesString != null) {
                    String[] strings = modesString.isEmpty() ? new String[0] : cursor.getString(2).split(";");
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // to match the setter's type and to allow later additions.
                    modes = new ArrayList<String>(Arrays.asList(strings));
                }

                Operator operator = new Operator();
                operator.setName(cursor.getString(0));
                operator.setDisplayName(cursor.getString(1));
                operator.setModes(modes);
                operator.setCategory(cursor.getString(3));
                operator.setTwitterHandle(cursor.getString(4));
                operator.setFacebookPage(cursor.getString(5));
                operator.setWebsiteAddress(cursor.getString(6));
                operator.setRouteMapUrl(cursor.getString(7));
                operator.setContactEmail(cursor.getString(8));
                operator.setContactNumber(cursor.getString(9));

                items.add(operator);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Operators operators = new Operators();
        operators.setOperators(items);

        return operators;
    }

    public void createPaymentStationTable(SQLiteDatabase sqLiteDatabase) throws Exception {
        String paymentStationString = "create table " + TABLE_NAME_PAYMENTSTATION + " (" +
                FIELD_NAMES_PAYMENTSTATION[0] + " text null, " +
                FIELD_NAMES_PAYMENTSTATION[1] + " text null, " +
                FIELD_NAMES_PAYMENTSTATION[2] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[3] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[4] + " float null," +
                FIELD_NAMES_PAYMENTSTATION[5] + " float null," +
                FIELD_NAMES_PAYMENTSTATION[6] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[7] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[8] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[9] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[10] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[11] + " text null," +
                FIELD_NAMES_PAYMENTSTATION[12] + " text null); ";
        sqLiteDatabase.execSQL(paymentStationString);
    }

    /**
     * Replace-all for payment stations, inside a single transaction, following the same pattern as
     * addOperators.
     */
    public void addPaymentStations(PaymentStations paymentStations) throws Exception {

        db.beginTransaction();
        db.delete(TABLE_NAME_PAYMENTSTATION, null, null);

        try {
            for (PaymentStation paymentStation : paymentStations.getPaymentStations()) {
                addPaymentStation(paymentStation);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The point is split into separate latitude and longitude float columns, and the three flags
     * are stored as "1"/"0" text.
     */
    public void addPaymentStation(PaymentStation paymentStation) {
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_PAYMENTSTATION[0], paymentStation.getName());
            values.put(FIELD_NAMES_PAYMENTSTATION[1], paymentStation.getBusinessHours());
            values.put(FIELD_NAMES_PAYMENTSTATION[2], paymentStation.getAddress());
            values.put(FIELD_NAMES_PAYMENTSTATION[3], paymentStation.getContactNumber());
            values.put(FIELD_NAMES_PAYMENTSTATION[4], paymentStation.getPoint().getLatitude());
            values.put(FIELD_NAMES_PAYMENTSTATION[5], paymentStation.getPoint().getLongitude());
            values.put(FIELD_NAMES_PAYMENTSTATION[6], paymentStation.getLoadCondition());
            values.put(FIELD_NAMES_PAYMENTSTATION[7], paymentStation.getSaleCondition());
            values.put(FIELD_NAMES_PAYMENTSTATION[8], paymentStation.getMoverCondition());
            values.put(FIELD_NAMES_PAYMENTSTATION[9], paymentStation.getPaymentStationType());
            values.put(FIELD_NAMES_PAYMENTSTATION[10], paymentStation.isMover() ? "1" : "0");
            values.put(FIELD_NAMES_PAYMENTSTATION[11], paymentStation.isCardSales() ? "1" : "0");
            values.put(FIELD_NAMES_PAYMENTSTATION[12], paymentStation.isLoading() ? "1" : "0");

            db.insert(TABLE_NAME_PAYMENTSTATION, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * Rebuilds each PaymentStation from columns 0 to 12. Columns 4 and 5 are joined back into a
     * Point, and columns 10 to 12 are compared to "1" to restore the flags.
     */
    public PaymentStations getPaymentStations() {
        List<PaymentStation> items = new ArrayList<PaymentStation>();

        Cursor cursor = db.query(TABLE_NAME_PAYMENTSTATION, FIELD_NAMES_PAYMENTSTATION, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                Point point = new Point(cursor.getFloat(4), cursor.getFloat(5));
                boolean mover = cursor.getString(10).equalsIgnoreCase("1");
                boolean cardSales = cursor.getString(11).equalsIgnoreCase("1");
                boolean loading = cursor.getString(12).equalsIgnoreCase("1");

                PaymentStation paymentStation = new PaymentStation();
                paymentStation.setName(cursor.getString(0));
                paymentStation.setBusinessHours(cursor.getString(1));
                paymentStation.setAddress(cursor.getString(2));
                paymentStation.setContactNumber(cursor.getString(3));
                paymentStation.setPoint(point);
                paymentStation.setLoadCondition(cursor.getString(6));
                paymentStation.setSaleCondition(cursor.getString(7));
                paymentStation.setMoverCondition(cursor.getString(8));
                paymentStation.setPaymentStationType(cursor.getString(9));
                paymentStation.setMover(mover);
                paymentStation.setCardSales(cardSales);
                paymentStation.setLoading(loading);

                items.add(paymentStation);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        PaymentStations paymentStations = new PaymentStations();
        paymentStations.setPaymentStations(items);

        return paymentStations;
    }

    /**
     * stopId is not unique here: every point of a stop carries its stop's id, so one stop can have
     * many rows.
     */
    private void createStopPointsTable(SQLiteDatabase sqLiteDatabase) throws Exception {
        String stopPointString = "create table " + TABLE_NAME_STOPPOINT + " (" +
                FIELD_NAMES_STOPPOINT[0] + " integer null, " +
                FIELD_NAMES_STOPPOINT[1] + " text null, " +
                FIELD_NAMES_STOPPOINT[2] + " text null," +
                FIELD_NAMES_STOPPOINT[3] + " float null," +
                FIELD_NAMES_STOPPOINT[4] + " float null, " +
                "foreign key(stopId) references wimtStop(stopId) );";
        sqLiteDatabase.execSQL(stopPointString);
    }

    /**
     * Tags every point in the list with the same stopId. The caller's transaction covers these
     * inserts.
     */
    private void addStopPoints(List<StopPoint> stopPoints, int stopId) throws Exception {
        for ( StopPoint stopPoint : stopPoints ) {

            addStopPoint(stopPoint, stopId);
        }
    }

    private void addStopPoint(StopPoint stopPoint, int stopId) {
        try {

            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_STOPPOINT[0], stopId);
            values.put(FIELD_NAMES_STOPPOINT[1], stopPoint.getName());
            values.put(FIELD_NAMES_STOPPOINT[2], stopPoint.getAddress());
            values.put(FIELD_NAMES_STOPPOINT[3], stopPoint.getPoint().getLatitude());
            values.put(FIELD_NAMES_STOPPOINT[4], stopPoint.getPoint().getLongitude());

            db.insert(TABLE_NAME_STOPPOINT, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * Returns the points whose stopId matches, or an empty list when none match. The id is passed
     * as a string argument and matched against the integer column. The StopPoint objects returned
     * do not carry the stopId.
     */
    public List<StopPoint> getStopPoints(int stopId) {
        List<StopPoint> items = new ArrayList<StopPoint>();

        Cursor cursor = db.query(TABLE_NAME_STOPPOINT, FIELD_NAMES_STOPPOINT, FIELD_NAMES_STOPPOINT[0] + " = ?", new String[] { "" + stopId }, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                Point point = new Point(cursor.getFloat(3), cursor.getFloat(4));

                StopPoint stopPoint = new StopPoint();
                stopPoint.setName(cursor.getString(1));
                stopPoint.setAddress(cursor.getString(2));
                stopPoint.setPoint(point);

                items.add(stopPoint);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }

    /**
     * stopId is the integer primary key. Its values come from the counter in addStops, not from
     * the Stop data.
     */
    public void createStopsTable(SQLiteDatabase sqLiteDatabase) throws Exception {
        String stopString = "create table " + TABLE_NAME_STOP + " (" +
                FIELD_NAMES_STOP[0] + " text null, " +
                FIELD_NAMES_STOP[1] + " text null, " +
                FIELD_NAMES_STOP[2] + " text null," +
                FIELD_NAMES_STOP[3] + " integer null primary key); ";
        sqLiteDatabase.execSQL(stopString);
    }

    /**
     * Both tables are cleared, points first and then stops, before a full reinsert. Ids are
     * renumbered from 1 in list order on every save, so three stops get 1, 2 and 3 no matter what
     * ids were stored before.
     */
    public void addStops(Stops stops) throws Exception {

        db.beginTransaction();
        db.delete(TABLE_NAME_STOPPOINT, null, null);
        db.delete(TABLE_NAME_STOP, null, null);

        try {
            int stopId = 0;
            for (Stop stop : stops.getStops()) {
                // Incremented before use, so the first stop gets id 1, not 0.
                stopId++;
                addStop(stop, stopId);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    public void addStop(Stop stop, int stopId) {
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_STOP[0], stop.getOperator());
            values.put(FIELD_NAMES_STOP[1], stop.getName());
            // getModes is stored as a single value in the mode column, with no splitting or
            // joining.
            values.put(FIELD_NAMES_STOP[2], stop.getModes());
            values.put(FIELD_NAMES_STOP[3], stopId);

            // The stop's points are written first, tagged with this stopId, and the stop row
            // follows. Both writes share the transaction opened in addStops.
            addStopPoints(stop.getStopPoints(), stopId);

            db.insert(TABLE_NAME_STOP, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * For each stop row, getStopPoints runs one extra query, so reading n stops costs n + 1
     * queries.
     */
    public Stops getStops() {
        List<Stop> items = new ArrayList<Stop>();

        Cursor cursor = db.query(TABLE_NAME_STOP, FIELD_NAMES_STOP, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                List<StopPoint> stopPoints = getStopPoints(cursor.getInt(3));

                Stop stop = new Stop();
                stop.setOperator(cursor.getString(0));
                stop.setName(cursor.getString(1));
                stop.setModes(cursor.getString(2));
                stop.setStopPoints(stopPoints);

                items.add(stop);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Stops stops = new Stops();
        stops.setStops(items);

        return stops;
    }

    /**
     * Applies changes without clearing the table. "updated" inserts or replaces by id, "deleted"
     * removes by id, and any other state is skipped. Both states are compared ignoring case. For
     * example, a resource in state "Updated" whose id is already stored is deleted and then
     * inserted with the new values, all inside one transaction.
     */
    public void insertResources(Resources resources) throws Exception {
        db.beginTransaction();
        try {
            for (Resource resource : resources.getResources()) {
                if(resource.getState().equalsIgnoreCase("updated")) {
                    // Checked first because of the primary key on resourceId: inserting over an id
                    // that is already stored would conflict.
                    if(hasResource(resource.getResourceId())) {
                        removeResource(resource.getResourceId());
                        insertResource(resource);
                    } else {
                        insertResource(resource);
                    }
                } else if(resource.getState().equalsIgnoreCase("deleted")) {
                    removeResource(resource.getResourceId());
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears only the resources table; the other tables are left as they are.
     */
    public void removeAllResources() {
        db.beginTransaction();
        db.delete(TABLE_NAME_RESOURCES, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The change state ("updated" and so on) is stored with the row and returned by the readers.
     */
    public void insertResource(Resource resource) {
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_RESOURCES[0], resource.getResourceId());
            values.put(FIELD_NAMES_RESOURCES[1], resource.getText());
            values.put(FIELD_NAMES_RESOURCES[2], resource.getImage());
            values.put(FIELD_NAMES_RESOURCES[3], resource.getGroupCategory());
            values.put(FIELD_NAMES_RESOURCES[4], resource.getState());

            db.insert(TABLE_NAME_RESOURCES, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * Deletes the row with this id. An id that is not stored changes nothing.
     */
    public void removeResource(String resourceId) {
        db.delete(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES[0] + " = ?", new String[]{ String.valueOf(resourceId) });
    }

    /**
     * Replace-all for wayfinders, following the same transaction pattern as the other bulk
     * writers.
     */
    public void insertWayfinders(WayFinders wayFinderResources) throws Exception {
        db.beginTransaction();
        db.delete(TABLE_NAME_WAYFINDER, null, null);
        try {
            for (WayFinder wayFinderResource : wayFinderResources.getWayFinders()) {
                insertWayfinder(wayFinderResource);
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    public void insertWayfinder(WayFinder wayFinder) {
        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_WAYFINDER[0], wayFinder.getName());
            values.put(FIELD_NAMES_WAYFINDER[1], wayFinder.getDetails());
            values.put(FIELD_NAMES_WAYFINDER[2], wayFinder.getImage());
            values.put(FIELD_NAMES_WAYFINDER[3], wayFinder.getColour());
            // The integer position is turned into text to match the column type. For example, 3 is
            // stored as "3".
            values.put(FIELD_NAMES_WAYFINDER[4], wayFinder.getSequencePosition() + "");

            db.insert(TABLE_NAME_WAYFINDER, null, values);
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        }
    }

    /**
     * Returns null when no row matches. Because of the primary key, there is at most one match.
     */
    public Resource getResourceFromId(String resourceId) {

        Resource resource = null;

        Cursor cursor = db.query(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES, FIELD_NAMES_RESOURCES[0] + " = ?", new String[]{ resourceId }, null, null, null);

        if (cursor.moveToFirst()) {
            resource = new Resource();
            resource.setResourceId(cursor.getString(0));
            resource.setText(cursor.getString(1));
            resource.setImage(cursor.getString(2));
            resource.setGroupCategory(cursor.getString(3));
            resource.setState(cursor.getString(4));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return resource;
    }

    public Resource getOperatorImageFromMode(String mode) {
        // Looks up a resource in the fixed "OperatorMode" category whose text equals the given
        // mode.
        return getResourceFromText("OperatorMode", mode);
    }

    public Resource getTrafficIncidentImage(String code) {
        // The code is used directly as the resourceId.
        return getResourceFromId(code);
    }

    /**
     * Matches on both text and groupCategory, and returns the first matching row or null. When
     * several rows match, the row returned depends on SQLite's unordered result.
     */
    public Resource getResourceFromText(String groupCategory, String text) {

        Resource resource = null;

        Cursor cursor = db.query(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES, FIELD_NAMES_RESOURCES[1] + " = ? and " + FIELD_NAMES_RESOURCES[3] + " = ?", new String[]{ text, groupCategory }, null, null, null);

        if (cursor.moveToFirst()) {
            resource = new Resource();
            resource.setResourceId(cursor.getString(0));
            resource.setText(cursor.getString(1));
            resource.setImage(cursor.getString(2));
            resource.setGroupCategory(cursor.getString(3));
            resource.setState(cursor.getString(4));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return resource;
    }

    /**
     * Returns a list with at most one element, because resourceId is the primary key. The list is
     * empty when there is no match.
     */
    public ArrayList<Resource> getResourcesFromId(String resourceId) {
        ArrayList<Resource> items = new ArrayList<Resource>();

        Cursor cursor = db.query(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES, FIELD_NAMES_RESOURCES[0] + " = ?", new String[]{ resourceId }, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                Resource resource = new Resource();
                resource.setResourceId(cursor.getString(0));
                resource.setText(cursor.getString(1));
                resource.setImage(cursor.getString(2));
                resource.setGroupCategory(cursor.getString(3));
                resource.setState(cursor.getString(4));

                items.add(resource);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }

    /**
     * Each "CountryList" resource holds a JSON Country in its text column, which Gson parses. The
     * first country whose code matches, ignoring case, is returned, or null when none match.
     */
    public Country getCountryFromCode(String code) {

        Country country = null;

        ArrayList<Resource> countries = getResourcesFromGroupCategory("CountryList");
        for (Resource r : countries) {
            Gson gson = new Gson();
            Country c = gson.fromJson(r.getText(), Country.class);

            if(c.getCode().equalsIgnoreCase(code)) {
                country = c;
                break;
            }
        }

        return country;
    }

    /**
     * Returns every resource in the given category, in SQLite's unordered result order, or an
     * empty list.
     */
    public ArrayList<Resource> getResourcesFromGroupCategory(String groupCategoryId) {
        ArrayList<Resource> items = new ArrayList<Resource>();

        Cursor cursor = db.query(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES, FIELD_NAMES_RESOURCES[3] + " = ?", new String[]{ groupCategoryId }, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                Resource resource = new Resource();
                resource.setResourceId(cursor.getString(0));
                resource.setText(cursor.getString(1));
                resource.setImage(cursor.getString(2));
                resource.setGroupCategory(cursor.getString(3));
                resource.setState(cursor.getString(4));

                items.add(resource);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }

    /**
     * Runs the same query as getResourceFromId and only checks whether a row came back.
     */
    public boolean hasResource(String resourceId) {
        Resource resource = getResourceFromId(resourceId);
        return (resource != null);
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst succeeds even when the table is
     * empty.
     */
    public boolean hasResources() {
        String count = "SELECT count(*) FROM tctResources";
        Cursor cursor = db.rawQuery(count, null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();

        return icount > 0;
    }

    public boolean hasAboutTct() {
        String count = "SELECT count(*) FROM tctAbout";
        Cursor cursor = db.rawQuery(count, null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();

        return icount > 0;
    }

    /**
     * The table holds at most one row: any existing row is deleted and the new one is inserted in
     * the same transaction.
     */
    public void addAboutTct(AboutTct aboutTct) throws Exception {
        db.beginTransaction();
        db.delete(TABLE_NAME_TCT_ABOUT, null, null);

        try {
            ContentValues values = new ContentValues();
            values.put(FIELD_NAMES_TCT_ABOUT[0], aboutTct.getDeveloper());
            values.put(FIELD_NAMES_TCT_ABOUT[1], aboutTct.getWebAddress());
            values.put(FIELD_NAMES_TCT_ABOUT[2], aboutTct.getEmailAddress());
            values.put(FIELD_NAMES_TCT_ABOUT[3], aboutTct.getPrivacyPolicy());
            values.put(FIELD_NAMES_TCT_ABOUT[4], aboutTct.getShareLink());
            values.put(FIELD_NAMES_TCT_ABOUT[5], aboutTct.getShareText());

            db.insert(TABLE_NAME_TCT_ABOUT, null, values);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            throw new SQLiteException("Error saving resources");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Never returns null. When the table is empty, the result is a new AboutTct with none of its
     * setters called.
     */
    public AboutTct getAboutTct() {
        Cursor cursor = db.query(TABLE_NAME_TCT_ABOUT, FIELD_NAMES_TCT_ABOUT, null, null, null, null, null);

        AboutTct aboutTct = new AboutTct();
        if (cursor.moveToFirst()) {
            aboutTct.setDeveloper(cursor.getString(0));
            aboutTct.setWebAddress(cursor.getString(1));
            aboutTct.setEmailAddress(cursor.getString(2));
            aboutTct.setPrivacyPolicy(cursor.getString(3));
            aboutTct.setShareLink(cursor.getString(4));
            aboutTct.setShareText(cursor.getString(5));
        }

        cursor.close();

        return aboutTct;
    }

    /**
     * True when at least one wayfinder row is stored. count(*) always yields one row, so reading
     * column 0 is valid.
     */
    public boolean hasWayfinderData() {
        String count = "SELECT count(*) FROM " + TABLE_NAME_WAYFINDER;
        Cursor cursor = db.rawQuery(count, null);
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();

        return icount > 0;
    }

    /**
     * Builds a Resource for every row in the table, in no particular order.
     */
    public ArrayList<Resource> getAllResources() {
        ArrayList<Resource> items = new ArrayList<Resource>();

        Cursor cursor = db.query(TABLE_NAME_RESOURCES, FIELD_NAMES_RESOURCES, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                Resource resource = new Resource();
                resource.setResourceId(cursor.getString(0));
                resource.setText(cursor.getString(1));
                resource.setImage(cursor.getString(2));
                resource.setGroupCategory(cursor.getString(3));
                resource.setState(cursor.getString(4));

                items.add(resource);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }

    /**
     * Rows are ordered by the sequencePosition column, read as a number.
     */
    public WayFinders getAllWayfinders() {
        ArrayList<WayFinder> items = new ArrayList<WayFinder>();

        // Casting gives numeric order: text "10" would sort before "9", but after the cast 9 comes
        // before 10.
        Cursor cursor = db.query(TABLE_NAME_WAYFINDER, FIELD_NAMES_WAYFINDER, null, null, null, null, "cast(" + FIELD_NAMES_WAYFINDER[4] + " as integer)");

        if (cursor.moveToFirst()) {
            do {

                WayFinder wayFinder = new WayFinder();
                wayFinder.setName(cursor.getString(0));
                wayFinder.setDetails(cursor.getString(1));
                wayFinder.setImage(cursor.getString(2));
                wayFinder.setColour(cursor.getString(3));
                // Rows written by insertWayfinder hold the text form of an int, so they parse back
                // to the same number.
                wayFinder.setSequencePosition(Integer.parseInt(cursor.getString(4)));

                items.add(wayFinder);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        WayFinders wayFinders = new WayFinders();
        wayFinders.setWayFinders(items);

        return wayFinders;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop existing database and create new one
        dropDatabase();
        createDatabase(sqLiteDatabase);
    }

    /**
     * Closes the shared handle and then deletes the file through the context. Because db is
     * closed, this instance cannot run queries afterwards; a new DatabaseManager has to be
     * constructed to recreate and reopen the database.
     */
    public void dropDatabase() {
        db.close();
        context.deleteDatabase(DATABASE_NAME);
    }
}
