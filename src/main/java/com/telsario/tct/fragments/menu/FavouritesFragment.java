package com.telsario.tct.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.FavouriteAdapter;
import com.telsario.tct.dataObjects.Favourites;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;

/**
 * Lists saved favourites, or shows an empty message when there are none.
 */
public class FavouritesFragment extends Fragment {

    public static String Tag = "FavouritesFragment";
    MainActivity mainActivity;
    // Request codes for errors.
    private static final int ERROR_LOADING_FAVOURITES = 1;

    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.getSupportActionBar().setTitle(R.string.favourites);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
    }

    public FavouritesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment is already attached in onCreate, so the activity is available. Setting it
        // here lets onResume and onCreateView use it.
        mainActivity = (MainActivity)getActivity();
        updateContext();
        mainActivity.hideFooters(); // Hide the footers on this screen.
        mainActivity.gotoState = 5;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    /**
     * Called when the fragment is created.
     *
     * @param inflater           [In] LayoutInflater to inflate views in the fragment.
     * @param container          [In] View group.
     * @param savedInstanceState [In] State.
     * @return View that was created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_favourites, container, false);

        // Display the saved searches.
        bindAdapter(v);

        return v;
    }

    /**
     * Needs the view to exist, since getView is dereferenced.
     */
    public void showNoFragments() {
        getView().findViewById(R.id.favourites_none_to_display).setVisibility(View.VISIBLE);
    }

    private void handleError() {
        // Any progress dialog is dismissed before the error dialog is shown.
        mainActivity.progressDialog.dismiss();
        OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
        dialog.initialise(getString(R.string.error),
                getString(R.string.error_loading_favourites),
                getString(R.string.ok));
        // The dialog reports back with ERROR_LOADING_FAVOURITES, which onActivityResult handles by
        // navigating back.
        dialog.setTargetFragment(this, ERROR_LOADING_FAVOURITES);
        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Binds the saved favourites to the view.
     *
     * @param view [In] View that has been created by the fragment.
     */
    private void bindAdapter(View view) {

        View currentView = view;

        // A null argument means the call came after creation, so the fragment's current view is
        // used.
        if (view == null) {
            currentView = getView();
        }

        Favourites favourites = mainActivity.databaseManager.getFavourites();

        // With no favourites, only the empty message is shown and the list view is left as it is.
        if (favourites.getFavourites().size() == 0) {
            currentView.findViewById(R.id.favourites_none_to_display).setVisibility(View.VISIBLE);
        } else {
            currentView.findViewById(R.id.favourites_none_to_display).setVisibility(View.GONE);
            FavouriteAdapter adapter = new FavouriteAdapter(mainActivity.getApplicationContext(),
                    mainActivity, this);
            adapter.updateFavourites(favourites.getFavourites());
            ListView favouritesListView = (ListView) currentView.findViewById(R.id.listview_favourites);
            favouritesListView.setVisibility(View.VISIBLE);
            favouritesListView.setAdapter(adapter);
        }
    }

    /**
     * Method called when the dialog resumes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ERROR_LOADING_FAVOURITES: {
                // Dismissing the error leaves this screen through back navigation.
                mainActivity.onBackPressed();
                break;
            }
        }
    }
}
