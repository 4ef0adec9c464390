/*
 * Opens each main-menu entry in turn and checks that its fragment is on screen with its view
 * shown. It then confirms a switch of user profile and checks that the app lands on Welcome with
 * no saved user. Every entry is reached through the menu button first, so each one is tested from
 * the same starting screen.
 */
package com.telsario.tct.fragments.menu;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.login.WelcomeFragment;

import org.junit.Test;

/** J5: each main menu entry opens its screen; switching the user profile ends on Welcome. */
public class MainMenuJobTest extends JobTestBase
{
    @Test
    public void eachEntryOpensItsScreenAndSwitchUserEndsOnWelcome() throws Exception
    {
        startAndLogIn();
        // Each pair is a menu button id and the fragment class it must show; adding a pair here
        // adds it to the loop.
        Object[][] entries = {
                {R.id.button_main_menu_tell_tct, TellTctFragment.class},
                {R.id.button_main_menu_city_wayfinder, CityWayfinderFragment.class},
                {R.id.button_main_menu_my_connect, MyConnectOptionsFragment.class},
                {R.id.image_button_main_menu_system_map, SystemMapFragment.class},
                {R.id.button_main_menu_favourites, FavouritesFragment.class},
                {R.id.button_main_menu_my_profile, UserProfileFragment.class},
                {R.id.button_main_menu_about, AboutFragment.class}};
        for (Object[] entry : entries)
        {
            tap(R.id.imagebutton_main_menu);
            waitForScreen(MainMenuFragment.class);
            tap((Integer) entry[0]);
            // The cast is unchecked because the class is stored as Object in the pair.
            @SuppressWarnings("unchecked")
            Fragment shown = waitForScreen((Class<Fragment>) entry[1]);
            // getView is null-checked first, so a fragment with no view fails the assertion rather
            // than throwing.
            assertTrue(shown.getView() != null && shown.getView().isShown());
        }

        tap(R.id.imagebutton_main_menu);
        tap(R.id.button_main_menu_switch_user_profile);
        assertTrue(dialogText().contains("Switch user profile?"));
        tapInDialog(android.R.id.button2);
        waitForScreen(WelcomeFragment.class);
        // The progress dialog shown while resources load must close before the screen is checked.
        waitFor("resources", () -> !activity.progressDialog.isShowing());
        idle();
        // Checked again after idle, so a later screen change would still be caught.
        assertTrue(screen() instanceof WelcomeFragment);
        // The switch must also clear the saved user, not only change the screen.
        assertNull(activity.getSavedUser());
        assertTrue(activity.findViewById(R.id.button_welcome_register).isShown());
    }
}
