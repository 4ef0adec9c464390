/*
 * Shows a list of operators as tappable text rows and opens the route map of the one tapped.
 * onCreateView builds the list from the Operators cached in mainActivity.dataObjects under
 * "Operators", or else calls getOperators, which fetches them through WimtApiClient behind a
 * blocking progress dialog and caches them on success. Each row's click listener hands that
 * operator's route map URL to a new SystemMapImageDisplayFragment. On a failed fetch,
 * displayErrorMessage shows a one-button dialog targeted at this fragment, and a result with its
 * request code in onActivityResult leaves for MainMenuFragment.
 */
package com.telsario.tct.fragments.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Operator;
import com.telsario.tct.dataObjects.Operators;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.networking.WimtApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SystemMapFragment extends Fragment {
    public static String Tag = "SystemMapFragment";
    /**
     * Request code that links the error dialog to onActivityResult; it only has to match the check
     * there.
     */
    private static final int ERROR_LOADING_OPERATORS = 1;

    /**
     * Assigned in onCreateView, which runs before onResume and before any fetch callback, so every
     * other method can use it.
     */
    public MainActivity mainActivity;

    /**
     * Called from both onCreateView and onResume, so the mode, title and screen flag are set again
     * every time this fragment resumes.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.getSupportActionBar().setTitle(R.string.pick_a_map);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_map, container, false);

        mainActivity=(MainActivity) getActivity();
        mainActivity.gotoState=5;

        updateContext();

        // Once a fetch has succeeded, the cached Operators let a recreated view build its list at
        // once, with no network call.
        if(mainActivity.dataObjects.containsKey("Operators")) {
            displayList(view, ((Operators)mainActivity.dataObjects.get("Operators")));
        }else{
            getOperators();
        }
        return view;
    }

    private void getOperators() {
        // The dialog is kept on the activity and cannot be cancelled, so the user waits for an
        // outcome; success, failure and the catch branch each dismiss it.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_resources_message));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // The catch handles exceptions thrown while the request is being built or queued; errors
        // that happen during the request itself reach failure() instead.
        try {
            WimtApiClient.getWimtApiClient(mainActivity)
                    .getOperators(new Callback<Operators>() {
                        @Override
                        public void success(Operators operators, Response response) {
                            mainActivity.progressDialog.dismiss();

                            mainActivity.dataObjects.put("Operators", operators);
                            // The callback fires after onCreateView has returned, so the list is
                            // built on getView() rather than on a held view, if the screen still
                            // has one.
                            if (getView() != null)
                                displayList(operators);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mainActivity.progressDialog.dismiss();

                            // As in success, nothing is shown once the fragment no longer has a
                            // view.
                            if (getView() != null)
                                displayErrorMessage(getString(R.string.error_loading_operators));
                        }
                    });
        }catch (Exception e){
            mainActivity.progressDialog.dismiss();

            // There is no view check here because this runs synchronously inside onCreateView,
            // before the view is returned, and the dialog does not use the view.
            displayErrorMessage(getString(R.string.error_loading_operators));
        }
    }

    /**
     * Used from the fetch callback; it relies on getView() being non-null, which the caller
     * checks.
     */
    private void displayList(Operators operators) {
        displayList(getView(), operators);
    }

    /**
     * Each operator becomes a TextView stacked under the previous one with RelativeLayout.BELOW,
     * using ids counted up from 1. For example, three operators get ids 1, 2 and 3: row 2 sits
     * below 1, row 3 below 2, and row 1 has no rule, so it stays at the top. An empty list adds no
     * rows.
     */
    private void displayList(View view, Operators operators) {
        RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.system_map_relative_layout);

        // -1 marks the first row, since the generated ids start at 1.
        int previousId = -1;
        int id = 0;
        // The loop variable is final so that each click listener captures its own operator.
        for(final Operator operator : operators.getOperators()) {
            TextView t = new TextView(view.getContext());
            t.setId(++id);
            t.setText(operator.getName());

            // getDimension returns pixels as a float; the cast drops the fraction.
            t.setHeight((int)getResources().getDimension(R.dimen.button_size_medium));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) getResources().getDimension(R.dimen.image_button_padding);
            params.setMargins(margin, margin, margin, margin);
            // The text appearance is applied before setTextColor so that the explicit colour
            // overrides any colour the style sets.
            t.setTextAppearance(view.getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
            t.setTextColor(getResources().getColor(R.color.git));
            t.setGravity(Gravity.CENTER_VERTICAL);

            if(previousId != -1) {//Not first so move to just under the previous
                params.addRule(RelativeLayout.BELOW, previousId);
            }

            t.setLayoutParams(params);

            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL must be set before the new fragment's view is created, because it
                    // starts loading the image in onCreateView.
                    SystemMapImageDisplayFragment fragment = new SystemMapImageDisplayFragment();
                    fragment.setUrlString(operator.getRouteMapUrl());
                    mainActivity.activateFragment(SystemMapImageDisplayFragment.Tag, fragment, true, mainActivity.transitionType);
                }
            });

            layout.addView(t);

            previousId = t.getId();
        }
    }

    /**
     * Because the dialog cannot be cancelled, its button is the only way out, and the target
     * fragment plus request code carry its result to onActivityResult.
     */
    private void displayErrorMessage(String message){
        OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
        dialog.initialise(getString(R.string.error), message, getString(R.string.ok));
        dialog.setCancelable(false);

        dialog.setTargetFragment(SystemMapFragment.this, ERROR_LOADING_OPERATORS);
        dialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so any result with this code leaves the screen.
        if (requestCode == ERROR_LOADING_OPERATORS) {
            mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), false, mainActivity.transitionType);
        }
    }
}
