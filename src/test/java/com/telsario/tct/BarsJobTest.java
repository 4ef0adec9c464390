/*
 * Robolectric tests that log in and then drive MainActivity through JobTestBase's helpers. One
 * test walks the bars, the home item and the back key between the portal, menu and profile
 * screens. One opens settings from the footer, clicks two rows, and checks the activity and then a
 * fresh start. One checks the intents the share button sends. Each step taps or dispatches and
 * then idles or waits for a fragment, since the main looper runs only when a helper runs it.
 */
package com.telsario.tct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.telsario.tct.fragments.menu.MainMenuFragment;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.fragments.menu.UserProfileFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** J2 the header and footer bars with the back key and the home button, J3 settings, J4 share. */
public class BarsJobTest extends JobTestBase
{
    @Test
    public void barsOpenTheirScreensAndBackAndHomeFollowGotoState() throws Exception
    {
        startAndLogIn();
        assertTrue(activity.findViewById(R.id.relative_layout_context_bar).isShown());
        assertTrue(activity.findViewById(R.id.imagebutton_footer_settings).isShown());
        tap(R.id.button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        assertTrue(activity.findViewById(R.id.imagebutton_public_route_search).isShown());
        tap(R.id.imagebutton_public_route_search);
        waitForScreen(PublicRouteSearchFragment.class);
        assertTrue(activity.findViewById(R.id.imagebutton_footer_list).isShown());
        tap(R.id.imagebutton_footer_list);
        // On an empty route search the footer list button shows a message dialog instead of a
        // list; button2 is its negative button, which closes it.
        assertTrue(dialogText().contains("No results to display."));
        tapInDialog(android.R.id.button2);

        // Home from the route search returns to the public transport screen, and back from there
        // reaches the portals.
        home();
        waitForScreen(PublicTransportFragment.class);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForScreen(TransportPortalsFragment.class);

        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_my_profile);
        waitForScreen(UserProfileFragment.class);
        home();
        waitForScreen(MainMenuFragment.class);
        tap(R.id.imagebutton_transport_portals);
        waitForScreen(TransportPortalsFragment.class);
        // At the portals, home finishes the activity instead of moving to another screen.
        assertFalse(activity.isFinishing());
        home();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsFromFooterAreChangedAndReadBack() throws Exception
    {
        startAndLogIn();
        tap(R.id.button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        assertFalse(activity.isUseLocation());
        tap(R.id.imagebutton_footer_settings);
        // Robolectric only records the started intent, so the test builds SettingsActivity from it
        // itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.getListView();
        assertTrue(JobTestBase.allText(list).contains("Open the last-used portal"));
        // Clicks rows 0 and 2. The checks below show location use turned on and the next start
        // going to the portals rather than the last-used one.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        settings.finish();

        assertTrue(activity.isUseLocation());
        // The last portal was public, but with the setting off the next start opens the portals.
        startApp();
        // Waits for startup loading to finish; idle then lets the first screen's fragment
        // transaction run before the screen is checked.
        waitFor("start", () -> activity.hasResources);
        idle();
        assertTrue(screen() instanceof TransportPortalsFragment);
    }

    @Test
    public void shareFromFooterOffersTheShareText() throws Exception
    {
        startAndLogIn();
        tap(R.id.imagebutton_footer_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The SEND intent travels inside the chooser as EXTRA_INTENT, so its action and text are
        // read from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("TCT enhances your Cape Town transport experience."));
    }

    /**
     * Passes the action bar's home item to onOptionsItemSelected, as a tap on it would, then idles
     * so the resulting screen change takes place.
     */
    private void home()
    {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }
}
