/*
 * Supplies issue categories to a dropdown-style list and inserts a placeholder entry at position 0
 * that carries the id "-1" and the localized select-category prompt. Both the closed view and the
 * dropdown rows inflate the same listitem_categories layout and show only the category name.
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
import com.telsario.tct.dataObjects.IssueCategory;

import java.util.Collections;
import java.util.List;

public class IssueCategoriesAdapter extends ArrayAdapter<IssueCategory> {

	Context context;
	List<IssueCategory> issueCategories = Collections.emptyList();
	MainActivity mainActivity;

	/**
	 * The given list is kept and handed to ArrayAdapter as is, so it must be mutable. Inserting
	 * the placeholder shifts every real category up by one, and the caller's list sees that change
	 * too.
	 */
	public IssueCategoriesAdapter(MainActivity context, List<IssueCategory> data) {
	    super(context.getApplicationContext(), R.layout.listitem_categories, data);
        this.mainActivity = context;
        this.context = context.getApplicationContext();
	    this.issueCategories = data;
	    // add placeholder string
	    IssueCategory category = new IssueCategory();
		category.setName(context.getString(R.string.select_category));
		category.setId("-1");
        this.issueCategories.add(0, category);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_categories, parent, false);
		TextView textView = (TextView) row.findViewById(R.id.textview_category);
		textView.setText( issueCategories.get(position).getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows reuse convertView when one is offered, so only the text needs rebinding.
		if (convertView == null) {
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem_categories, parent, false);
		}
        IssueCategory item = issueCategories.get(position);
		if (item != null) {
			TextView textView = (TextView) convertView.findViewById(R.id.textview_category);
			textView.setText(item.getName());
		}
		return convertView;
	}
}
