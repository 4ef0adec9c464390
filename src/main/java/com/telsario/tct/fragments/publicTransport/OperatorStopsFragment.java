/*
 * Lists the stops stored in the activity's dataObjects under "Stops" with a StopAdapter, and
 * filters them through the adapter's filter as the user types. If the stored stops report UNSORTED
 * when the view is built, the current list is shown at once. A background task then polls until
 * they report SORTED_BY_DISTANCE and rebuilds the adapter with the sorted list. The
 * PublicRouteSearchFragment given through init goes to every adapter this class builds.
 */
package com.telsario.tct.fragments.publicTransport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.StopAdapter;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.dataObjects.Stops;

import java.util.List;

public class OperatorStopsFragment extends Fragment {

    public static String Tag = "OperatorStopsFragment";

    /**
     * This field is null unless init is called before the view is built, and it is passed to
     * StopAdapter as it is.
     */
    PublicRouteSearchFragment fragment;

    MainActivity mainActivity;

    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.STOPS);
        mainActivity.getSupportActionBar().setTitle(R.string.closest_stops);
        // Unlike the other screens here, gotoState is set inside updateContext, so it is reapplied
        // on both create and resume.
        mainActivity.gotoState = 4;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    public void init(PublicRouteSearchFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned in onCreate so that onCreateView, which runs after it, can read dataObjects.
        mainActivity = (MainActivity)getActivity();
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_operator_stops, container, false);

        // A Stops object must already be stored under this key. If it is missing, the cast yields
        // null and getStops on the next line throws.
        Stops stopsList = (Stops)mainActivity.dataObjects.get("Stops");
        List<Stop> stops = stopsList.getStops();

        ((ListView)view.findViewById(R.id.listview_operator_stops)).setFastScrollEnabled(true);

        setAdapter(stops, view);

        // MainActivity.sortStops marks the stops unsorted while it sorts them by distance.
        if(stopsList.getSortedState() == Stops.UNSORTED)
        {
            new WaitForStopsToSort(mainActivity, this, Stops.SORTED_BY_DISTANCE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return view;
    }

    /**
     * Each call builds a new StopAdapter and adds a watcher to the search field that passes the
     * field's full current text to that adapter's filter on every change. A null view means the
     * call comes after onCreateView, from the sort task, so the fragment's own view is looked up
     * instead.
     */
    public void setAdapter(List<Stop> stops, View view)
    {
        if(view == null)
        {
            view = getView();
        }

        final StopAdapter adapter = new StopAdapter(mainActivity, fragment);

        adapter.updateStops(stops);

        ((ListView)view.findViewById(R.id.listview_operator_stops)).setAdapter(adapter);

        EditText editText = (EditText)view.findViewById(R.id.edittext_public_operator_stops_search);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The task is a static class, so it holds no hidden reference to the fragment. The activity,
     * the fragment and the sorted state to wait for are passed in explicitly.
     */
    private static class WaitForStopsToSort extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog progress;
        MainActivity mainActivity;
        OperatorStopsFragment fragment;
        int state;

        public WaitForStopsToSort(MainActivity mainActivity, OperatorStopsFragment fragment, int state)
        {
            this.mainActivity = mainActivity;
            this.fragment = fragment;
            this.state = state;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(mainActivity);
            progress.setTitle("Loading");
            progress.setMessage("Processing stops");
            progress.setCancelable(true);
            progress.show();

            // Cancelling the dialog dismisses it and activates a new PublicRouteSearchFragment
            // with false. The task itself is not cancelled and keeps polling.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.dismiss();

                    mainActivity.activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), false, mainActivity.transitionType);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on the thread pool rather than the UI thread. It rereads the shared Stops entry
            // in a tight loop with no pause and returns only once its sorted state equals the
            // requested one.
            boolean done = false;

            // Busy-wait until the stops reach the requested sorted state
            while(!done)
            {
                if(((Stops)mainActivity.dataObjects.get("Stops")).getSortedState() == state)
                {
                    done = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. The list is refreshed only while the fragment is visible, and
            // the sorted stops are read again from dataObjects rather than passed in by
            // doInBackground.
            if(fragment != null) {
                if(fragment.isVisible()) {
                    progress.dismiss();

                    Stops stopsList = (Stops)mainActivity.dataObjects.get("Stops");
                    List<Stop> stops = stopsList.getStops();

                    fragment.setAdapter(stops, null);
                }
            }
        }
    }
}
