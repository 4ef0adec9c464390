package com.telsario.tct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.telsario.tct.fragments.login.WelcomeFragment;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;

import org.junit.Test;

import standin.StandInServer;

/** J1: the start, as the host starts the app. */
public class StartTest extends JobTestBase
{
    @Test
    public void freshInstallLoadsResourcesAndWelcomeStaysWithLoginAndRegister() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        idle();

        assertNotNull(activity.findViewById(R.id.relative_layout_context_bar));
        assertNotNull(activity.footerBarNavigation);
        String id = PreferenceManager.getDefaultSharedPreferences(activity).getString("UniqueContextId", "");
        assertFalse(id.isEmpty());
        assertEquals(id, activity.UniqueContextId);
        assertEquals(1L, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // Without a token only the app's own resources load, and Welcome stays with its buttons.
        assertTrue(screen() instanceof WelcomeFragment);
        assertFalse(activity.progressDialog.isShowing());
        String text = allText(screen().getView());
        assertTrue(text, text.contains("Log in") && text.contains(activity.getString(R.string.label_register)));
        assertFalse(activity.databaseManager.getResourcesFromGroupCategory("CountryList").isEmpty());
        assertTrue(activity.databaseManager.getStops().getStops().isEmpty());
    }

    @Test
    public void rotatedWhileResourcesLoadStartsAgain() throws Exception
    {
        startAndLogIn();
        app.pause().stop().destroy();
        // The stand-in answers one request at a time: held, it keeps the next start's load running.
        synchronized (StandInServer.class)
        {
            startApp();
            app.recreate();
            activity = app.get();
        }
        waitForScreen(TransportPortalsFragment.class);
    }
}
