package com.telsario.tct.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;

import org.junit.Test;

import standin.StandInServer;

/** J6: login by e-mail and PIN. */
public class LoginJobTest extends JobTestBase
{
    @Test
    public void registeredUserLogsInAndResourcesLoad() throws Exception
    {
        startAndLogIn();
        assertEquals(SEEDED_EMAIL, activity.getSavedUser().getEmailAddress());
        assertTrue(activity.hasAppToken());
        assertTrue(activity.databaseManager.getStops().getStops().size() > 0);
    }

    @Test
    public void unknownEmailAndBadPinsShowTheirMessages() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        tap(R.id.button_welcome_login);
        // Stopping the app drops its progress dialog; "Already have a PIN?" then marks a bad address.
        app.pause().stop().restart().start().resume();
        type(R.id.edittext_login_email, "nobody@");
        tap(R.id.already_have_a_pin_link);
        assertEquals("Invalid email address", error(R.id.edittext_login_email));
        type(R.id.edittext_login_email, "nobody@example.com");
        tap(R.id.button_login_login);
        waitFor("login failed", () -> dialogText() != null && dialogText().contains("No account was found"));
        tapInDialog(android.R.id.button2);

        type(R.id.edittext_login_email, SEEDED_EMAIL);
        tap(R.id.button_login_login);
        waitForScreen(AuthorisationFragmentForce.class);
        // A three-digit PIN fails the form's own check and shows as a field error; the loop below
        // confirms it does not count toward the wrong-PIN dialogs.
        type(R.id.editTextOneTimePinForce, "123");
        tap(R.id.button_authorisation_authorise_force);
        assertEquals("Invalid PIN", error(R.id.editTextOneTimePinForce));

        // Every third wrong PIN offers help instead of the message.
        String wrong = StandInServer.lastPin(SEEDED_EMAIL).equals("11111") ? "22222" : "11111";
        for (String expected : new String[] {"Invalid PIN", "Invalid PIN", "Having trouble?"})
        {
            type(R.id.editTextOneTimePinForce, wrong);
            tap(R.id.button_authorisation_authorise_force);
            waitFor(expected, () -> dialogText() != null && dialogText().contains(expected));
            tapInDialog(android.R.id.button2);
        }
        assertTrue(screen() instanceof AuthorisationFragmentForce);
    }
}
