package com.telsario.tct.interfaces;

import com.telsario.tct.dataObjects.Country;

import java.util.Comparator;

/**
 * Alphabetical by name, then by code. A null name or code sorts before any text.
 */
public class CountryComparator implements Comparator<Country>
{
    @Override
    public int compare(Country lhs, Country rhs)
    {
        int result = compare(lhs.getName(), rhs.getName());
        if (result != 0)
            return result;
        return compare(lhs.getCode(), rhs.getCode());
    }

    private static int compare(String lhs, String rhs)
    {
        if (lhs == null)
            return rhs == null ? 0 : -1;
        if (rhs == null)
            return 1;
        return lhs.compareTo(rhs);
    }
}
