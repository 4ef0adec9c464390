/*
 * Checks User.equals as the profile form relies on it: a user given a token and both flags, then
 * sent through a Gson round trip, still equals a new form user with the same profile fields, while
 * any changed field differs.
 */
package com.telsario.tct.dataObjects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class UserTest
{
    /** UserProfileFragment sends nothing when the form's user equals the saved one. */
    @Test
    public void formMatchingTheSavedUserEqualsItAndAnyEditedFieldDoesNot()
    {
        User saved = user();
        saved.setToken("token");
        saved.setAuthenticated(true);
        saved.setEmailAuthRequired(true);
        // The saved user comes back from the preferences as Gson JSON; the form's user has no token or flags.
        saved = new Gson().fromJson(new Gson().toJson(saved), User.class);
        User form = user();
        assertTrue(form.equals(saved));

        form.setCity("Durban");
        assertFalse(form.equals(saved));
        // Each case starts again from user(), so only one field differs from the saved user; a
        // null e-mail or a null phone counts as a difference, not a match.
        form = user();
        form.setEmailAddress(null);
        assertFalse(form.equals(saved));
        form = user();
        form.setPhoneNumberDetails(new PhoneNumber("27", "821234568"));
        assertFalse(form.equals(saved));
        form = user();
        form.setPhoneNumberDetails(null);
        assertFalse(form.equals(saved));
    }

    /**
     * Builds the shared profile as a new instance on every call, so an edit in one case never
     * carries into the next.
     */
    private static User user()
    {
        User user = new User();
        user.setEmailAddress("thandi.mokoena@example.com");
        user.setPhoneNumberDetails(new PhoneNumber("27", "821234567"));
        user.setFirstName("Thandi");
        user.setLastName("Mokoena");
        user.setIdNumber("8001015009087");
        user.setCity("Cape Town");
        user.setCountry("ZA");
        user.setDateOfBirth("1980-01-01T00:00:00Z");
        return user;
    }
}
