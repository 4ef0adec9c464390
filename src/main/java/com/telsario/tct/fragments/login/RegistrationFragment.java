/*
 * Registration screen: it builds the form, fills a country spinner from stored resources, and
 * turns the entered fields into a User that is sent to the API through TctApiClient. Registering
 * goes tryRegisteringUser, then optionally an email prompt, then registerUser, and a conflict
 * response leads to a choice between loginUser and replaceUser. Every dialog reports back through
 * onActivityResult using one of the request-code constants. Progress and date-picker dialogs are
 * kept in fields on the shared MainActivity, so callbacks can dismiss them. getUser reads from
 * getView(), so all request paths assume the view exists.
 */
package com.telsario.tct.fragments.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.CountryAdapter;
import com.telsario.tct.dataObjects.AboutTct;
import com.telsario.tct.dataObjects.Country;
import com.telsario.tct.dataObjects.PhoneNumber;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.dataObjects.Token;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.dataObjects.UserUpdateResponse;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.detailsDialogs.UserInformationPopup;
import com.telsario.tct.fragments.menu.PrivacyPolicyFragment;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.interfaces.CountryComparator;
import com.telsario.tct.networking.TctApiClient;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.ValidationUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment which implements the functionality of registering users on the platform.
 */
public class RegistrationFragment extends Fragment {

    public static final String Tag = "RegistrationFragment";
    /**
     * Assigned from getActivity() in onCreateView; onResume, every click handler and every network
     * callback use it, so they all rely on onCreateView having run first.
     */
    MainActivity mainActivity;
    /**
     * Request codes handed to setTargetFragment on the dialogs and matched in onActivityResult;
     * they must stay distinct, because the switch there picks the follow-up action by this value
     * alone.
     */
    public static final int EMAIL_EXISTS_DIALOG_FRAGMENT = 1;
    public static final int EMAIL_NOT_FILLED_IN = 2;
    public static final int PERSONALISE_YOUR_APP_DIALOG_FRAGMENT = 3;
    public static final int RETRY_LOGIN = 4;

    /**
     * Public no-argument constructor; Android uses it when it re-creates the fragment.
     */
    public RegistrationFragment (){

    }
    /**
     * Called from both onCreateView and onResume, so LOGIN mode and the title come back when the
     * user returns to this screen from the back stack.
     */
    private void updateContext(){
        this.mainActivity.activateMode(MainActivity.AppContext.LOGIN);
        this.mainActivity.getSupportActionBar().setTitle(R.string.registration);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateContext();
        // Resets navigation fields shared on MainActivity each time this screen becomes active.
        mainActivity.gotoState = 1;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept final so the click listeners below can pass this same view to tryRegisteringUser
        // and toggleUserProfileFields.
        final View registrationView  = inflater.inflate(R.layout.fragment_registration, container, false);
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        updateContext();
        final Spinner countrySpinner = (Spinner)registrationView.findViewById(R.id.spinner_registration_country);

        registrationView.findViewById(R.id.textview_registration_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the privacy policy text from the activity's AboutTct and opens it in a
                // PrivacyPolicyFragment.
                AboutTct aboutTct = mainActivity.getAboutTct();
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                privacyPolicyFragment.setText(aboutTct.getPrivacyPolicy());
                mainActivity.activateFragment("PrivacyPolicyragment",privacyPolicyFragment, true, mainActivity.transitionType);
            }
        });

        registrationView.findViewById(R.id.button_registration_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRegisteringUser(registrationView);
            }
        });

        registrationView.findViewById(R.id.button_registration_personalise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserProfileFields(registrationView);
            }
        });


        registrationView.findViewById(R.id.edittext_register_datepicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date unless the field already holds one, in which
                // case that date is parsed back. DatePickerDialog counts months from zero, hence
                // the minus one: a stored March date gives month 3 - 1 = 2.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                try {
                    String date = getDate();
                    if(date != null && date.length() > 0) {

                        year = DateUtility.getYearFromUtcDate(date);
                        month = DateUtility.getMonthFromUtcDate(date) - 1;
                        day = DateUtility.getDayFromUtcDate(date);
                    }
                }
                catch (Exception ex){
                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.initialise(getString(R.string.error),
                            getString(R.string.invalid_date),
                            getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager,"dialog");
                    return;
                }
                // The dialog is stored on mainActivity so datePickerListener can dismiss it once a
                // date is chosen.
                mainActivity.datePickerDialog = new DatePickerDialog(mainActivity, datePickerListener, year, month, day);
                mainActivity.datePickerDialog.show();
            }
        });
        final EditText phoneNumberText = (EditText)registrationView.findViewById(R.id.edit_text_register_mobile_number);
        final EditText phoneNumberExtensionText = (EditText)registrationView.findViewById(R.id.edit_text_register_mobile_extension);

        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The length > 1 check leaves a lone "0" in place. setText fires this watcher again,
            // so "00821234567" loses one zero per pass until the first character is no longer 0.
            // "0821234567" becomes "821234567", nine digits, which fits the length rule in
            // tryRegisteringUser. The cursor is then moved to the end.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // strip a leading zero from the mobile number
                if(phoneNumberText.getText().toString().length() > 1 &&
                        phoneNumberText.getText().toString().substring(0,1).equalsIgnoreCase("0")){
                    String internal = phoneNumberText.getText().toString().substring(1);
                    phoneNumberText.setText(internal);
                    phoneNumberText.setSelection(phoneNumberText.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Each resource in the "CountryList" group holds one Country as JSON, read with Gson. The
        // entry with code "ZA" is kept as the default selection.
        CountryAdapter countryAdapter;

        ArrayList<Resource> tctResources = mainActivity.databaseManager.getResourcesFromGroupCategory("CountryList");
        ArrayList<Country> countries = new ArrayList<>();

        Country currentCountry = new Country();

        for (Resource resource: tctResources) {
            Gson gson = new Gson();
            Country temp = gson.fromJson(resource.getText(), Country.class);
            if(temp.getCode().equalsIgnoreCase("ZA")){
                currentCountry = temp;
            }
            countries.add(temp);
        }

        // Sorting happens before the adapter is built, so adapter positions and indexOf follow the
        // CountryComparator order.
        Collections.sort(countries, new CountryComparator());
        countryAdapter = new CountryAdapter(mainActivity,countries);
        countrySpinner.setAdapter(countryAdapter);
        // Picking a country copies its dial code into the extension field. If nothing is selected,
        // the fixed text "27" is written instead.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country country = (Country)countrySpinner.getSelectedItem();
                phoneNumberExtensionText.setText(country.getDialCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                phoneNumberExtensionText.setText("27");
            }
        });

        // The listener is attached before this call, so the resulting selection callback fills the
        // extension field with the default country's dial code.
        countrySpinner.setSelection(countryAdapter.indexOf(currentCountry));

        registrationView.findViewById(R.id.user_information_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInformationPopup userInformationPopup = new UserInformationPopup();

                userInformationPopup.initialise(getString(R.string.user_information_details));
                userInformationPopup.show(mainActivity.fragmentManager, "UserInformationPopup");
            }
        });
        return registrationView;
    }

    /**
     * First check on the register button. The extension must not be empty, and the number must be
     * exactly nine characters, so "821234567" passes. An empty email does not block registration:
     * a two-button dialog is shown with EMAIL_NOT_FILLED_IN. In onActivityResult, RESULT_OK
     * selects the email field and RESULT_CANCELED calls registerUser(null).
     */
    private void tryRegisteringUser(View view) {

        String emailAddress = ((EditTextClearable) view.findViewById(R.id.edit_text_register_email)).getText().toString();
        String mobileExtension = ((EditText)view.findViewById(R.id.edit_text_register_mobile_extension)).getText().toString();
        String mobileNumber = ((EditTextClearable)view.findViewById(R.id.edit_text_register_mobile_number)).getText().toString();

        if(mobileExtension.length() == 0){
            ((EditText)view.findViewById(R.id.edit_text_register_mobile_extension)).setError(getResources().getString(R.string.invalid_mobile_extension));
            return;
        }
        if(mobileNumber.length() != 9){
            ((EditText)view.findViewById(R.id.edit_text_register_mobile_number)).setError(getResources().getString(R.string.invalid_mobile));
            return;
        }
        if(emailAddress == null || emailAddress.isEmpty()){
            TwoButtonDialog enterEmailPopup = new TwoButtonDialog();
            enterEmailPopup.initialise("Warning",
                    "An email address is required for account recovery purposes.",
                    "add",
                    "skip");
            enterEmailPopup.setTargetFragment(this,EMAIL_NOT_FILLED_IN);
            enterEmailPopup.show(mainActivity.fragmentManager, "dialog");
        }
        else{
            registerUser(view);
        }
    }

    /**
     * Reached from the button path with a view, or from onActivityResult with null, which falls
     * back to getView(). It shows a non-cancelable progress dialog, repeats the phone checks,
     * validates the email, builds the User, checks the optional ID, and then posts the user.
     */
    private void registerUser(View view) {
        if(view == null){
            view = getView();
        }
        mainActivity.hideKeyboard();
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.registration_loading_message));
        mainActivity.progressDialog.setTitle(getString(R.string.registration_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        final EditTextClearable emailText = (EditTextClearable) view.findViewById(R.id.edit_text_register_email);
        final String emailAddress = emailText.getText().toString();

        // The phone fields are read from getView() and not from the view parameter; when the
        // parameter is null, both refer to the same fragment view.
        String mobileExtension = ((EditText)getView().findViewById(R.id.edit_text_register_mobile_extension)).getText().toString();
        String mobileNumber = ((EditTextClearable)getView().findViewById(R.id.edit_text_register_mobile_number)).getText().toString();
        new PhoneNumber(mobileExtension, mobileNumber);

        if(mobileExtension.length() == 0){
            ((EditText)getView().findViewById(R.id.edit_text_register_mobile_extension)).setError(getResources().getString(R.string.invalid_mobile_extension));
            return;
        }
        if(mobileNumber.length() != 9){
            ((EditText)getView().findViewById(R.id.edit_text_register_mobile_number)).setError(getResources().getString(R.string.invalid_mobile));
            return;
        }
        // An email that fails ValidationUtility.emailIsValid is marked on the field, and the
        // progress dialog is dismissed before returning.
        if(!ValidationUtility.emailIsValid(emailAddress)){
            emailText.setError(getString(R.string.invalid_email));
            mainActivity.progressDialog.dismiss();
            return;
        }

        User user;
        // getUser declares Exception because getDate parses the date field; any failure here is
        // reported with the invalid-date text, and nothing is sent.
        try {
            user = getUser(emailAddress);
        }
        catch (Exception ex){
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error),getString(R.string.invalid_date),getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager,"dialog");
            return;
        }

        // The ID number is optional. getUser turns a blank field into null, so only a non-empty
        // value is checked with ValidationUtility.idIsValid.
        if(user.getIdNumber() != null && !user.getIdNumber().isEmpty() &&
                !ValidationUtility.idIsValid(user.getIdNumber())) {
            mainActivity.progressDialog.dismiss();
            ((EditText)view.findViewById(R.id.edittext_register_id_number)).setError("Invalid ID number");
            return;
        }

        try {
            // On success the User is rebuilt from the form as it is when the response arrives. It
            // is then given the returned token, marked as not yet authenticated, and has the
            // email-authorisation flag copied from the Token. After it is stored on the activity,
            // AuthorisationFragment is opened.
            TctApiClient.getTctApiClient(mainActivity).postUser(user, new Callback<Token>() {
                @Override
                public void success(Token token, Response response) {

                    mainActivity.progressDialog.dismiss();
                    User user;
                    try {
                        user = getUser(emailAddress);
                        user.setToken(token.getToken());
                        user.setAuthenticated(false);
                        user.setEmailAuthRequired(token.isEmailAuthRequired());
                        mainActivity.setUser(user);
                        AuthorisationFragment fragment = new AuthorisationFragment();
                        mainActivity.activateFragment("AuthorisationFragment", fragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
                    }
                    catch (Exception ex){
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(getString(R.string.error),getString(R.string.invalid_date),getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager,"dialog");
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();
                    // A response whose status equals AppConstants.ApiConflict means the email is
                    // already registered, so the login-or-replace dialog follows. With no HTTP
                    // response at all, as when the network fails, or with any other status, a
                    // connectivity error is shown.
                    if (error.getResponse() != null && error.getResponse().getStatus() == AppConstants.ApiConflict) {
                        handleRegistrationConflict();
                    } else {
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(
                                getString(R.string.error),
                                "Error Registering. Please make sure you have an internet connection.",
                                getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager, "dialog");
                    }
                }
            });
        }
        catch (Exception ex){
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error),getString(R.string.registration_failed_title),getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager,"dialog");
        }
    }

    /**
     * Offers login or replace for an email that already exists. The dialog targets
     * EMAIL_EXISTS_DIALOG_FRAGMENT; onActivityResult maps RESULT_OK to loginUser and
     * RESULT_CANCELED to replaceUser.
     */
    private void handleRegistrationConflict(){
        TwoButtonDialog emailExistsPopup = new TwoButtonDialog();
        emailExistsPopup.initialise(getString(R.string.error),
                getString(R.string.email_already_registered),
                getString(R.string.login),
                getString(R.string.replace));
        emailExistsPopup.setTargetFragment(this,EMAIL_EXISTS_DIALOG_FRAGMENT);
        // Unlike the other dialogs here, this one is shown with a transaction from
        // getFragmentManager() and not with mainActivity.fragmentManager.
        emailExistsPopup.show(getFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * Reached from the conflict dialog and from RETRY_LOGIN. It requests the existing account by
     * email and ignores the String body of the response. On success the form's User is stored
     * unauthenticated, and AuthorisationFragmentForce opens in LOGIN mode.
     */
    private void loginUser(){
        mainActivity.hideKeyboard();

        final EditTextClearable emailText = (EditTextClearable) getView().findViewById(R.id.edit_text_register_email);
        final String emailAddress = emailText.getText().toString();

        // An invalid or empty email is marked on the field, and the method returns before any
        // progress dialog or request.
        if(!ValidationUtility.emailIsValid(emailAddress) || emailAddress == null || emailAddress.isEmpty()){
            emailText.setError(getResources().getString(R.string.invalid_email));
            return;
        }

        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.login_loading_message));
        mainActivity.progressDialog.setTitle(getString(R.string.login_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();
        try {
            TctApiClient.getTctApiClient(mainActivity).getUser(emailAddress, new Callback<String>() {
                @Override
                public void success(String ignored, Response response) {
                    mainActivity.progressDialog.dismiss();
                    User user;
                    try {
                        user = getUser(emailAddress);
                        user.setAuthenticated(false);
                        mainActivity.setUser(user);
                        // The back stack is cleared before AuthorisationFragmentForce is pushed
                        // below, so the authorisation screen starts on an emptied stack.
                        mainActivity.clearBackStack();
                    }
                    catch (Exception ex){
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(getString(R.string.error),getString(R.string.unexpected_error),getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager,"dialog");
                        return;
                    }

                    AuthorisationFragmentForce authorisationFragment = new AuthorisationFragmentForce();
                    authorisationFragment.setItemToAuthenticate(AuthorisationFragmentForce.LOGIN);
                    mainActivity.activateFragment("AuthorisationFragmentForce", authorisationFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog dialog = new OneButtonDialog();
                    // The failure text shown is RetrofitError's own message, not a string
                    // resource.
                    dialog.initialise(getString(R.string.error),
                            retrofitError.getMessage(),
                            getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager, "dialog");
                }
            });
        }
        catch (Exception ex){
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.registration_pin_failed_title),getString(R.string.unexpected_error),getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager,"dialog");
        }
    }

    /**
     * Replaces the existing account. The User is built first, so a bad date is reported before the
     * phone checks. putUser is keyed by the mobile number held in PhoneNumber. On success the
     * email-authorisation flag comes from UserUpdateResponse, AuthorisationFragmentForce opens in
     * REPLACE mode, and a toast confirms the replacement. Unlike loginUser, the back stack is not
     * cleared.
     */
    private void replaceUser(){
        mainActivity.hideKeyboard();
        User user;
        final String emailAddress = ((EditTextClearable) getView().findViewById(R.id.edit_text_register_email)).getText().toString();
        try {
            user = getUser(emailAddress);
        }
        catch (Exception ex){
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.error),getString(R.string.invalid_date),getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager,"dialog");
            return;
        }

        String mobileExtension = ((EditText)getView().findViewById(R.id.edit_text_register_mobile_extension)).getText().toString();
        String mobileNumber = ((EditTextClearable)getView().findViewById(R.id.edit_text_register_mobile_number)).getText().toString();

        final PhoneNumber cellNumberDetails = new PhoneNumber(mobileExtension, mobileNumber);

        if(mobileExtension == null || mobileExtension.length() == 0){
            ((EditText)getView().findViewById(R.id.edit_text_register_mobile_extension)).setError(getResources().getString(R.string.invalid_mobile_extension));
            return;
        }
        if(mobileNumber.length() != 9){
            ((EditText)getView().findViewById(R.id.edit_text_register_mobile_number)).setError(getResources().getString(R.string.invalid_mobile));
            return;
        }

        // The progress dialog is shown only after validation passes, so the early returns above
        // leave nothing to dismiss.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.replace_loading_message));
        mainActivity.progressDialog.setTitle(getString(R.string.replace_loading_title));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();
        try{
            TctApiClient.getTctApiClient(mainActivity).putUser(cellNumberDetails.getMobileNumber(), user, new Callback<UserUpdateResponse>() {
                @Override
                public void success(UserUpdateResponse response, Response rawResponse) {
                    mainActivity.progressDialog.dismiss();
                    User user;
                    try {
                        user = getUser(emailAddress);
                        user.setAuthenticated(false);
                        user.setEmailAuthRequired(response.isEmailAuthRequired());
                        mainActivity.setUser(user);
                    }
                    catch (Exception ex){
                        OneButtonDialog dialog = new OneButtonDialog();
                        dialog.initialise(getString(R.string.error),getString(R.string.unexpected_error),getString(R.string.ok));
                        dialog.show(mainActivity.fragmentManager,"dialog");
                        return;
                    }
                    AuthorisationFragmentForce authorisationFragment = new AuthorisationFragmentForce();
                    authorisationFragment.setItemToAuthenticate(AuthorisationFragmentForce.REPLACE);
                    mainActivity.activateFragment("AuthorisationFragmentForce", authorisationFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
                    mainActivity.notifyUserWithToast(getString(R.string.user_replaced_message));
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog dialog = new OneButtonDialog();
                    dialog.initialise(getString(R.string.replace_error_title),
                            getString(R.string.unexpected_error),
                            getString(R.string.ok));
                    dialog.show(mainActivity.fragmentManager, "dialog");
                }
            });
        }
        catch (Exception ex){
            mainActivity.progressDialog.dismiss();
            OneButtonDialog dialog = new OneButtonDialog();
            dialog.initialise(getString(R.string.replace_error_title),getString(R.string.unexpected_error),getString(R.string.ok));
            dialog.show(mainActivity.fragmentManager,"dialog");
        }
    }

    private User getUser(String emailInput) throws Exception {
        String mobileExtension = ((EditText)getView().findViewById(R.id.edit_text_register_mobile_extension)).getText().toString();
        String mobileNumber = ((EditTextClearable)getView().findViewById(R.id.edit_text_register_mobile_number)).getText().toString();

        PhoneNumber cellPhoneNumber = new PhoneNumber(mobileExtension, mobileNumber);

        String firstName = ((EditTextClearable) getView().findViewById(R.id.edittext_register_first_name)).getText().toString();
        String lastName = ((EditTextClearable) getView().findViewById(R.id.edittext_register_last_name)).getText().toString();
        String idNumber = ((EditTextClearable) getView().findViewById(R.id.edittext_register_id_number)).getText().toString();
        String connectCardNumber = ((EditTextClearable) getView().findViewById(R.id.edittext_register_my_connect_card_number)).getText().toString();
        String passportNumber = ((EditTextClearable) getView().findViewById(R.id.edittext_register_passport_number)).getText().toString();
        String address = ((EditTextClearable) getView().findViewById(R.id.edittext_register_address)).getText().toString();
        String postalCode = ((EditTextClearable) getView().findViewById(R.id.edittext_register_postal_code)).getText().toString();
        String city = ((EditTextClearable) getView().findViewById(R.id.edittext_register_city)).getText().toString();

        firstName = firstName.isEmpty() ? null : firstName;
        lastName = lastName.isEmpty() ? null : lastName;
        idNumber = idNumber.isEmpty() ? null : idNumber;
        connectCardNumber = connectCardNumber.isEmpty() ? null : connectCardNumber;
        passportNumber = passportNumber.isEmpty() ? null : passportNumber;
        address = address.isEmpty() ? null : address;
        postalCode = postalCode.isEmpty() ? null : postalCode;
        city = city.isEmpty() ? null : city;

        Spinner spinnerCountries = (Spinner)getView().findViewById(R.id.spinner_registration_country);

        // The spinner always has a selection once the adapter is set in onCreateView; the "-1"
        // code below is the only case where no country is sent.
        Country selectedCountry = (Country)spinnerCountries.getSelectedItem();

        emailInput = emailInput.trim();
        emailInput = emailInput.isEmpty() ? null : emailInput;
        User user = new User();
        user.setPhoneNumberDetails(cellPhoneNumber);
        user.setEmailAddress(emailInput);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setDateOfBirth(getDate());
        user.setIdNumber(idNumber);
        user.setMyConnectNumber(connectCardNumber);
        user.setPassport(passportNumber);
        user.setAddress(address);
        user.setPostalCode(postalCode);
        user.setCity(city);
        // "-1" marks no country selected
        if(!selectedCountry.getCode().equalsIgnoreCase("-1")) {
            user.setCountry(selectedCountry.getCode());
        }
        return user;
    }

    /**
     * When the profile section is not visible, it is not shown right away: an information dialog
     * with PERSONALISE_YOUR_APP_DIALOG_FRAGMENT goes up, and onActivityResult shows the section
     * only on RESULT_OK. A visible section is hidden at once. The layout is looked up through the
     * activity, not through v.
     */
    public void toggleUserProfileFields(View v) {
        LinearLayout ll = (LinearLayout)mainActivity.findViewById(R.id.linearlayout_registration_user_profile_fields);
        if(ll.getVisibility() != View.VISIBLE){
            OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
            dialog.initialise(getString(R.string.information),
                    getString(R.string.registration_enable_city_connect),
                    getString(R.string.ok));
            dialog.setTargetFragment(this,PERSONALISE_YOUR_APP_DIALOG_FRAGMENT);
            dialog.show(mainActivity.fragmentManager,"dialog");
        }
        else{
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for an empty field, which keeps the date of birth optional. Otherwise the
     * displayed text is converted with DateUtility.displayStringToDateString, whose exceptions
     * reach the callers and become the invalid-date dialogs.
     */
    private String getDate() throws Exception {
        if (((EditTextClearable) getView().findViewById(R.id.edittext_register_datepicker)).getText() == null ||
                ((EditTextClearable) getView().findViewById(R.id.edittext_register_datepicker)).getText().toString().isEmpty()) {
            return null;
        } else {
            return DateUtility.displayStringToDateString(((EditTextClearable) getView().findViewById(R.id.edittext_register_datepicker)).getText().toString());
        }
    }

    /**
     * Receives the DatePicker's zero-based month unchanged and leaves the display format to
     * DateUtility.toDisplayDate.
     */
    private void setDate(int year, int month, int day) {
        ((EditTextClearable)getView().findViewById(R.id.edittext_register_datepicker)).setText(DateUtility.toDisplayDate(year,month,day));
    }

    /**
     * Shows a non-cancelable error dialog with a retry button aimed at RETRY_LOGIN.
     * onActivityResult calls loginUser for that code whatever the result code is.
     */
    private void displayErrorMessage(String message){
        OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
        dialog.initialise(getString(R.string.error), message, getString(R.string.retry));
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, RETRY_LOGIN);
        dialog.show(mainActivity.fragmentManager, "dialog");
    }

    /**
     * Writes the chosen date into the field through setDate, then dismisses the dialog that the
     * date-field click handler stored on mainActivity.
     */
    public DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            setDate(selectedYear,selectedMonth,selectedDay);
            mainActivity.datePickerDialog.dismiss();
        }
    };

    /**
     * Sets the email field's selected state; this is the follow-up when the missing-email dialog
     * returns RESULT_OK.
     */
    public void setEmailFieldSelected(){
        ((EditTextClearable) getView().findViewById(R.id.edit_text_register_email)).setSelected(true);
    }

    /**
     * Routes dialog results by request code, and result codes other than the ones tested do
     * nothing. For PERSONALISE_YOUR_APP_DIALOG_FRAGMENT, only GONE turns into VISIBLE; any other
     * visibility becomes GONE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EMAIL_EXISTS_DIALOG_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    loginUser();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    replaceUser();
                }
                break;
            case EMAIL_NOT_FILLED_IN:
                if (resultCode == Activity.RESULT_OK) {
                    setEmailFieldSelected();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Passing null makes registerUser use getView(), and the registration goes
                    // ahead with an empty email.
                    registerUser(null);
                }
                break;
            case PERSONALISE_YOUR_APP_DIALOG_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    LinearLayout ll = (LinearLayout) mainActivity.findViewById(R.id.linearlayout_registration_user_profile_fields);
                    ll.setVisibility(ll.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                break;
            case RETRY_LOGIN:
                loginUser();
                break;
        }
    }
}
