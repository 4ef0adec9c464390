package com.telsario.tct.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.dataObjects.Resources;
import com.telsario.tct.dataObjects.Stops;
import com.telsario.tct.database.DatabaseManager;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The loader's chain as the start runs it: the app's own part, then the journey API's part, and its failure. */
public class ResourcesLoaderTest extends JobTestBase
{
    @Test
    public void returningUserLoadsWholeChainAndSoftReloadsAfterwards() throws Exception
    {
        // A user who logged in before: the stored token makes the start load both parts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UserPreferences", "{\"token\":\"stored\"}").commit();
        startApp();
        waitForScreen(TransportPortalsFragment.class);
        assertFalse(activity.databaseManager.getResourcesFromGroupCategory("CountryList").isEmpty());
        assertNotNull(activity.databaseManager.getAboutTct().getEmailAddress());
        int stops = activity.databaseManager.getStops().getStops().size();
        assertTrue(stops > 0);
        assertTrue(activity.getSharedPreferences().contains("TctResourcesAndStopsUpdatedDate"));

        // Within a week the next start reloads the app's own resources only and takes the rest from SQLite,
        // so it needs no journey API.
        System.setProperty("wimt.api.url", StandInServer.start() + "/unreachable");
        try
        {
            startServer();
            startApp();
            waitForScreen(TransportPortalsFragment.class);
        }
        finally
        {
            System.setProperty("wimt.api.url", StandInServer.start() + "/wimt");
        }
        assertNotNull(activity.getAboutTct());
        assertEquals(stops, ((Stops) activity.dataObjects.get("Stops")).getStops().size());
    }

    @Test
    public void failureStopsTheChainAndRetryLoadsAgain() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("UserPreferences", "{\"token\":\"stored\"}").commit();
        // The journey API can't be reached: the chain stops at its first step, operators.
        System.setProperty("wimt.api.url", StandInServer.start() + "/unreachable");
        try
        {
            startApp();
            waitFor("retry dialog", () -> dialogText() != null);
        }
        finally
        {
            System.setProperty("wimt.api.url", StandInServer.start() + "/wimt");
        }
        assertTrue(dialogText().contains("Could not load resources."));
        assertFalse(activity.hasResources);
        assertFalse(activity.databaseManager.getResourcesFromGroupCategory("CountryList").isEmpty());
        assertTrue(activity.databaseManager.getStops().getStops().isEmpty());

        // The clients are built again, on the restored address.
        startServer();
        tapInDialog(android.R.id.button2);
        waitForScreen(TransportPortalsFragment.class);
        assertTrue(activity.hasResources);
        assertFalse(activity.databaseManager.getStops().getStops().isEmpty());
    }

    @Test
    public void failedResourcesWriteIsReportedOnceAndItsDateNotKept() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        activity.databaseManager = new DatabaseManager(activity)
        {
            @Override
            public void insertResources(Resources resources)
            {
                throw new SQLiteException("Error saving resources");
            }
        };
        List<Boolean> reported = new ArrayList<>();
        new ResourcesLoader(activity, false, ResourcesLoader.TCT_ONLY, reported::add).execute();
        waitFor("result", () -> !reported.isEmpty());
        assertEquals(Arrays.asList(false), reported);
        // The next load asks for the whole set again rather than the changes since now.
        assertFalse(activity.getSharedPreferences().contains("TctResourcesLastUpdatedDate"));
    }
}
