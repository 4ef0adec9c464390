/*
 * Backs the country spinner. The constructor prepends a placeholder to the given list, and both
 * the closed spinner and its drop-down draw their rows through bindRow with the same country-name
 * layout. Because the placeholder sits at index 0, each real country's position is one higher than
 * in the list the caller built.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Country;

import java.util.List;

/**
 * Spinner adapter for countries whose first entry is a "select country" placeholder with code
 * "-1", which the callers read as no country.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    private final Context context;
    public List<Country> countryList;

    /**
     * The placeholder is inserted at index 0 of data itself, so data must be mutable.
     */
    public CountryAdapter(final MainActivity mainActivity, final List<Country> data) {
        super(mainActivity.getApplicationContext(), R.layout.listitem_country, data);
        context = mainActivity.getApplicationContext();
        // This is the same list object the superclass was given, so the placeholder added below
        // also counts in ArrayAdapter's getCount.
        countryList = data;
        Country placeholder = new Country();
        placeholder.setName(mainActivity.getString(R.string.select_country));
        placeholder.setCode("-1");
        countryList.add(0, placeholder);
    }

    public int indexOf(final Country country) {
        // Country does not override equals, so this finds only the very same instance and returns
        // -1 otherwise; index 0 is the placeholder.
        return countryList.indexOf(country);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered, and the name view is looked
            // up again on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_country, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textview_country)).setText(countryList.get(position).getName());
        return convertView;
    }
}
