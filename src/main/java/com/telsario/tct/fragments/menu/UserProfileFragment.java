/*
 * Lets the user view and edit their profile: onCreateView builds a sorted country spinner from
 * stored country resources, wires the buttons and input listeners, then fills the fields from the
 * activity's saved user. Save reads the fields back into a new User, checks the phone, ID and
 * email, and if it differs from the saved user sends it with patchUser while a progress dialog
 * shows. If the phone number changed, changeMobileNumber sends a second patch and opens
 * authorisation; otherwise the edited user replaces the saved one and the main menu opens. The
 * date of birth is entered only through a DatePickerDialog held on the activity.
 */
package com.telsario.tct.fragments.menu;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.CountryAdapter;
import com.telsario.tct.dataObjects.Country;
import com.telsario.tct.dataObjects.PhoneNumber;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.login.AuthorisationFragment;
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

public class UserProfileFragment extends Fragment {
    /**
     * TODO: This must be a friendly name, not the actual class name, but it must change to reflect each class using it. The class name is sufficient.
     */
    public static final String Tag = "UserProfileFragment";
    /**
     * Set in onCreateView rather than onCreate; onResume relies on onCreateView having run first,
     * which the fragment lifecycle ensures.
     */
    public MainActivity mainActivity;


    /**
     * Holds the user returned by the activity's getSavedUser when the view is filled; saveUser
     * compares the edited user against it, and getEditedUser copies its token.
     */
    private User savedUser;
    /**
     * Kept in a field, not a local, because the patchUser callbacks read it after saveUser has
     * returned.
     */
    private User editedUser;
    /**
     * Set from the saved country code while the fields are filled, then overwritten with the
     * spinner's current item each time getEditedUser runs.
     */
    private Country selectedCountry;

    /**
     * The month passed in is the picker's 0-based month and goes straight to setDate; the dialog
     * closed here is the one stored on the activity by the date field's click handler.
     */
    public DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            setDate(selectedYear, selectedMonth, selectedDay);
            mainActivity.datePickerDialog.dismiss(); // dismiss the dialog
        }
    };

    /**
     * Called from both onCreateView and onResume so the neutral mode and the profile title are
     * applied on first display and on every return.
     */
    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.getSupportActionBar().setTitle(R.string.my_profile);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 5;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Must come before updateContext and every other use of mainActivity in this method.
        mainActivity = (MainActivity) getActivity();
        updateContext();

        mainActivity.hideFooters();
        final Button authoriseButton = (Button) returnView.findViewById(R.id.button_user_authorise);
        final ImageView delimiter = (ImageView) returnView.findViewById(R.id.delimiter_user_top);

        final Spinner countrySpinner = (Spinner) returnView.findViewById(R.id.spinner_user_country);
        // Each resource in the CountryList group holds one Country as JSON text, parsed with Gson
        // into the adapter's list.
        ArrayList<Resource> resources = mainActivity.databaseManager.getResourcesFromGroupCategory("CountryList");
        ArrayList<Country> countries = new ArrayList<Country>();
        for (Resource r : resources) {
            countries.add(new Gson().fromJson(r.getText(), Country.class));
        }
        // Sorting happens before the adapter is built, so the positions getDataFromApi searches
        // are the sorted ones.
        Collections.sort(countries, new CountryComparator());
        countrySpinner.setAdapter(new CountryAdapter(mainActivity, countries));
        final EditText phoneNumberExtensionText = (EditText) returnView.findViewById(R.id.edit_text_register_mobile_extension_profile);
        // The first selection the spinner reports, also when first laid out, is the one that
        // getDataFromApi made from the saved country; it keeps the saved dial code. A country the
        // user picks after that replaces the extension with its dial code.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Last position the spinner reported; starting as INVALID_POSITION makes the first
            // report count as the initial one.
            private int shownPosition = AdapterView.INVALID_POSITION;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int previous = shownPosition;
                shownPosition = position;
                // Example: the saved country sits at position 12, so the first report of 12
                // returns early and the saved dial code stays; if the user then picks position 5,
                // previous is 12, so the extension becomes that country's dial code. A repeat
                // report of the same position is ignored too.
                if (previous == AdapterView.INVALID_POSITION || previous == position)
                    return;
                Country selectedCountry = (Country) countrySpinner.getSelectedItem();
                phoneNumberExtensionText.setText(selectedCountry.getDialCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Replaces whatever extension is in the field when the spinner reports no
                // selection.
                phoneNumberExtensionText.setText("27");
            }
        });

        // For a user who is not authenticated, the authorise button and its delimiter keep the
        // visibility set by the layout.
        if (mainActivity.getSavedUser().isAuthenticated()) {
            authoriseButton.setVisibility(View.GONE);
            delimiter.setVisibility(View.GONE);
        }

        authoriseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authorise(authoriseButton, delimiter);
            }
        });

        // When the date of birth field is pressed, show a date picker
        returnView.findViewById(R.id.edittext_user_date_of_birth).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If it has not been set then use todays date
                int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH), day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                String date = getDate();
                // If it has been set, then retrieve the variables
                if (date != null && date.length() > 0) {
                    day = DateUtility.getDayFromDisplayDate(date);
                    // DatePickerDialog months are 0-based, so the 1-based month from the display
                    // date is reduced by one; March, read as 3, opens the picker at 2.
                    month = DateUtility.getMonthFromDisplayDate(date) - 1;
                    year = DateUtility.getYearFromDisplayDate(date);
                }
                // Construct the Date picker
                mainActivity.datePickerDialog = new DatePickerDialog(mainActivity, datePickerListener, year, month, day);
                // Show the date picker
                mainActivity.datePickerDialog.show();
            }
        });

        returnView.findViewById(R.id.button_user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without calling saveUser, so nothing typed on this screen is sent
                // or stored.
                mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), true, mainActivity.transitionType);
            }
        });
        returnView.findViewById(R.id.button_user_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        // Strip a leading 0 from the phone number

        final EditText phoneNumberText = (EditText) returnView.findViewById(R.id.edit_text_register_mobile_number_profile);

        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Strips one leading zero whenever the text has at least two characters; a lone 0
                // stays until the next character is typed. setText fires this listener again, so
                // 008 becomes 08 and then 8, and a pasted 0821234567 becomes 821234567, the nine
                // characters saveUser requires.
                if (phoneNumberText.getText().toString().length() > 1) {
                    if (phoneNumberText.getText().toString().substring(0, 1).equalsIgnoreCase("0")) {
                        String newMobileNumber = phoneNumberText.getText().toString().substring(1);
                        phoneNumberText.setText(newMobileNumber);
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start of the shortened text.
                        phoneNumberText.setSelection(phoneNumberText.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        Button emailAuthoriseButton = (Button) returnView.findViewById(R.id.button_user_authorise_email);
        // The email authorise button shows only when the saved user needs email authorisation, and
        // it opens the authorisation screen in its email state.
        if (mainActivity.getSavedUser().isEmailAuthRequired()) {
            emailAuthoriseButton.setVisibility(View.VISIBLE);
            emailAuthoriseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AuthorisationFragment authorisationFragment = new AuthorisationFragment();
                    authorisationFragment.setState(AuthorisationFragment.EMAIL_AUTHENTICATION);
                    mainActivity.activateFragment("AuthorisationFragment", authorisationFragment, true, mainActivity.transitionType);

                }
            });
        } else
            emailAuthoriseButton.setVisibility(View.GONE);

        // Runs last because it reads the spinner's adapter and sets its selection, which needs the
        // adapter and listener already in place; it reads the activity's saved user, not the
        // network.
        getDataFromApi(returnView);
        return returnView;
    }

    /**
     * Opens the authorisation screen without setting a state, unlike the email and number-changed
     * paths that call setState first.
     */
    private void authorise(Button button, ImageView imageView) {
        mainActivity.activateFragment("AuthorisationFragment", new AuthorisationFragment(), true, mainActivity.transitionType);
    }

    /**
     * Sends the edited user again, keyed by the new mobile number. On success the current user is
     * marked unauthenticated, newUser replaces it and the authorisation screen opens. Any failure
     * closes the progress dialog and shows an error.
     */
    private void changeMobileNumber(final User newUser) {
        // Only called from the success callback of saveUser's patch, so the progress dialog
        // saveUser showed is still open and is closed by each outcome here.
        TctApiClient.TctApiInterface apiClient = null;
        try {
            apiClient = TctApiClient.getTctApiClient(mainActivity);
            apiClient.patchUser(newUser.getPhoneNumberDetails().getMobileNumber(), newUser, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    mainActivity.progressDialog.dismiss();
                    // The flag is cleared on the user the activity held before setUser swaps in
                    // newUser.
                    mainActivity.getSavedUser().setAuthenticated(false);
                    mainActivity.setUser(newUser);
                    mainActivity.notifyUserWithToast(getString(R.string.user_profile_update_successfull));
                    AuthorisationFragment authorisationFragment = new AuthorisationFragment();
                    // The NUMBER_CHANGED state tells the authorisation screen to follow up the
                    // changed number.
                    authorisationFragment.setState(AuthorisationFragment.NUMBER_CHANGED);
                    mainActivity.activateFragment("AuthorisationFragment", authorisationFragment, true, mainActivity.transitionType);
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog oneButtonDialog = new OneButtonDialog();
                    oneButtonDialog.initialise(getString(R.string.error), getString(R.string.user_profile_email_update_failed), getString(R.string.ok));
                    oneButtonDialog.show(mainActivity.fragmentManager, "dialog");

                }
            });
        } catch (Exception e) {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog oneButtonDialog = new OneButtonDialog();
            oneButtonDialog.initialise(getString(R.string.error), getString(R.string.user_profile_email_update_failed), getString(R.string.ok));
            oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Checks run in order: extension, mobile number length, ID number if one was typed, then
     * email. Each failure puts an error on its field and returns before any dialog or request.
     */
    private void saveUser() {
        mainActivity.hideKeyboard();
        editedUser = getEditedUser();
        EditText phoneNumberExtensionText = (EditText) getView().findViewById(R.id.edit_text_register_mobile_extension_profile);
        EditTextClearable phoneNumberText = (EditTextClearable) getView().findViewById(R.id.edit_text_register_mobile_number_profile);
        // getEditedUser sets phone details only when both the extension and the mobile field are
        // non-empty, so an empty field in either lands here as null details.
        if (editedUser.getPhoneNumberDetails() == null || editedUser.getPhoneNumberDetails().getRegionCode() == null || editedUser.getPhoneNumberDetails().getRegionCode().length() == 0) {
            phoneNumberExtensionText.setError(getResources().getString(R.string.invalid_mobile_extension));
            return;
        }
        // The local number must be exactly nine characters: 821234567 passes, while 82123456 or
        // 8212345678 is rejected.
        if (editedUser.getPhoneNumberDetails().getLocalMobileNumber() == null || editedUser.getPhoneNumberDetails().getLocalMobileNumber().length() != 9) {
            phoneNumberText.setError(getResources().getString(R.string.invalid_mobile));
            return;
        }
        // The ID number is optional; it is only checked when the field was filled in.
        if (editedUser.getIdNumber() != null && !editedUser.getIdNumber().isEmpty()) {
            if (!ValidationUtility.idIsValid(editedUser.getIdNumber())) {
                EditText idField = (EditText) getView().findViewById(R.id.edittext_user_id_number);
                idField.setError("Invalid ID number");
                return;
            }
        }
        // Runs on every save; an empty email field reaches here as a null address.
        if (!ValidationUtility.emailIsValid(editedUser.getEmailAddress())) {
            EditText emailField = (EditText) getView().findViewById(R.id.edittext_user_email);
            emailField.setError(getString(R.string.invalid_email));
            return;
        }
        // The dialog is stored on the activity so the callbacks, changeMobileNumber and later
        // screens can close it; setCancelable(false) keeps it up until code dismisses it.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.user_profile_update_message));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();
        // When User.equals reports no difference from the saved user, no request is sent and the
        // main menu opens.
        if (editedUser.equals(savedUser)) {
            mainActivity.progressDialog.dismiss();
            mainActivity.notifyUserWithToast(getString(R.string.user_profile_update_no_changes_made));
            mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), true, mainActivity.transitionType);
            return;
        }
        TctApiClient.TctApiInterface apiClient = null;
        try {
            apiClient = TctApiClient.getTctApiClient(mainActivity);

            // The first patch is keyed by the edited mobile number, which can differ from the
            // saved one.
            apiClient.patchUser(editedUser.getPhoneNumberDetails().getMobileNumber(), editedUser, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // A changed number leaves the dialog open and hands over to
                    // changeMobileNumber, which dismisses it.
                    if (!User.comparePhoneNumbers(editedUser.getPhoneNumberDetails(), savedUser.getPhoneNumberDetails())) {
                        changeMobileNumber(editedUser);
                    } else {
                        mainActivity.progressDialog.dismiss();
                        // The response body is not stored; only its emailAuthRequired flag is
                        // taken, and the authenticated flag carries over from the saved user.
                        editedUser.setAuthenticated(savedUser.isAuthenticated());
                        editedUser.setEmailAuthRequired(user.isEmailAuthRequired());
                        mainActivity.setUser(editedUser);
                        mainActivity.notifyUserWithToast(getString(R.string.user_profile_update_successfull));
                        mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), true, mainActivity.transitionType);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog oneButtonDialog = new OneButtonDialog();
                    oneButtonDialog.initialise(getString(R.string.error), getString(R.string.user_profile_update_failed), getString(R.string.ok));
                    oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
                }
            });
        } catch (Exception e) {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog oneButtonDialog = new OneButtonDialog();
            oneButtonDialog.initialise(getString(R.string.error), getString(R.string.user_profile_update_failed), getString(R.string.ok));
            oneButtonDialog.show(mainActivity.fragmentManager, "dialog");
        }
    }

    /**
     * Fills the form from the activity's saved user and selects its country. It needs the saved
     * user to have phone details, since those are read without a null check.
     */
    private void getDataFromApi(View returnView) {
        savedUser = mainActivity.getSavedUser();
        //Find all EditText views..
        EditTextClearable email = (EditTextClearable) returnView.findViewById(R.id.edittext_user_email);
        EditTextClearable firstName = (EditTextClearable) returnView.findViewById(R.id.edittext_user_first_name);
        EditTextClearable lastName = (EditTextClearable) returnView.findViewById(R.id.edittext_user_last_name);
        EditTextClearable idNumber = (EditTextClearable) returnView.findViewById(R.id.edittext_user_id_number);
        EditTextClearable passportNumber = (EditTextClearable) returnView.findViewById(R.id.edittext_user_passport_number);
        EditTextClearable myConnectCardNumber = (EditTextClearable) returnView.findViewById(R.id.edittext_user_my_connect_card_number);
        EditTextClearable dateOfBirth = (EditTextClearable) returnView.findViewById(R.id.edittext_user_date_of_birth);
        EditTextClearable address = (EditTextClearable) returnView.findViewById(R.id.edittext_user_address);
        EditTextClearable postalCode = (EditTextClearable) returnView.findViewById(R.id.edittext_user_postal_code);
        EditTextClearable city = (EditTextClearable) returnView.findViewById(R.id.edittext_user_city);
        Spinner countrySpinner = (Spinner) returnView.findViewById(R.id.spinner_user_country);
        EditText extensionText = (EditText) returnView.findViewById(R.id.edit_text_register_mobile_extension_profile);
        EditTextClearable mobileText = (EditTextClearable) returnView.findViewById(R.id.edit_text_register_mobile_number_profile);

        extensionText.setText(savedUser.getPhoneNumberDetails().getRegionCode());
        mobileText.setText(savedUser.getPhoneNumberDetails().getLocalMobileNumber());


        // Each null field is written as empty text so the view does not keep text from the layout.
        if (savedUser.getEmailAddress() != null)
            email.setText(savedUser.getEmailAddress());
        else
            email.setText("");
        if (savedUser.getFirstName() != null)
            firstName.setText(savedUser.getFirstName());
        else
            firstName.setText("");
        if (savedUser.getLastName() != null)
            lastName.setText(savedUser.getLastName());
        else
            lastName.setText("");

        if (savedUser.getIdNumber() != null)
            idNumber.setText(savedUser.getIdNumber());
        else
            idNumber.setText("");

        if (savedUser.getPassport() != null)
            passportNumber.setText(savedUser.getPassport());
        else
            passportNumber.setText("");

        if (savedUser.getMyConnectNumber() != null)
            myConnectCardNumber.setText(savedUser.getMyConnectNumber());
        else
            myConnectCardNumber.setText("");

        // The date is the one field with no else: a null date or a failed conversion leaves the
        // field as laid out.
        if (savedUser.getDateOfBirth() != null)
            try {
                dateOfBirth.setText(DateUtility.toDisplayDate(savedUser.getDateOfBirth()));
            } catch (Exception e) {
            }

        if (savedUser.getAddress() != null)
            address.setText(savedUser.getAddress());
        else
            address.setText("");

        if (savedUser.getPostalCode() != null)
            postalCode.setText(savedUser.getPostalCode());
        else
            postalCode.setText("");

        if (savedUser.getCity() != null)
            city.setText(savedUser.getCity());
        else
            city.setText("");

        // With no saved country the method stops here, so the spinner keeps its first entry and
        // the extension keeps the saved dial code.
        if (savedUser.getCountry() != null)
            selectedCountry = mainActivity.databaseManager.getCountryFromCode(savedUser.getCountry());
        else
            return;
        CountryAdapter countryAdapter = (CountryAdapter) countrySpinner.getAdapter();
        // Falls back to the first entry when the saved country is not in the list
        int selection = 0;
        int count = 0;
        // Case-insensitive match on the country code; if the match is at index 3, count is 3 when
        // the loop breaks, so position 3 is selected.
        for (Country c : countryAdapter.countryList) {
            if (c.getCode().equalsIgnoreCase(selectedCountry.getCode())) {
                selection = count;
                break;
            }
            count++;
        }
        // This selection is the first one the spinner listener sees, so it does not overwrite the
        // extension set above.
        countrySpinner.setSelection(selection);
    }

    /**
     * Builds a new User from the form each time. Empty fields are left unset, email is set to null
     * explicitly, and only the token is copied from the saved user.
     */
    private User getEditedUser() {
        User editedUser = new User();
        EditTextClearable email = (EditTextClearable) getView().findViewById(R.id.edittext_user_email);
        EditTextClearable firstName = (EditTextClearable) getView().findViewById(R.id.edittext_user_first_name);
        EditTextClearable lastName = (EditTextClearable) getView().findViewById(R.id.edittext_user_last_name);
        EditTextClearable idNumber = (EditTextClearable) getView().findViewById(R.id.edittext_user_id_number);
        EditTextClearable passportNumber = (EditTextClearable) getView().findViewById(R.id.edittext_user_passport_number);
        EditTextClearable myConnectCardNumber = (EditTextClearable) getView().findViewById(R.id.edittext_user_my_connect_card_number);
        EditTextClearable dateOfBirth = (EditTextClearable) getView().findViewById(R.id.edittext_user_date_of_birth);
        EditTextClearable address = (EditTextClearable) getView().findViewById(R.id.edittext_user_address);
        EditTextClearable postalCode = (EditTextClearable) getView().findViewById(R.id.edittext_user_postal_code);
        EditTextClearable city = (EditTextClearable) getView().findViewById(R.id.edittext_user_city);
        Spinner countrySpinner = (Spinner) getView().findViewById(R.id.spinner_user_country);
        EditText extensionText = (EditText) getView().findViewById(R.id.edit_text_register_mobile_extension_profile);
        EditTextClearable mobileText = (EditTextClearable) getView().findViewById(R.id.edit_text_register_mobile_number_profile);
        if (email.getText() != null && !email.getText().toString().isEmpty())
            editedUser.setEmailAddress(email.getText().toString());
        else
            editedUser.setEmailAddress(null);

        // Phone details are set only when both parts are present; otherwise they stay unset and
        // saveUser rejects the save.
        if (extensionText.getText() != null && !extensionText.getText().toString().isEmpty() && mobileText.getText() != null && !mobileText.getText().toString().isEmpty()) {
            editedUser.setPhoneNumberDetails(new PhoneNumber(extensionText.getText().toString(), mobileText.getText().toString()));
        }
        if (firstName.getText() != null && !firstName.getText().toString().isEmpty())
            editedUser.setFirstName(firstName.getText().toString());
        if (lastName.getText() != null && !lastName.getText().toString().isEmpty())
            editedUser.setLastName(lastName.getText().toString());
        if (idNumber.getText() != null && !idNumber.getText().toString().isEmpty())
            editedUser.setIdNumber(idNumber.getText().toString());
        if (passportNumber.getText() != null && !passportNumber.getText().toString().isEmpty())
            editedUser.setPassport(passportNumber.getText().toString());
        if (myConnectCardNumber.getText() != null && !myConnectCardNumber.getText().toString().isEmpty())
            editedUser.setMyConnectNumber(myConnectCardNumber.getText().toString());
        // The date text is read again through getDate and converted; a conversion error drops the
        // date from the edited user without any message.
        if (dateOfBirth.getText() != null && !dateOfBirth.getText().toString().isEmpty())
            try {
                editedUser.setDateOfBirth(DateUtility.displayStringToDateString(getDate()));
            } catch (Exception e) {
            }
        if (address.getText() != null && !address.getText().toString().isEmpty())
            editedUser.setAddress(address.getText().toString());
        if (postalCode.getText() != null && !postalCode.getText().toString().isEmpty())
            editedUser.setPostalCode(postalCode.getText().toString());
        if (city.getText() != null && !city.getText().toString().isEmpty())
            editedUser.setCity(city.getText().toString());

        // Also refreshes the selectedCountry field; an entry with a null code or the code -1
        // leaves the user's country unset.
        selectedCountry = (Country) countrySpinner.getSelectedItem();
        if (selectedCountry.getCode() != null && !selectedCountry.getCode().equals("-1"))
            editedUser.setCountry(selectedCountry.getCode());
        // The token comes from the saved user because the form has no field for it.
        editedUser.setToken(savedUser.getToken());
        return editedUser;
    }

    /**
     * Returns an empty string when the field's text is null, so callers can check only the length.
     */
    private String getDate() {
        if (((EditTextClearable) getView().findViewById(R.id.edittext_user_date_of_birth)).getText() == null)
            return "";
        else
            return ((EditTextClearable) getView().findViewById(R.id.edittext_user_date_of_birth)).getText().toString();
    }

    /**
     * The month is used as the picker gives it, 0-based, and DateUtility.toDisplayDate formats the
     * display text from it.
     */
    private void setDate(int year, int month, int day) {
        ((EditTextClearable) getView().findViewById(R.id.edittext_user_date_of_birth)).setText(DateUtility.toDisplayDate(year, month, day));
    }
}
