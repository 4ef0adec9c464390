/*
 * Checks ValidationUtility: a null or empty email passes, but a malformed or space-only one fails.
 * An ID number must be exactly thirteen digits whose last digit matches.
 */
package com.telsario.tct.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationUtilityTest
{
    @Test
    public void emailIsOptionalButMustBeWellFormedWhenGiven()
    {
        assertTrue(ValidationUtility.emailIsValid(null));
        assertTrue(ValidationUtility.emailIsValid(""));
        assertTrue(ValidationUtility.emailIsValid("thandi.mokoena@example.com"));
        assertFalse(ValidationUtility.emailIsValid("thandi.mokoena"));
        assertFalse(ValidationUtility.emailIsValid("thandi@"));
        // A single space is not treated as empty.
        assertFalse(ValidationUtility.emailIsValid(" "));
    }

    @Test
    public void idNumberNeedsThirteenDigitsAndItsCheckDigit()
    {
        assertTrue(ValidationUtility.idIsValid("8001015009087"));
        // Changing only the last digit fails, as do twelve digits, fourteen digits and a letter in
        // the last place.
        assertFalse(ValidationUtility.idIsValid("8001015009088"));
        assertFalse(ValidationUtility.idIsValid("800101500908"));
        assertFalse(ValidationUtility.idIsValid("80010150090870"));
        assertFalse(ValidationUtility.idIsValid("800101500908A"));
        // Unlike an email, a null ID fails.
        assertFalse(ValidationUtility.idIsValid(null));
    }
}
