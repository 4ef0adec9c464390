/*
 * Drives the one-time-pin screen that confirms a user's phone number or email after registration,
 * a number change or an email change. The state field decides which request the resend and
 * authorise buttons send, and what happens on success: the two phone flows mark the saved user
 * authenticated and then load resources, while the email flow clears the email-authentication flag
 * and opens the main menu. All requests share the activity's single progressDialog field, which
 * each path shows first and dismisses in its callback or catch block. Resource loading repeats
 * through an error dialog whose result calls loadResources again, until loading succeeds and the
 * transport portals screen replaces the back stack. Three rejected pins in a row bring up a help
 * dialog that can open a pre-filled support email.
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

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.async.ResourcesLoader;
import com.telsario.tct.dataObjects.AuthenticationPost;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.dataObjects.UserUpdateResponse;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.menu.MainMenuFragment;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.interfaces.IResourcesLoadedComplete;
import com.telsario.tct.networking.TctApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthorisationFragment extends Fragment
{
    /**
     * Assigned in onCreateView; every other method, including onResume and the network callbacks,
     * dereferences it, so none of them may run before the view is created.
     */
    MainActivity    mainActivity;
    /**
     * Set when the retry dialog cannot be shown; onResume checks it and shows the loading error
     * again.
     */
    boolean         dialogNeedsToShow   = false;

    /**
     * Request code for the retry dialog's target fragment. It shares the value 1 with
     * NUMBER_CHANGED, but the two are used in different places: one as a request code, the other
     * as a state.
     */
    private static final int RETRY_LOADING_RESOURCES = 1;
    /**
     * The first three values are states read by resendPin, authorise and getStateString.
     * PIN_TROUBLES is only used as the request code of the help dialog.
     */
    public static final int REGISTRATION = 0;
    public static final int NUMBER_CHANGED = 1;
    public static final int EMAIL_AUTHENTICATION = 2;
    public static final int PIN_TROUBLES = 3;

    private int     state               = REGISTRATION;
    /**
     * Counts consecutive rejected pins for this fragment instance. InvalidPinThresholdReached
     * resets it to 0 when it reaches 3.
     */
    private int     numberInvalidPinCount = 0;

    public static final String Tag = "AuthorisationFragment";

    /**
     * Defaults to the registration flow. Callers switch flows with setState, which must happen
     * before onCreateView, because that method reads state to decide whether to send an email pin
     * straight away.
     */
    public AuthorisationFragment() {this.state = REGISTRATION;}
    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Called from both onCreateView and onResume, so the login mode and title are restored
     * whenever the fragment comes back into view.
     */
    private void updateContext()
    {
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        mainActivity.getSupportActionBar().setTitle(R.string.tct_authorisation);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateContext();
        // Reset on every resume. The reasons for these values are kept in MainActivity.
        mainActivity.gotoState       = 1;
        mainActivity.currentScreen   = MainActivity.NORMAL;
        // Clears the flag before retrying, so a second failure in displayErrorMessage can set it
        // again and nothing is shown twice.
        if (dialogNeedsToShow)
        {
            dialogNeedsToShow = false;
            displayErrorMessage(getString(R.string.loading_resources_error));
        }
    }

/**
* Overridden methods
* */

    @Override
    public View onCreateView(LayoutInflater   inflater,
                             ViewGroup        container,
                             Bundle           savedInstanceState)
    {
        mainActivity = (MainActivity)getActivity();

        // *** Update Application Context Bar/Menu Bar ***
        updateContext();

        // The three click handlers capture this root view and pass it on; authorise later finds
        // the pin field inside it.
        final View registrationAuthenticationView = inflater.inflate(R.layout.fragment_authorisation,
                                                               container,
                                                               false);
        View resendPinButton = registrationAuthenticationView.findViewById(R.id.button_authorisation_resend_pin);
        resendPinButton.setOnClickListener(new View.OnClickListener()
                                           {
                                               @Override
                                               public void onClick(View v)
                                               {
                                                   resendPin(registrationAuthenticationView);
                                               }
                                           }
        );
        View authoriseButton = registrationAuthenticationView.findViewById(R.id.button_authorisation_authorise);
        authoriseButton.setOnClickListener(new View.OnClickListener()
                                           {
                                               @Override
                                               public void onClick(View v)
                                               {
                                                   authorise(registrationAuthenticationView);
                                               }
                                           }
        );
        View laterButton = registrationAuthenticationView.findViewById(R.id.button_authorisation_later);
        laterButton.setOnClickListener(new View.OnClickListener()
                                       {
                                           @Override
                                           public void onClick(View v)
                                           {
                                               skipAuthorisation(registrationAuthenticationView);
                                           }
                                       }
        );


        // In the email flow no pin has been sent yet when the screen opens, so one is requested as
        // soon as the view is built.
        if (state == EMAIL_AUTHENTICATION)
        {
            resendPin(registrationAuthenticationView);
        }

        return registrationAuthenticationView;
    }

    /**
     * Targets this fragment with PIN_TROUBLES, so the dialog's answer comes back through
     * onActivityResult, where RESULT_OK opens the support email.
     */
    private void DisplayPinTroublePopup()
    {
        TwoButtonDialog dialog = new TwoButtonDialog();
        dialog.initialise("Registration troubles?", "Having trouble? Let us know so we can assist you.", "ok", "no thanks");
        dialog.setTargetFragment(this, PIN_TROUBLES);

        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Called from each authorise failure callback. It returns true when it has already shown the
     * help popup, so the caller skips its own invalid-pin dialog. For example, failures one and
     * two show the invalid-pin dialog, failure three shows the help popup and resets the count,
     * and failure four counts as one again.
     */
    private boolean InvalidPinThresholdReached()
    {
        numberInvalidPinCount++;

        if (numberInvalidPinCount == 3)
            {
            numberInvalidPinCount = 0;
            DisplayPinTroublePopup();
            return true;
        }

        return false;
    }

    /**
     * Email state calls patchPin with the saved email address; every other state calls postPin
     * with the saved phone number details. Both callbacks dismiss the shared progress dialog and
     * report the result in a one-button dialog.
     */
    public void resendPin(View authorisationView)
    {
        // Stored on the activity rather than locally, so the asynchronous callbacks and
        // loadResources can reach and replace the same dialog.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.resending_pin));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        try
        {
            if (state == EMAIL_AUTHENTICATION)
            {
                AuthenticationPost post = new AuthenticationPost();
                post.setEmailAddress(mainActivity.getSavedUser().getEmailAddress());

                TctApiClient.getTctApiClient(mainActivity).patchPin(post, new Callback<String>()
                {
                    public void success(String response, Response rawResponse)
                    {
                        mainActivity.progressDialog.dismiss();

                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(  AuthorisationFragment.this.getString(R.string.resend_pin_success_title),
                                "New pin successfully sent.",
                                AuthorisationFragment.this.getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        mainActivity.progressDialog.dismiss();

                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(  AuthorisationFragment.this.getString(R.string.resend_pin_failed_title),
                                "An error occurred while trying to send you a new pin.",
                                AuthorisationFragment.this.getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }
                });
            }
            else
            {
                AuthenticationPost post = new AuthenticationPost();
                post.setPhoneNumberDetails(mainActivity.getSavedUser().getPhoneNumberDetails());

                TctApiClient.getTctApiClient(mainActivity).postPin(post, new Callback<String>()
                {
                    public void success(String response, Response rawResponse)
                    {
                        mainActivity.progressDialog.dismiss();

                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(  AuthorisationFragment.this.getString(R.string.resend_pin_success_title),
                                "New pin successfully sent.",
                                AuthorisationFragment.this.getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        mainActivity.progressDialog.dismiss();

                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(  AuthorisationFragment.this.getString(R.string.resend_pin_failed_title),
                                "An error occurred while trying to send you a new pin.",
                                AuthorisationFragment.this.getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }
                });
            }
        }
        catch(Exception e)
        {
            // Only exceptions thrown while the request is being built end up here, for example
            // from reading the saved user. Network errors arrive in the callbacks' failure methods
            // instead.
            mainActivity.progressDialog.dismiss();

            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title),
                    getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Checks the entered pin locally, then sends it with patchAuthentication along with an
     * identifier and a purpose string chosen by state. If state matches none of the three flows,
     * nothing is sent and the progress dialog stays open.
     */
    public void authorise(View authorisationView)
    {
        mainActivity.hideKeyboard();

        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.registration_pin_loading_title));
        mainActivity.progressDialog.setTitle(getString(R.string.registration_pin_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        EditTextClearable textPin = (EditTextClearable) authorisationView.findViewById(R.id.editTextOneTimePin);
        final String codeEntered = textPin.getText().toString();

        // Exactly five characters are required. Any other length, including empty, marks the field
        // with an error and closes the progress dialog without any network call.
        if (codeEntered.length() != 5)
        {
            textPin.setError(getString(R.string.invalid_pin));
            mainActivity.progressDialog.dismiss();
            return;
        }

        try
        {
            // Read for every state, including the email flow, which does not use it. A missing
            // phone number therefore throws into the catch below even when only the email is being
            // confirmed.
            String mobileNumber = mainActivity.getSavedUser().getPhoneNumberDetails().getMobileNumber();
            final User user = mainActivity.getSavedUser();

            if(state == REGISTRATION)
            {
                TctApiClient.getTctApiClient(mainActivity).patchAuthentication(mobileNumber, codeEntered, "Registration", new Callback<UserUpdateResponse>()
                {
                    public void success(UserUpdateResponse response, Response rawResponse)
                    {
                        // The user object was read before the request was sent. It is updated and
                        // then saved back through setUser, so the flag persists beyond this
                        // screen.
                        user.setAuthenticated(true);
                        mainActivity.setUser(user);
                        mainActivity.notifyUserWithToast(getString(R.string.authentication_successfull));
                        mainActivity.progressDialog.dismiss();

                        // Registration is successfully completed
                        loadResources();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        mainActivity.progressDialog.dismiss();

                        // Reached for any RetrofitError, network faults included, so those also
                        // count towards the three-failure help popup.
                        if (!InvalidPinThresholdReached())
                        {
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.initialise(getString(R.string.registration_pin_failed_title),
                                    getString(R.string.invalid_pin),
                                    getString(R.string.ok));
                            dialog.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
                });
            }
            else if (state == NUMBER_CHANGED)
            {
                // Sends the mobile number as the identifier, with the same purpose string as the
                // email flow below. Success then runs the same steps as registration.
                TctApiClient.getTctApiClient(mainActivity).patchAuthentication(mobileNumber, codeEntered, "EmailUpdate", new Callback<UserUpdateResponse>()
                {
                    public void success(UserUpdateResponse response, Response rawResponse)
                    {
                        mainActivity.progressDialog.dismiss();

                        user.setAuthenticated(true);
                        mainActivity.setUser(user);

                        // Registration is successfully replaced
                        mainActivity.notifyUserWithToast(getString(R.string.authentication_successfull));

                        loadResources();
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        mainActivity.progressDialog.dismiss();

                        if (!InvalidPinThresholdReached())
                        {
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.initialise(getString(R.string.registration_pin_failed_title),
                                    getString(R.string.invalid_pin),
                                    getString(R.string.ok));
                            dialog.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
                });
            }
            else if (state == EMAIL_AUTHENTICATION)
            {
                // Uses the saved email address as the identifier instead of the mobile number.
                TctApiClient.getTctApiClient(mainActivity).patchAuthentication(mainActivity.getSavedUser().getEmailAddress(), codeEntered,"EmailUpdate", new Callback<UserUpdateResponse>()
                {
                    public void success(UserUpdateResponse response, Response rawResponse)
                    {
                        mainActivity.progressDialog.dismiss();
                        // Success in this flow leaves the authenticated flag alone. It only clears
                        // the email requirement and goes straight to the main menu without
                        // reloading resources.
                        user.setEmailAuthRequired(false);
                        mainActivity.setUser(user);

                        mainActivity.notifyUserWithToast(getString(R.string.authentication_successfull));
                        mainActivity.activateFragment("MainMenuFragment",
                                new MainMenuFragment(),
                                false,
                                mainActivity.transitionType);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError)
                    {
                        mainActivity.progressDialog.dismiss();

                        if (!InvalidPinThresholdReached())
                        {
                            OneButtonDialog dialog = new OneButtonDialog();
                            dialog.initialise(getString(R.string.registration_pin_failed_title),
                                    getString(R.string.invalid_pin),
                                    getString(R.string.ok));
                            dialog.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            mainActivity.progressDialog.dismiss();

            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title),
                    getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Shows a toast and loads resources without changing the user's authenticated flag, so the
     * saved user stays unauthenticated.
     */
    public void skipAuthorisation(View authorisationView)
    {
        mainActivity.notifyUserWithToast(getString(R.string.authentication_skipped));
        loadResources();
    }

    public void showTransportPortals()
    {
        // Clearing the back stack first means the back button cannot return to this login screen
        // from the portals.
        mainActivity.clearBackStack();
        mainActivity.activateFragment("TransportPortalsFragment",
                new TransportPortalsFragment(),
                false,
                FragmentTransaction.TRANSIT_ENTER_MASK);
    }


    /**
     * Replaces the activity's shared progress dialog with a loading one, then runs ResourcesLoader
     * asynchronously. The callback below decides whether to move on to the transport portals or to
     * offer a retry.
     */
    public void loadResources()
    {
        // *** SHOW PROGRESS INDICATOR / LOADING DIALOG ***
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_resources_message));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        // The second and third arguments are passed unchanged to ResourcesLoader; their meaning is
        // defined by that class.
        ResourcesLoader resourceLoader = new ResourcesLoader(mainActivity,true,RETRY_LOADING_RESOURCES,new IResourcesLoadedComplete()
        {
            @Override

            public void onResourcesLoadedCompleted(boolean success)
            {
                // *** DISMISS PROGRESS INDICATOR / LOADING DIALOG ***
                mainActivity.progressDialog.dismiss();
                // After a rotation this screen is gone; the app starts again from Welcome.
                if (!isAdded())
                    return;

                // hasResources is set only on success. On failure the retry dialog sends
                // RETRY_LOADING_RESOURCES to onActivityResult, which calls this method again, so
                // loading repeats until it succeeds.
                if(success)
                {
                    mainActivity.hasResources = true;
                    showTransportPortals();
                }
                else
                {
                    // OTHERWISE RETRIEVE RESOURCES AGAIN
                    displayErrorMessage(getResources().getString(R.string.loading_resources_error));
                }
            }
        });

        resourceLoader.execute();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is its retry button. Its target request
     * code brings control back into onActivityResult.
     */
    private void displayErrorMessage(String error)
    {
        try
        {
            OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
            dialog.initialise(getString(R.string.error), error, getString(R.string.retry));
            dialog.setCancelable(false);
            dialog.setTargetFragment(this, RETRY_LOADING_RESOURCES);
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
        catch(Exception e) // if the activity is paused, the dialog will need to show when it is resumed
        {
            dialogNeedsToShow = true;
        }
    }

    /**
     * Labels the flow in the support email body. Any state outside the three flows, such as
     * PIN_TROUBLES, gives "Unknown".
     */
    private String getStateString()
    {
        switch(state)
        {
            case REGISTRATION:
                return "Registration";

            case NUMBER_CHANGED:
                return "Mobile number replacement";

            case EMAIL_AUTHENTICATION:
                return "Email replacement";
        }

        return "Unknown";
    }

    /**
     * Builds plain text with a greeting, platform, app version, flow type and local mobile number,
     * with a blank line after the greeting and one line per field after that.
     */
    private String getEmailBody()
    {
        StringBuilder body = new StringBuilder();
        body.append("Hi, I am having trouble authorising my app. ");
        body.append("\n\n");
        body.append("Platform: Android");
        body.append("\n");

        // If the package lookup fails, the Version line is left out but its following newline is
        // still added, so the Type line starts on its own line either way.
        String version = "";
        try
        {
            version = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
            body.append("Version: " + version);
        }
        catch (PackageManager.NameNotFoundException e) { }

        body.append("\n");

        body.append("Type: " + getStateString());
        body.append("\n");

        // Reads the phone details even in the email flow. A user without phone details would throw
        // here, because no catch surrounds this call.
        body.append("Mobile: " + mainActivity.getSavedUser().getPhoneNumberDetails().getLocalMobileNumber());

        return body.toString();
    }

    /**
     * Addresses the message to the support email address from the stored about-information, and
     * shows a chooser so the user picks which app sends it.
     */
    private void SendEmail()
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]
                { mainActivity.databaseManager.getAboutTct().getEmailAddress() });

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TCT Authorisation Issue");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getEmailBody());
        final Intent chooser = Intent.createChooser(emailIntent, "Send Email");
        startActivity(chooser);
    }

   /**
    * Dialogs targeted at this fragment report here. A retry always reloads, whatever the result
    * code, while the help popup opens the email only on RESULT_OK. Any other request code is
    * ignored.
    */
   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case RETRY_LOADING_RESOURCES:
                loadResources();
                break;

            case PIN_TROUBLES:
                if(resultCode == Activity.RESULT_OK) // send email
                {
                    SendEmail();
                }
                break;

        }
    }
}
