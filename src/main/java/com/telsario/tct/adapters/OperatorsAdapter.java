/*
 * Shows each operator as a row whose checkbox is ticked when the operator is not excluded, and
 * turns taps into exclusion changes. A tap updates the item's excluded flag and records the change
 * in the RouteQuery stored under "PublicRouteQuery" in the activity's dataObjects map. It then
 * calls the matching add or remove method on MainActivity. The list is replaced as a whole through
 * updateOperators, which calls notifyDataSetChanged so the list redraws.
 */
package com.telsario.tct.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.OperatorListItem;
import com.telsario.tct.dataObjects.RouteQuery;

import java.util.Collections;
import java.util.List;

public class OperatorsAdapter extends BaseAdapter {

    public final MainActivity mainActivity;
    public final Context context;
    /**
     * Starts as the immutable empty list, so getCount returns 0 until updateOperators supplies
     * data.
     */
    public List<OperatorListItem> operatorListItems = Collections.emptyList();

    public OperatorsAdapter(final Context context, MainActivity mainActivity) {
        this.context = context;
        this.mainActivity = mainActivity;
    }

    public void updateOperators(final List<OperatorListItem> operatorListItems) {
        ThreadPreconditions.checkOnMainThread();
        this.operatorListItems = operatorListItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return operatorListItems.size();
    }

    @Override
    public OperatorListItem getItem(int position) {
        return operatorListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final TextView operatorName;
        final  CheckBox checkBox;
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.operators_listitem, viewGroup, false);
            operatorName = (TextView) view.findViewById(R.id.textview_operator_name_listitem);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_operator_listitem);
            // The holder stored in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(new ViewHolder(operatorName, checkBox));
        } else {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            operatorName = viewHolder.operatorName;
            checkBox = viewHolder.checkBox;
        }

        final OperatorListItem operatorListItem = getItem(position);
        // The listeners below are set again on every bind, so a recycled row acts on the item at
        // its current position rather than the one it first showed.
        checkBox.setChecked(!operatorListItem.isExcluded());
        operatorName.setText(operatorListItem.getName());

        operatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the name flips the box in code first, so checkBoxClicked reads the new
                // state just as it does after a direct tap on the box.
                checkBox.setChecked(!checkBox.isChecked());
                checkBoxClicked(checkBox, operatorListItem);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxClicked(checkBox, operatorListItem);
            }
        });
        return view;
    }

    private void checkBoxClicked(final CheckBox checkBox, final OperatorListItem operatorListItem) {
        // Checked means included. For example, unticking an operator sets excluded to true and
        // adds its name to the exclusions.
        if (checkBox.isChecked()) {
            operatorListItem.setExcluded(false);
            removeExcludedOperator(operatorListItem.getName());
        } else {
            operatorListItem.setExcluded(true);
            addExcludedOperator(operatorListItem.getName());
        }
    }

    private void addExcludedOperator(String operator) {
        // A new RouteQuery is used only when none is stored yet. Either way the result is put back
        // under the same key, so the first exclusion creates the entry.
        RouteQuery routeQuery = new RouteQuery();
        if(mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
        }
        routeQuery.addExcludedOperator(operator);
        mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
        mainActivity.addExcludedOperator(operator);
    }

    private void removeExcludedOperator(String operator) {
        // When no query is stored there is nothing to remove from it, but the MainActivity call
        // below still runs.
        if(mainActivity.dataObjects.containsKey("PublicRouteQuery")) {
            RouteQuery routeQuery = (RouteQuery) mainActivity.dataObjects.get("PublicRouteQuery");
            routeQuery.removeExcludedOperator(operator);
            mainActivity.dataObjects.put("PublicRouteQuery", routeQuery);
        }
        mainActivity.removeExcludedOperator(operator);
    }

    private static class ViewHolder {
        public final TextView operatorName;
        public final CheckBox checkBox;

        public ViewHolder(final TextView operatorName, final CheckBox checkBox) {
            this.operatorName = operatorName;
            this.checkBox = checkBox;
        }
    }
}
