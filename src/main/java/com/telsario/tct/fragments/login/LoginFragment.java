/*
 * Starts the login flow from an email address. Login checks the address locally and then asks the
 * server for that user. On success, it stores an unauthenticated User holding only the email on
 * MainActivity and opens AuthorisationFragmentForce in LOGIN mode, where the pin is checked. The
 * "already have a pin" link skips the server call and opens the same pin screen after checking the
 * address with a different validator. New user opens RegistrationFragment. mainActivity is
 * assigned in onCreateView, and every handler depends on it.
 */
package com.telsario.tct.fragments.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.networking.TctApiClient;
import com.telsario.tct.utilities.ValidationUtility;

import org.apache.commons.validator.routines.EmailValidator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends Fragment {

    public static String Tag = "LoginFragment";
    private MainActivity mainActivity;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View loginView = inflater.inflate(R.layout.fragment_login, container, false);
        mainActivity = (MainActivity) getActivity();
        // The header and footers are hidden only when the view is created. updateContext, called
        // from onResume, does not touch them.
        mainActivity.hideHeader();
        mainActivity.hideFooters();

        loginView.findViewById(R.id.button_login_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tryLogin(loginView);
            }
        });


        loginView.findViewById(R.id.button_login_new_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrationScreen(loginView);
            }
        });

        loginView.findViewById(R.id.already_have_a_pin_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alreadyHaveAPin(loginView);
            }
        });


        return loginView;
    }


    /**
     * Called only from onResume. It sets the login mode, the title and the NORMAL screen state
     * each time the fragment resumes.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        mainActivity.getSupportActionBar().setTitle(R.string.login);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 1;
    }


    private void showRegistrationScreen(View view) {
        mainActivity.activateFragment("RegistrationFragment", new RegistrationFragment(), true, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }


    private void tryLogin(View layout) {
        mainActivity.hideKeyboard();
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.login_loading_message));
        mainActivity.progressDialog.setTitle(getString(R.string.login_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        EditTextClearable emailTextView = (EditTextClearable) layout.findViewById(R.id.edittext_login_email);
        final String emailAddress = emailTextView.getText().toString();

        // Uses ValidationUtility plus an explicit empty check, so an empty field always sets the
        // error, whatever emailIsValid returns for it. The progress dialog is already showing and
        // must be dismissed before returning.
        if (!ValidationUtility.emailIsValid(emailAddress) || emailAddress.isEmpty()) {
			emailTextView.setError(getString(R.string.invalid_email));
			mainActivity.progressDialog.dismiss();
			return;
		}

        try {
            // The User is built before the request but stored only when the server succeeds.
            // authenticated stays false until the pin screen replaces this user.
            final User user = new User();
            user.setEmailAddress(emailAddress);
            user.setAuthenticated(false);
            // The response body string is not used. Only success or failure decides what happens
            // next.
            TctApiClient.getTctApiClient(mainActivity).getUser(emailAddress, new Callback<String>() {
                @Override
                public void success(String data, Response response) {
                    mainActivity.progressDialog.dismiss();
                    mainActivity.setUser(user);
                    AuthorisationFragmentForce fragmentForce = new AuthorisationFragmentForce();
                    fragmentForce.setItemToAuthenticate(AuthorisationFragmentForce.LOGIN);
                    mainActivity.activateFragment(AuthorisationFragmentForce.Tag, fragmentForce, true,
                            FragmentTransaction.TRANSIT_ENTER_MASK);
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();

                    // Login failed message if the user is not found, otherwise the error's message.
                    if (error.getResponse() != null && error.getResponse().getStatus() == AppConstants.UserNotFound) {
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(getString(R.string.login_failed_title), getString(R.string.login_failed),
                                getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    } else {
                        OneButtonDialog dialog = new OneButtonDialog();
                        // Covers every other failure, including ones without a response, such as
                        // network errors, where getResponse is null and the error's own message is
                        // shown.
                        dialog.initialise(getString(R.string.error), error.getMessage(),
                                getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }
                }
            });
        } catch (Exception ex) {
            // This only catches exceptions thrown while the request is set up. It reuses the
            // registration pin failure title.
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title), getString(R.string.unexpected_error),
                    getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Skips the server lookup and the progress dialog. It checks the address with the Apache
     * Commons EmailValidator instead of ValidationUtility, stores a User with only the email set,
     * and opens the pin screen, whose Resend button sends a pin to this address.
     */
    private void alreadyHaveAPin(View layout) {
        EditTextClearable emailTextView = (EditTextClearable) layout.findViewById(R.id.edittext_login_email);
        String email = emailTextView.getText().toString();
        if (!EmailValidator.getInstance().isValid(email)) {
            emailTextView.setError(getString(R.string.invalid_email));
            return;
        }

        User user = new User();
        user.setEmailAddress(email);
		mainActivity.setUser(user);
        AuthorisationFragmentForce fragmentForce = new AuthorisationFragmentForce();
        fragmentForce.setItemToAuthenticate(AuthorisationFragmentForce.LOGIN);
        mainActivity.activateFragment(AuthorisationFragmentForce.Tag, fragmentForce, true,
                FragmentTransaction.TRANSIT_ENTER_MASK);
    }
}
