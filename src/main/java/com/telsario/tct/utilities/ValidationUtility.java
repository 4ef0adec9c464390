package com.telsario.tct.utilities;

import org.apache.commons.validator.routines.EmailValidator;

public class ValidationUtility
{
    /**
     * The e-mail address is optional, so null or empty is valid.
     */
    public static boolean emailIsValid(String email)
    {
        if (email == null || email.isEmpty())
            return true;
        return EmailValidator.getInstance().isValid(email);
    }

    /**
     * A South African ID number: 13 digits, the last a Luhn check digit over the first 12.
     */
    public static boolean idIsValid(String idNumber)
    {
        if (idNumber == null || !idNumber.matches("[0-9]{13}"))
            return false;

        int sum = 0;
        for (int i = 0; i < 13; i++)
        {
            int digit = idNumber.charAt(12 - i) - '0';
            if (i % 2 == 1)
            {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
