/*
 * Shows each operator stored in the activity's dataObjects under "Operators" as a list item. An
 * item is marked excluded when its name is in the activity's stored collection of excluded
 * operators. The items are built once, when the view is created, and handed to an
 * OperatorsAdapter. The screen hides the footers and sets its title both then and on each resume.
 */
package com.telsario.tct.fragments.publicTransport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.OperatorsAdapter;
import com.telsario.tct.dataObjects.Operator;
import com.telsario.tct.dataObjects.OperatorListItem;
import com.telsario.tct.dataObjects.Operators;

import java.util.ArrayList;
import java.util.List;

public class OperatorsFragment extends Fragment {

    public static String Tag = "OperatorsFragment";

    public MainActivity mainActivity;

    private void updateContext()
    {
        mainActivity.hideFooters();
        mainActivity.getSupportActionBar().setTitle(R.string.operators_select_title);
    }
    @Override
    public void onResume() {
        super.onResume();

        updateContext();
        mainActivity.gotoState = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_operators_select, container, false);

        // Assigned here rather than in onCreate, so updateContext and getOperatorsList both depend
        // on onCreateView having run first.
        mainActivity = (MainActivity)getActivity();

        updateContext();

        List<OperatorListItem> operators = getOperatorsList();

        OperatorsAdapter adapter = new OperatorsAdapter(mainActivity.getApplicationContext(), mainActivity);

        adapter.updateOperators(operators);

        ((ListView)view.findViewById(R.id.listview_operators)).setAdapter(adapter);

        return view;
    }

    private List<OperatorListItem> getOperatorsList()
    {
        List<OperatorListItem> operatorList = new ArrayList<OperatorListItem>();
        // An Operators object must already be stored under this key. The items keep the order that
        // getOperators returns.
        Operators operatorObj = (Operators)mainActivity.dataObjects.get("Operators");

        for(Operator operator : operatorObj.getOperators())
        {
            boolean operatorExcluded = false;

            // A null stored collection means no operator is excluded. Otherwise the collection's
            // contains is tested against the operator's name.
            if(mainActivity.getStoredExcludedOperators() != null)
            {
                operatorExcluded = mainActivity.getStoredExcludedOperators().contains(operator.getName());
            }

            OperatorListItem listItem = new OperatorListItem();
            listItem.setName(operator.getName());
            listItem.setExcluded(operatorExcluded);

            operatorList.add(listItem);
        }

        return operatorList;
    }
}
