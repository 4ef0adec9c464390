package com.telsario.tct.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;

import org.junit.Test;

import standin.StandInServer;

/** J7: registration, its PIN screen, the number-taken choice and the form's checks. */
public class RegistrationJobTest extends JobTestBase
{
    @Test
    public void newUserRegistersAndAuthorisesWithPin() throws Exception
    {
        register("sipho.dlamini@example.com", "0831110001");
        waitFor("PIN screen", () -> activity.findViewById(R.id.editTextOneTimePin) != null);
        String pin = StandInServer.lastPin("27831110001");
        type(R.id.editTextOneTimePin, pin.equals("11111") ? "22222" : "11111");
        tap(R.id.button_authorisation_authorise);
        waitFor("invalid PIN", () -> dialogText() != null && dialogText().contains("Invalid PIN"));
        press("OK");
        type(R.id.editTextOneTimePin, pin);
        tap(R.id.button_authorisation_authorise);
        waitForScreen(TransportPortalsFragment.class);
        // After the right PIN the saved user holds the number as extension plus digits, a token,
        // and the authenticated flag.
        User user = activity.getSavedUser();
        assertEquals("sipho.dlamini@example.com", user.getEmailAddress());
        assertEquals("27831110001", user.getPhoneNumberDetails().getMobileNumber());
        assertTrue(user.isAuthenticated() && user.getToken() != null);
        assertFalse(activity.databaseManager.getStops().getStops().isEmpty());
    }

    @Test
    public void withoutEmailWarnsThenRegistersOnSkip() throws Exception
    {
        // No e-mail and a nine-digit number: the form warns before sending, and "skip" goes on
        // without the address.
        register("", "831110002");
        assertTrue(dialogText().contains("An email address is required"));
        press("skip");
        waitFor("PIN screen", () -> activity.findViewById(R.id.editTextOneTimePin) != null);
        // Choosing later leaves the saved user unauthenticated and with a null e-mail.
        tap(R.id.button_authorisation_later);
        waitForScreen(TransportPortalsFragment.class);
        assertNull(activity.getSavedUser().getEmailAddress());
        assertFalse(activity.getSavedUser().isAuthenticated());
    }

    @Test
    public void numberTakenOffersLogin() throws Exception
    {
        // The seeded number is already taken, so the conflict dialog appears; "Log in" sends a PIN
        // for the seeded account, looked up by its e-mail, and the saved user is that existing
        // account.
        register(SEEDED_EMAIL, "821234567");
        waitFor("conflict", () -> dialogText() != null && dialogText().contains("already registered"));
        press("Log in");
        waitForScreen(AuthorisationFragmentForce.class);
        type(R.id.editTextOneTimePinForce, StandInServer.lastPin(SEEDED_EMAIL));
        tap(R.id.button_authorisation_authorise_force);
        waitForScreen(TransportPortalsFragment.class);
        assertEquals("Thandi", activity.getSavedUser().getFirstName());
    }

    @Test
    public void numberTakenOffersReplace() throws Exception
    {
        register("lindiwe.khumalo@example.com", "831110003");
        waitFor("PIN screen", () -> activity.findViewById(R.id.editTextOneTimePin) != null);
        // Back to the form, and the same number again.
        activity.onBackPressed();
        waitForScreen(RegistrationFragment.class);
        type(R.id.edit_text_register_email, "lindiwe.k@example.com");
        tap(R.id.button_registration_register);
        waitFor("conflict", () -> dialogText() != null && dialogText().contains("already registered"));
        // "Replace" gives the number to the new details: after the PIN the saved user has the new
        // e-mail and is authenticated.
        press("Replace");
        waitForScreen(AuthorisationFragmentForce.class);
        type(R.id.editTextOneTimePinForce, StandInServer.lastPin("27831110003"));
        tap(R.id.button_authorisation_authorise_force);
        waitForScreen(TransportPortalsFragment.class);
        assertEquals("lindiwe.k@example.com", activity.getSavedUser().getEmailAddress());
        assertTrue(activity.getSavedUser().isAuthenticated());
    }

    @Test
    public void formChecksNumberEmailIdAndDate() throws Exception
    {
        // Both fields are bad, yet only the mobile error shows; the e-mail error appears once the
        // number is valid.
        register("sipho@", "83111");
        assertEquals("Invalid mobile number", error(R.id.edit_text_register_mobile_number));
        type(R.id.edit_text_register_mobile_number, "831110004");
        tap(R.id.button_registration_register);
        assertEquals("Invalid email address", error(R.id.edit_text_register_email));

        // With the e-mail emptied, personalise brings a dialog that OK closes, after which the ID
        // number field is filled.
        type(R.id.edit_text_register_email, "");
        tap(R.id.button_registration_personalise);
        press("OK");
        // The empty e-mail warns first on register; only after "skip" does the ID number fail its
        // check.
        type(R.id.edittext_register_id_number, "9005145800083");
        tap(R.id.button_registration_register);
        press("skip");
        assertEquals("Invalid ID number", error(R.id.edittext_register_id_number));

        // The picker opens on the date already entered: 14 May 1990 is month 4 counted from 0.
        tap(R.id.edittext_register_datepicker);
        activity.datePickerDialog.updateDate(1990, 4, 14);
        // Clicking the positive button fires the date listener, and idle() lets it write the date
        // into the field as dd/MM/yyyy, here 14/05/1990.
        activity.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14/05/1990", text(R.id.edittext_register_datepicker));
        tap(R.id.edittext_register_datepicker);
        // Reopening shows month 4 and day 14, so the picker is seeded from the date already
        // entered.
        assertEquals(4, activity.datePickerDialog.getDatePicker().getMonth());
        assertEquals(14, activity.datePickerDialog.getDatePicker().getDayOfMonth());
    }

    /**
     * Starts fresh and waits for resources, checks that the mobile extension defaults to 27, then
     * submits; it returns after the register tap without waiting for any outcome.
     */
    private void register(String email, String mobile) throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        tap(R.id.button_welcome_register);
        waitForScreen(RegistrationFragment.class);
        assertEquals("27", text(R.id.edit_text_register_mobile_extension));
        type(R.id.edit_text_register_email, email);
        type(R.id.edit_text_register_mobile_number, mobile);
        tap(R.id.button_registration_register);
    }

    /**
     * Finds the dialog fragment tagged "dialog" and clicks whichever of the positive and negative
     * buttons has exactly this label; a label on neither clicks nothing, and idle() then runs
     * whatever the click posted.
     */
    private void press(String label)
    {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
            if (label.equals(dialog.getButton(which).getText().toString()))
                dialog.getButton(which).performClick();
        idle();
    }
}
