/*
 * Collects a one-time pin and checks it with the server, either for a login, keyed by the saved
 * user's email address, or for a replacement, keyed by the saved user's mobile number. The mode
 * comes from itemToAuthenticate, which is read in onCreateView and again on every click. A correct
 * pin stores the returned user on MainActivity as authenticated, loads resources through
 * ResourcesLoader and then opens the transport portals screen. Each network step shows a
 * non-cancellable progress dialog through the shared mainActivity.progressDialog field, and each
 * step dismisses it before the next one replaces it. Repeated wrong pins lead to a help dialog
 * that can start a support email, and a failed resource load offers a Retry dialog that reports
 * back through onActivityResult.
 */
package com.telsario.tct.fragments.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.async.ResourcesLoader;
import com.telsario.tct.dataObjects.AuthenticationPost;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.interfaces.IResourcesLoadedComplete;
import com.telsario.tct.networking.TctApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorisationFragmentForce extends Fragment {

    /**
     * LOGIN and REPLACE are the values setItemToAuthenticate expects. PIN_TROUBLES is the request
     * code the trouble dialog returns to onActivityResult.
     */
    public static final int LOGIN = 1;
    public static final int REPLACE = 2;
    public static final int PIN_TROUBLES = 3;
    public static final String Tag = "AuthorisationFragmentForce";
    /**
     * This is a request code for onActivityResult, not a mode. It is compared only with
     * requestCode, so sharing the value 1 with LOGIN does not matter, but it must stay different
     * from PIN_TROUBLES.
     */
    private static final int RETRY_LOADING_RESOURCES = 1;
    MainActivity mainActivity;
    int itemToAuthenticate;
    boolean dialogNeedsToShow = false;   // set when the error dialog could not be shown.
    /**
     * Counts failed server pin checks for this fragment instance. Only InvalidPinThresholdReached
     * changes it, and a successful check does not reset it.
     */
    private int numberInvalidPinCount = 0;

    public void setItemToAuthenticate(int itemToAuthenticate) {
        this.itemToAuthenticate = itemToAuthenticate;
    }

    /**
     * Runs from both onCreateView and onResume, so the mode and title are set again when the
     * screen returns to the foreground.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        mainActivity.getSupportActionBar().setTitle(R.string.tct_authorisation);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 1;
        mainActivity.currentScreen = MainActivity.NORMAL;
        // The flag is cleared before the retry, so a second failure inside displayErrorMessage
        // sets it again for the next resume.
        if (dialogNeedsToShow) {
            dialogNeedsToShow = false;
            displayErrorMessage(getString(R.string.loading_resources_error));
        }
    }







    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every other method uses mainActivity, so none of them may run before the view has been
        // created.
        mainActivity = (MainActivity) getActivity();
        updateContext();

        // Inflate the layout for this fragment
        final View registrationAuthenticationView = inflater.inflate(R.layout.fragment_authorization_force, container, false);

        registrationAuthenticationView.findViewById(R.id.button_authorisation_resend_pin_force).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendPin();
            }
        });

        registrationAuthenticationView.findViewById(R.id.button_authorisation_authorise_force).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate(registrationAuthenticationView);
            }
        });

        // Login mode uses a fixed text saying the pin was emailed. Any other value, including the
        // unset default of 0, uses the one_time_pin_message resource.
        if (itemToAuthenticate == LOGIN) {
            TextView t = (TextView) registrationAuthenticationView.findViewById(R.id.textview_one_time_pin_force);
            t.setText("Your one time pin has been emailed to you.");

        } else {
            TextView t = (TextView) registrationAuthenticationView.findViewById(R.id.textview_one_time_pin_force);
            t.setText(getResources().getString(R.string.one_time_pin_message));

        }

        return registrationAuthenticationView;
    }

    private void DisplayPinTroublePopup() {
        TwoButtonDialog dialog = new TwoButtonDialog();
        dialog.initialise("Registration troubles?", "Having trouble? Let us know so we can assist you.", "ok",
                "no thanks");
        // The target fragment and PIN_TROUBLES send the dialog's result to onActivityResult, where
        // RESULT_OK starts the support email.
        dialog.setTargetFragment(this, PIN_TROUBLES);
        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Increments on every call and returns true only when the count reaches 3. The count then goes
     * back to 0. Example: the first and second failures return false, so the caller shows the
     * invalid-pin dialog. The third failure shows the trouble popup instead and returns true. A
     * fourth failure counts as 1 again.
     */
    private boolean InvalidPinThresholdReached() {
        numberInvalidPinCount++;
        if (numberInvalidPinCount == 3) {
            numberInvalidPinCount = 0;
            DisplayPinTroublePopup();
            return true;
        }
        return false;
    }

    /**
     * Requests a new pin. The request carries the saved email address for LOGIN or the saved phone
     * details for REPLACE. For any other mode, neither field is set.
     */
    public void resendPin() {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.resending_pin));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // This only catches exceptions thrown while the request is built and handed to the client.
        // Server and network failures arrive later through the callback's failure method.
        try {
            AuthenticationPost authenticationPost = new AuthenticationPost();
            if (itemToAuthenticate == LOGIN) {
                authenticationPost.setEmailAddress(mainActivity.getSavedUser().getEmailAddress());
            } else if (itemToAuthenticate == REPLACE) {
                authenticationPost.setPhoneNumberDetails(mainActivity.getSavedUser().getPhoneNumberDetails());
            }

            TctApiClient.getTctApiClient(mainActivity).postPin(authenticationPost, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.initialise(getString(R.string.resend_pin_success_title), "New pin successfully sent.",
                            getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager, "dialog");
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.initialise(getString(R.string.resend_pin_failed_title), "An error occurred while trying to send you a " +
                                    "new pin.",
                            getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager, "dialog");
                }
            });
        } catch (Exception ex) {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.resend_pin_failed_title), getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Hides the keyboard first. If itemToAuthenticate is neither LOGIN nor REPLACE, nothing else
     * happens.
     */
    public void authenticate(View view) {
        mainActivity.hideKeyboard();

        switch (itemToAuthenticate) {
            case LOGIN:
                authenticateLogin(view);
                break;
            case REPLACE:
                authenticateReplacement(view);
                break;
        }
    }

    public void authenticateLogin(final View view) {
        // The progress dialog is shown before the pin is validated, so the early return below has
        // to dismiss it.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.registration_pin_loading_title));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        final EditTextClearable pin = (EditTextClearable) view.findViewById(R.id.editTextOneTimePinForce);
        String temPin = pin.getText().toString();
        // The pin must be exactly five characters. For example, "1234" or "123456" sets the field
        // error and returns without a network call, and it does not count toward the failure
        // threshold.
        if (temPin.length() != 5) {
            pin.setError(getString(R.string.invalid_pin));
            mainActivity.progressDialog.dismiss();
            return;
        }

        // Comes from the user that LoginFragment stores before it opens this screen.
        final String emailAddress = mainActivity.getSavedUser().getEmailAddress();

        try {
            TctApiClient.getTctApiClient(mainActivity).getAuthentication(emailAddress, temPin, "Login", new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // The user returned by the server is marked authenticated here, before it
                    // replaces the saved user.
                    user.setAuthenticated(true);

                    mainActivity.setUser(user);
                    mainActivity.progressDialog.dismiss();
                    // false makes loadResources pass 1 to ResourcesLoader.
                    loadResources(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();
                    // Any RetrofitError counts toward the threshold, whether it is a network error
                    // or a rejected pin.
                    if (!InvalidPinThresholdReached()) {
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(getString(R.string.registration_pin_failed_title), getString(R.string.invalid_pin),
                                getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }
                }
            });
        } catch (Exception ex) {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title), getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    public void authenticateReplacement(final View view) {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.replace_loading_message));
        mainActivity.progressDialog.setTitle(getString(R.string.replace_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        final EditText pin = (EditText) view.findViewById(R.id.editTextOneTimePinForce);
        String temPin = pin.getText().toString();

        // The mobile number is read before the length check, so the saved user's phone details are
        // used even when the pin is rejected locally.
        final String mobileNumber = mainActivity.getSavedUser().getPhoneNumberDetails().getMobileNumber();
        if (temPin.length() != 5) {
            pin.setError(getString(R.string.invalid_pin));
            mainActivity.progressDialog.dismiss();
            return;
        }
        try {
            TctApiClient.getTctApiClient(mainActivity).getAuthentication(mobileNumber, temPin, "Replacement", new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        user.setAuthenticated(true);

                        mainActivity.setUser(user);
                        mainActivity.progressDialog.dismiss();
                        // true makes loadResources pass 2 to ResourcesLoader.
                        loadResources(true);

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mainActivity.progressDialog.dismiss();
                        if (!InvalidPinThresholdReached()) {
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.initialise(getString(R.string.replace_error_title), getString(R.string.invalid_pin),
                                    getString(R.string.ok));
                            dialog.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
                });
        } catch (Exception ex)
        {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title), getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Turns the flag into the loader's numeric argument: false gives 1 and true gives 2. The
     * loader reports back through onResourcesLoadedCompleted on the callback.
     */
    public void loadResources(boolean isPinEntered) {
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_resources_message));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        int pinEntered = 1;
        if (isPinEntered) {
            pinEntered = 2;
        }

        new ResourcesLoader(mainActivity, true, pinEntered, new IResourcesLoadedComplete() {
            @Override
            public void onResourcesLoadedCompleted(boolean hasResources) {
                // The dialog is dismissed before the isAdded check, so it does not stay on screen
                // when the fragment has been detached.
                mainActivity.progressDialog.dismiss();
                // After a rotation this screen is gone; the app starts again from Welcome.
                if (!isAdded())
                    return;
                if (hasResources) {
                    // hasResources is set only on success. A failure leaves it unchanged and
                    // offers Retry.
                    mainActivity.hasResources = true;
                    showTransportPortals();
                } else {
                    // Show error message.
                    displayErrorMessage(getResources().getString(R.string.loading_resources_error));
                }
            }
        }).execute();
    }

    /**
     * The dialog cannot be cancelled, so Retry is the only way out; it returns through
     * onActivityResult with RETRY_LOADING_RESOURCES. If show throws, dialogNeedsToShow records
     * that the dialog was not shown, and onResume shows it.
     */
    private void displayErrorMessage(String message) {
        try {
            OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
            dialog.initialise(getString(R.string.error), message, getString(R.string.retry));
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, RETRY_LOADING_RESOURCES);
            dialog.show(mainActivity.fragmentManager, "dialog");
        } catch (Exception ex) {
            dialogNeedsToShow = true;
        }
    }


    /**
     * Gives the mode label used in the support email body. An unset or unrecognised mode returns
     * "Unknown".
     */
    private String getStateString() {
        switch (itemToAuthenticate) {
            case LOGIN:
                return "Log in";
            case REPLACE:
                return "Replace";
        }
        return "Unknown";
    }


    /**
     * Builds the plain-text email body from the platform, the app version name, the mode label and
     * the saved email address. If the package lookup fails, the version line is missing, but its
     * newline is still appended, which leaves a blank line.
     */
    private String getEmailBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("Hi, I am having trouble authorising my app. ");
        sb.append("\n");
        sb.append("\n");
        sb.append("Platform: Android");
        sb.append("\n");

        // Get app versioning info.
        try {
            sb.append("Version: " + mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore; the version line is left out.
        }
        sb.append("\n");

        // Get registration info.
        sb.append("Type: " + getStateString());
        sb.append("\n");
        sb.append("Email: " + mainActivity.getSavedUser().getEmailAddress());

        return sb.toString();
    }

    /**
     * The recipient is the email address from the about record in databaseManager. The chooser
     * lets the user pick which app sends the message.
     */
    private void SendEmail() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{mainActivity.databaseManager.getAboutTct().getEmailAddress()});
        Email.putExtra(Intent.EXTRA_SUBJECT, "TCT Authorisation Issue");
        Email.putExtra(Intent.EXTRA_TEXT, getEmailBody());
        startActivity(Intent.createChooser(Email, "Send Email"));
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Retry always calls loadResources(true), so the loader receives 2 even when the screen
        // was opened for a login.
        switch (requestCode) {
            case RETRY_LOADING_RESOURCES:
                loadResources(true);
                break;
            case PIN_TROUBLES:
                if (resultCode == Activity.RESULT_OK) {
                    SendEmail();
                }
                break;
        }
    }


    /**
     * Runs only after resources have loaded. It clears the back stack before activating the
     * portals fragment, then shows the success toast.
     */
    public void showTransportPortals() {
        mainActivity.clearBackStack();
        mainActivity.activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), false,
                FragmentTransaction.TRANSIT_ENTER_MASK);
        mainActivity.notifyUserWithToast(getString(R.string.authentication_successfull));
    }


}
