package com.telsario.tct.fragments.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.async.ResourcesLoader;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.fragments.privateTransport.PrivateTransportFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;
import com.telsario.tct.interfaces.IResourcesLoadedComplete;
import com.telsario.tct.utilities.DateUtility;

import java.util.Date;

/**
 * Entry screen with login and registration buttons. Creating the view checks Google Play services,
 * then either prompts the user to install them or loads the resources; a user with a token then
 * goes on to the TCT module, which replaces this screen.
 */
public class WelcomeFragment extends Fragment {

    public static String Tag = "WelcomeFragment";
    // Request codes for errors.
    private static final int RETRY_LOADING_RESOURCES = 1;
    private static final int SETTING_GPS = 2;
    MainActivity mainActivity;
    Button loginButton;
    Button registerButton;
    boolean dialogNeedsToShow = false;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode and title are set again on every resume because other screens change the shared
        // action bar while this one is in the back stack.
        updateContext();
        if (dialogNeedsToShow) {
            dialogNeedsToShow = false;
            displayErrorMessage(getString(R.string.loading_resources_error));
        }
    }

    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        mainActivity.getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mainActivity must be assigned here, before anything uses it. onResume runs after
        // onCreateView and relies on it through updateContext.
        mainActivity = (MainActivity) getActivity();
        mainActivity.gotoState = 6;
        mainActivity.currentScreen = MainActivity.NORMAL;
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        loginButton = (Button) v.findViewById(R.id.button_welcome_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoginScreen(v);
            }
        });
        registerButton = (Button) v.findViewById(R.id.button_welcome_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRegistrationScreen(v);
            }
        });
        v.findViewById(R.id.button_welcome_powered_by_wimt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWimtWebsite(v);
            }
        });

        // Without Play services, loading is deferred until the user taps the install dialog's
        // button. The dialog cannot be cancelled, so that button is the only way on.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mainActivity) != ConnectionResult.SUCCESS) {
            buildAlertMessageNoGps();
        } else {
            loadAllResources(mainActivity.hasAppToken());
        }

        return v;
    }

    /**
     * A missing or unparseable stored date always reports that an update is needed.
     */
    private boolean needsResourceUpdate() {
        if (mainActivity.getSharedPreferences().contains("TctResourcesAndStopsUpdatedDate")) {
            // Check if date might be corrupted.
            Date updatedDate;
            try {
                // Any exception counts as corruption.
                updatedDate = DateUtility.isoFormatStringToUtcDate(mainActivity.getSharedPreferences().getString("TctResourcesAndStopsUpdatedDate", null));
            } catch (Exception ex) {
                return true;
            }

            Date currentDate = DateUtility.getCurrentDateUtc();

            // An update is needed once the stored date is a week or more away.
            return !DateUtility.datesAreSameWeek(currentDate, updatedDate);
        } else {
            return true;
        }
    }

    /**
     * Loads the app's resources, with the journey API's part too when the user has a token, and
     * then starts the TCT module for that user. Without a token this screen stays, with its login
     * and registration buttons. A failure offers a retry.
     */
    private void loadAllResources(final boolean hasToken) {
        // Resources loaded earlier in this run, as the PIN screens do, are not loaded again.
        if (mainActivity.hasResources) {
            if (hasToken)
                startTct();
            return;
        }

        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_resources_message));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        new ResourcesLoader(mainActivity, needsResourceUpdate(),
                hasToken ? ResourcesLoader.TCT_AND_WIMT : ResourcesLoader.TCT_ONLY, new IResourcesLoadedComplete() {
            @Override
            public void onResourcesLoadedCompleted(boolean success) {
                mainActivity.progressDialog.dismiss();
                // After a rotation this screen is gone; the new one loads the resources again.
                if (!isAdded())
                    return;

                if (success) {
                    mainActivity.hasResources = true;
                    if (hasToken)
                        startTct();
                } else {
                    displayErrorMessage(getString(R.string.loading_resources_error));
                }
            }
        }).execute();
    }

    /**
     * Method that builds the alert message shown when Google Play services are unavailable.
     */
    private void buildAlertMessageNoGps() {
        // The dialog is not cancelable, so the positive button is the only way to dismiss it and
        // continue loading.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setMessage(getString(R.string.google_play_not_installed))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        try {
                            // Tries the Play Store app first. It falls back to the web page when
                            // no activity handles the market scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.google.android.gms")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
                        }
                        // Loading continues as soon as the store is launched. It does not wait for
                        // Play services to be installed.
                        loadAllResources(mainActivity.hasAppToken());
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Method that is called when the login button is clicked.
     *
     * @param view [In] View that was clicked.
     */
    public void showLoginScreen(View view) {
        // Only continue if the resources have been loaded.
        if (mainActivity.hasResources) {
            mainActivity
                    .activateFragment(LoginFragment.Tag, new LoginFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
        }
    }

    /**
     * Method that is called when the register button is clicked.
     *
     * @param view [In] View that was clicked.
     */
    public void showRegistrationScreen(View view) {
        // Only continue if the resources have been loaded.
        if (mainActivity.hasResources) {
            mainActivity
                    .activateFragment("RegistrationFragment", new RegistrationFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
        }
    }

    public void showWimtWebsite(View view) {
        String url = "http://www.transitapp-za.example/";

        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + "http://www.transitapp-za.example/";
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // SETTING_GPS continues loading on both OK and cancel; on OK the Play Store is opened
        // first. RETRY_LOADING_RESOURCES is the request code given to the error dialog.
        switch (requestCode) {

            case SETTING_GPS:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }
                    loadAllResources(mainActivity.hasAppToken());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    loadAllResources(mainActivity.hasAppToken());
                }
                break;
            case RETRY_LOADING_RESOURCES:
                loadAllResources(mainActivity.hasAppToken());
                break;
        }

    }

    /**
     * Method that is used to display an error
     * message to the user.
     *
     * @param message [In] Message to display.
     */
    private void displayErrorMessage(String message) {

        // Any failure while building or showing the dialog is swallowed, and dialogNeedsToShow
        // records that it was not shown, for onResume to show it.
        try {
            OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
            dialog.initialise(getString(R.string.error),
                    message,
                    getString(R.string.retry));
            dialog.setCancelable(false);
            // Ties the dialog to RETRY_LOADING_RESOURCES, which onActivityResult handles by
            // loading again.
            dialog.setTargetFragment(this, RETRY_LOADING_RESOURCES);
            dialog.show(mainActivity.fragmentManager, "dialog");
        } catch (Exception ex) {
            dialogNeedsToShow = true;
        }

    }

    /**
     * Method that is called when the TCT module is started.
     */
    public void startTct() {
        // Sort stops here.
        mainActivity.sortStops();

        // Check if session is saved.
        if (mainActivity.getSharedPreferences().getBoolean("load_into_previous_portal", true) &&
                mainActivity.getSharedPreferences().contains("previous_protal_used")) {

            // The resume preference defaults to true, so a saved portal is reopened unless it has
            // been switched off. Any stored portal name other than "PublicTransport", compared
            // case-insensitively, opens the private transport portal.
            if (mainActivity.getSharedPreferences().getString("previous_protal_used", "").equalsIgnoreCase("PublicTransport")) {
                mainActivity.activateFragment("PublicTransportFragment",
                        new PublicTransportFragment(), false,
                        mainActivity.transitionType);

                // hasResources is set in every branch. Until then the login and registration
                // buttons do nothing.
                mainActivity.hasResources = true;
                return;
            } else {
                mainActivity.activateFragment("PrivateTransportFragment",
                        new PrivateTransportFragment(), false,
                        mainActivity.transitionType);

                mainActivity.hasResources = true;
                return;
            }
        } else {
            mainActivity.activateFragment("TransportPortalsFragment",
                    new TransportPortalsFragment(), false,
                    mainActivity.transitionType);

            mainActivity.hasResources = true;
        }
    }
}
