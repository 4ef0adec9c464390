/*
 * Checks the orders Collections.sort gives with two comparators: countries by name with ties
 * broken by code, and issue categories by name.
 */
package com.telsario.tct.interfaces;

import static org.junit.Assert.assertEquals;

import com.telsario.tct.dataObjects.Country;
import com.telsario.tct.dataObjects.IssueCategory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ComparatorsTest
{
    @Test
    public void countriesSortByNameThenCodeWithNullsFirst()
    {
        // Three countries share the name Namibia and differ by code, one of those codes null, and
        // one country has a null name.
        List<Country> countries = new ArrayList<Country>(Arrays.asList(country("ZA", "South Africa"), country("NA", "Namibia"),
                country("-1", null), country("BW", "Botswana"), country("SZ", "Namibia"), country(null, "Namibia")));
        Collections.sort(countries, new CountryComparator());
        List<String> codes = new ArrayList<String>();
        for (Country c : countries)
            codes.add(c.getCode());
        // Expected order: the null-named country first, then Botswana, then the three Namibias
        // with the null code before NA and SZ, then South Africa.
        assertEquals(Arrays.asList("-1", "BW", null, "NA", "SZ", "ZA"), codes);
    }

    @Test
    public void issueCategoriesSortByName()
    {
        List<IssueCategory> categories = new ArrayList<IssueCategory>();
        // Names are given out of order; the expected result is plain alphabetical order, with Bus
        // service first.
        for (String name : new String[] { "Traffic lights", "Bus service", "Other", "Road or pothole" })
        {
            IssueCategory category = new IssueCategory();
            category.setName(name);
            categories.add(category);
        }
        Collections.sort(categories, new IssuesComparator());
        List<String> names = new ArrayList<String>();
        for (IssueCategory c : categories)
            names.add(c.getName());
        assertEquals(Arrays.asList("Bus service", "Other", "Road or pothole", "Traffic lights"), names);
    }

    /**
     * Builds a country from a code and a name, either of which may be null.
     */
    private static Country country(String code, String name)
    {
        Country country = new Country();
        country.setCode(code);
        country.setName(name);
        return country;
    }
}
