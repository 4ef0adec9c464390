/*
 * Collects an issue report (a message, a category, an optional call-back number, an optional photo
 * and a location) and posts it as an Issue through TctApiClient. The location comes from the
 * device fix, whose point WimtApiClient turns into a place name, or from the "TellTctTextbox" and
 * "TellTctLocation" entries in mainActivity.dataObjects. The photo comes from a chooser and
 * returns through onActivityResult into the image field, which outlives the view. tellTct checks
 * the inputs in a fixed order and stops at the first failure. With no photo, it shows a dialog
 * once; that dialog's result comes back as PHOTO_NEEDED and either opens the picker or sends the
 * report again.
 */
package com.telsario.tct.fragments.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.adapters.IssueCategoriesAdapter;
import com.telsario.tct.dataObjects.Issue;
import com.telsario.tct.dataObjects.IssueCategory;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.PhoneNumber;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.Resource;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.alertDialogs.TwoButtonDialog;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.interfaces.IssuesComparator;
import com.telsario.tct.networking.TctApiClient;
import com.telsario.tct.networking.WimtApiClient;
import com.telsario.tct.utilities.ImageUtility;
import com.telsario.tct.utilities.RealPathUtil;

import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TellTctFragment extends Fragment {

    /**
     * SELECT_PICTURE is the request code for the image chooser. PHOTO_NEEDED is the request code
     * the photo dialog reports back with, through setTargetFragment. onActivityResult tells them
     * apart by value, so they must stay distinct.
     */
    static final int SELECT_PICTURE = 0, PHOTO_NEEDED = 3;
    public static final String Tag = "TellTctFragment";
    private MainActivity mainActivity;
    static final int REQUEST_IMAGE_CAPTURE = 1,
            LOAD_IMAGE_RESULTS = 2;
    EditText locationTextbox;
    /**
     * The device fix taken in onCreateView. It stays null when location use is off, the location
     * can't be read or the service isn't initialised. tellTct uses it only when no
     * "TellTctLocation" entry exists.
     */
    LatLng selectedLocation = null;
    /**
     * The attached picture. It is held on the fragment rather than the view, so it survives view
     * re-creation; onResume redraws the attach controls from it. tellTct replaces it with a
     * resized copy before encoding.
     */
    Bitmap image = null;
    /**
     * Inline list of location choices (current location, map, search). It is used instead of the
     * AlertDialog when AppConstants.ShowPopup is false.
     */
    LinearLayout dropDown;
    /**
     * Cleared after the first automatic lookup, so a re-created view does not look up the location
     * again. A new lookup would remove the stored "TellTctLocation" pick.
     */
    boolean isNewScreen = true;
    /**
     * Set once the user declines the photo dialog (RESULT_CANCELED). Every later tellTct call then
     * sends without asking again.
     */
    boolean hasSeenPhotoPopup = false;

    /**
     * Puts the activity in neutral mode, hides the footers and sets the title. onCreateView and
     * onResume both call it, so coming back from the map or search screen restores these settings.
     */
    private void updateContext() {
        // set global variables
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.hideFooters();
        mainActivity.getSupportActionBar().setTitle(R.string.tell_tct);
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells a location lookup that replies later that the view is gone.
        locationTextbox = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // set global variables
        updateContext();
        mainActivity.gotoState = 5;

        // attempt to load location details from a previous screen
        if (locationTextbox != null) {
            if (mainActivity.dataObjects.containsKey("TellTctTextbox")) {
                String name = (String) mainActivity.dataObjects.get("TellTctTextbox");
                locationTextbox.setText(name);
                mainActivity.dataObjects.remove("TellTctTextbox");
                if (getView() != null) {
                    ImageButton locationDelete = (ImageButton) getView().findViewById(R.id.imagebutton_tell_tct_delete);
                    locationDelete.setVisibility(View.VISIBLE);
                }
            }
        }

        // A re-created view starts with the default attach icon and a hidden delete button. Both
        // are set again here when a picture is still held, and the delete listener is re-bound to
        // clear it.
        if (image != null) {
            final ImageButton attachButton = (ImageButton) getView().findViewById(R.id.image_button_tell_tct_photo);
            attachButton.setImageResource(R.drawable.attachimagelr);

            final ImageButton deleteImageButton = (ImageButton) getView().findViewById(R.id.imagebutton_delete_image);
            deleteImageButton.setVisibility(View.VISIBLE);
            deleteImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    deleteImageButton.setVisibility(View.GONE);
                    attachButton.setImageResource(R.drawable.attachimagegit);
                    image = null;
                }
            });
        }
        updateContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mainActivity is assigned here and used by onResume and every handler. This relies on
        // onCreateView running before them.
        final View view = inflater.inflate(R.layout.fragment_tell_tct, container, false);
        mainActivity = (MainActivity) getActivity();

        updateContext();

        mainActivity.setSupportProgressBarIndeterminateVisibility(false);

        locationTextbox = (EditText) view.findViewById(R.id.edit_text_tell_tct_location);
        dropDown = (LinearLayout) view.findViewById(R.id.linearlayout_tell_tct_dropdown);
        ((ImageView) view.findViewById(R.id.imageview_tell_tct_background_layer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDropDown();
                mainActivity.hideKeyboard();
            }
        });

        dropDown.findViewById(R.id.button_tell_tct_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCurrentLocation(null);
            }
        });
        dropDown.findViewById(R.id.button_tell_tct_choose_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseLocationOnMap();
            }
        });
        dropDown.findViewById(R.id.button_tell_tct_search_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSoftSearchFragment();
            }
        });

        // Converts 48 dp to pixels for the delete icon's bounds; at density 2.0 this is 96 px.
        final int scaleSize = (int) (48 * getResources().getDisplayMetrics().density);
        Drawable d = getResources().getDrawable(R.drawable.deletelr);
        d.setBounds(0, 0, scaleSize, scaleSize);
        ((ImageButton) view.findViewById(R.id.imagebutton_tell_tct_delete)).setImageDrawable(d);

        Button dropDownToggle = (Button) view.findViewById(R.id.button_tell_tct_location_dropdown_toggle);
        // Builds the category list from the stored resources of group "IssueCategory", mapping
        // each resource id and text to an IssueCategory. It is then ordered by IssuesComparator.
        // tellTct rejects an entry whose id is "-1".
        ArrayList<Resource> rawCategories = mainActivity.databaseManager.getResourcesFromGroupCategory("IssueCategory");
        ArrayList<IssueCategory> issueCategories = new ArrayList<IssueCategory>();
        for (Resource r : rawCategories) {
            IssueCategory c = new IssueCategory();
            c.setId(r.getResourceId());
            c.setName(r.getText());
            issueCategories.add(c);
        }
        Collections.sort(issueCategories, new IssuesComparator());
        // Fills the call-back fields from the saved user only when the stored mobile number is
        // non-empty. The local number and region code go into separate fields.
        final User user = mainActivity.getSavedUser();
        final IssueCategoriesAdapter categoryDataAdapter = new IssueCategoriesAdapter(mainActivity, issueCategories);

        Spinner categorySpinner = (Spinner) view.findViewById(R.id.spinner_tell_tct_incident_category);
        categorySpinner.setAdapter(categoryDataAdapter);

        // The GPS fix is used only when location use is on, location can be read and the service
        // is initialised. Otherwise selectedLocation stays null. tellTct takes a location stored
        // by the map or search screen before it.
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation() && mainActivity.mLocationService.isInitialised()) {
            ((EditText) view.findViewById(R.id.edit_text_tell_tct_location)).setHint(getString(R.string.enter_location));
            selectedLocation = new LatLng(mainActivity.mLocationService.getLocation().getLatitude(),
                    mainActivity.mLocationService.getLocation().getLongitude());
        }

        if (user.getPhoneNumberDetails().getMobileNumber() != null &&
                !user.getPhoneNumberDetails().getMobileNumber().isEmpty()) {
            ((EditTextClearable) view.findViewById(R.id.edit_text_telltct_mobile_number)).
                    setText(user.getPhoneNumberDetails().getLocalMobileNumber());
            ((EditText) view.findViewById(R.id.edit_text_telltct_mobile_extension)).
                    setText(user.getPhoneNumberDetails().getRegionCode());
        }

        ((ImageButton) view.findViewById(R.id.image_button_tell_tct_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getImage();
            }
        });

        // Shows the mobile number row while "call me back" is checked and hides it otherwise. The
        // block below sets the starting visibility to match the box's current state.
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_call_me_back);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) getView().findViewById(R.id.checkbox_call_me_back)).isChecked()) {
                    ((LinearLayout) getView().findViewById(R.id.edit_text_tell_tct_mobile)).setVisibility(View.VISIBLE);
                } else
                    ((LinearLayout) getView().findViewById(R.id.edit_text_tell_tct_mobile)).setVisibility(View.GONE);
            }
        });

        if (checkbox.isChecked()) {
            ((LinearLayout) view.findViewById(R.id.edit_text_tell_tct_mobile)).setVisibility(View.VISIBLE);
        } else
            ((LinearLayout) view.findViewById(R.id.edit_text_tell_tct_mobile)).setVisibility(View.GONE);

        ((Button) view.findViewById(R.id.button_tell_tct_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellTct();
            }
        });

        // The dialog handler picks an action by comparing the chosen label to these same strings.
        // Changing a label here needs the same change in those comparisons.
        final String[] mobileArray = {"Get location", "Find on map", "Search places"};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,
                android.R.layout.simple_spinner_dropdown_item, mobileArray);

        final EditText locationText = (EditText) view.findViewById(R.id.edit_text_tell_tct_location);
        dropDownToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // AppConstants.ShowPopup decides between a list dialog and the inline dropDown.
                // Both lead to the same three actions.
                if (AppConstants.ShowPopup){

                    new AlertDialog.Builder(mainActivity)
                            .setTitle("Location")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (mobileArray[which].toString().equalsIgnoreCase("Get location")){
                                        useCurrentLocation(null);
                                    }else if (mobileArray[which].toString().equalsIgnoreCase("Find on map")){
                                        chooseLocationOnMap();
                                    }else if (mobileArray[which].toString().equalsIgnoreCase("Search places")){
                                        showSoftSearchFragment();
                                    }

                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                }else
                showDropDown();
            }
        });

        // Clears the name shown in the field, together with its "TellTctTextbox" entry, puts the
        // default hint back and hides itself.
        final ImageButton locationDelete = (ImageButton) view.findViewById(R.id.imagebutton_tell_tct_delete);
        locationDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity.dataObjects.containsKey("TellTctTextbox")) {
                    mainActivity.dataObjects.remove("TellTctTextbox");
                }
                locationText.setText("");
                // (reset default hint string)
                locationText.setHint(getString(R.string.enter_location));
                locationDelete.setVisibility(View.GONE);
            }
        });

        // use the current location when the screen is first shown
        if (mainActivity.isUseLocation() && isNewScreen) {
            useCurrentLocation(view);
            isNewScreen = false;
        }
        return view;
    }

    /**
     * Checks the message, then the call-back number, then the category, then the location. Each
     * failed check marks a field or shows a dialog and returns before the progress dialog appears.
     * After that the photo check may stop the send; otherwise the issue is posted.
     */
    private void tellTct() {
        mainActivity.hideKeyboard();

        EditTextClearable editMessage = ((EditTextClearable) getView().findViewById(R.id.edit_text_tell_tct_message));
        EditTextClearable editNumber = ((EditTextClearable) getView().findViewById(R.id.edit_text_telltct_mobile_number));
        EditText editNumberRegionCode = ((EditText) getView().findViewById(R.id.edit_text_telltct_mobile_extension));
        CheckBox callMeBack = ((CheckBox) getView().findViewById(R.id.checkbox_call_me_back));
        boolean isCallMeBackChecked = callMeBack.isChecked();

        // check input
        if (editMessage.getText() == null || editMessage.getText().toString() == null
                || editMessage.getText().toString().isEmpty()) {
            ((EditTextClearable) getView().findViewById(R.id.edit_text_tell_tct_message)).setError(getString(R.string.invalid_message));
            return;
        }

        String issueMessage = editMessage.getText().toString();
        PhoneNumber pn = null;

        // pn is built only when both the number and the region code are non-empty; otherwise it
        // stays null. A filled-in number is attached to the issue even when "call me back" is
        // unchecked.
        if (editNumber.getText() == null || editNumber.getText().toString() == null
                || editNumber.getText().toString().isEmpty()
                || editNumberRegionCode.getText() == null || editNumberRegionCode.getText().toString() == null
                || editNumberRegionCode.getText().toString().isEmpty()) {

        } else {
            pn = new PhoneNumber(editNumberRegionCode.getText().toString(), editNumber.getText().toString());
        }

        // checks user mobile if opted for call-me-back
        if (isCallMeBackChecked) {
            // Call-back needs a number whose local part, as PhoneNumber reports it, is exactly 9
            // characters, plus a non-empty region code. For example, a 10-character local part
            // fails, as does a null pn.
            if (pn == null || pn.getLocalMobileNumber().length() != 9 || pn.getRegionCode() == null || pn.getRegionCode().length() == 0) {
                ((EditTextClearable) getView().findViewById(R.id.edit_text_telltct_mobile_number)).setError(getString(R.string.invalid_mobile));
                return;
            }
        }

        // A selected category with id "-1" counts as no choice and shows a dialog instead of
        // sending.
        IssueCategory issueCategory = (IssueCategory) ((Spinner) getView().findViewById(R.id.spinner_tell_tct_incident_category)).getSelectedItem();
        if (issueCategory.getId().equals("-1")) {
            OneButtonDialog wimtInvalidInputDialog = new OneButtonDialog();
            wimtInvalidInputDialog.initialise(getString(R.string.input_invalid), getString(R.string.invalid_category), getString(R.string.ok));
            wimtInvalidInputDialog.show(mainActivity.fragmentManager, "dialog");
            return;
        }
        String selectedCategoryId = issueCategory.getId();

        Location location;
        LatLng position = selectedLocation;
        // A place picked on the map or through search, which the field shows, comes before the
        // GPS fix. Looking up the current location drops the stored pick.
        if (mainActivity.dataObjects.containsKey("TellTctLocation")) {
            location = (Location) mainActivity.dataObjects.get("TellTctLocation");
            position = new LatLng(location.getPoint().getLatitude(), location.getPoint().getLongitude());
        } else if (position == null) {
            ((EditText) getView().findViewById(R.id.edit_text_tell_tct_location)).setError(getString(R.string.location_not_selected));
            return;
        }

        // The progress dialog is kept on mainActivity and cannot be cancelled by the user. It is
        // dismissed by the photo-dialog return, by both request callbacks and by the catch block.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_sending_incident));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(false);
        mainActivity.progressDialog.show();

        String encodedImage = null;
        // The resized bitmap replaces image. A second pass through tellTct, for example after the
        // photo dialog, resizes the smaller copy again.
        if (image != null) {
            image = ImageUtility.getResizedBitmapForEmail(image);
            encodedImage = ImageUtility.encodeTobase64(image);
        }

        try {
            Issue issue = new Issue();
            issue.setResourceId(selectedCategoryId);
            if(pn != null)
                issue.setMobileNumber(pn);
            // With no picture and no earlier refusal, the photo dialog targets this fragment with
            // PHOTO_NEEDED. The progress dialog is dismissed and nothing is sent; onActivityResult
            // continues from the user's choice.
            if (image != null)
                issue.setImage(encodedImage);
            else if(!hasSeenPhotoPopup) {
                TwoButtonDialog photoPopUp = new TwoButtonDialog();
                photoPopUp.initialise("Info", "We recommend that you attach a photo to help us better identify they issue.", "Add Photo", "Send Anyway");
                photoPopUp.setTargetFragment(this, PHOTO_NEEDED);
                photoPopUp.show(mainActivity.fragmentManager, "dialog");
                mainActivity.progressDialog.dismiss();
                return;
            }

            if(issueMessage != null)
                issue.setComments(issueMessage);

            // Coordinates are narrowed from double to float, keeping about six or seven
            // significant digits.
            issue.setPoint(new Point((float)position.latitude, (float)position.longitude));

            // On success the app moves to MainMenuFragment and shows a toast. On failure it shows
            // an error dialog. The catch below covers exceptions thrown while building the issue
            // or starting the request, and shows the same dialog.
            TctApiClient.getTctApiClient(mainActivity).postIssue(issue, new Callback<String>() {
                @Override
                public void success(String issueId, Response response) {
                    mainActivity.progressDialog.dismiss();
                    mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), false, mainActivity.transitionType);
                    mainActivity.notifyUserWithToast(getString(R.string.successfull_incident_report));
                }

                @Override
                public void failure(RetrofitError error) {
                    // failure
                    mainActivity.progressDialog.dismiss();
                    OneButtonDialog wtctFailedPostIssue = new OneButtonDialog();
                    wtctFailedPostIssue.initialise(getString(R.string.error), getString(R.string.error_reporting_incident), getString(R.string.ok));
                    wtctFailedPostIssue.show(mainActivity.fragmentManager, "dialog");
                }
            });
        } catch (Exception e) {
            mainActivity.progressDialog.dismiss();
            OneButtonDialog wtctFailedPostIssue = new OneButtonDialog();
            wtctFailedPostIssue.initialise(getString(R.string.error), getString(R.string.error_reporting_incident), getString(R.string.ok));
            wtctFailedPostIssue.show(mainActivity.fragmentManager, "dialog");
        }
    }

    private void getImage() {
        boolean includeCamera = mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(i, getString(R.string.select_image));
        if (includeCamera) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        }
        startActivityForResult(chooserIntent, SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful SELECT_PICTURE result sets the picture. A cancelled pick leaves any
        // earlier picture and the attach controls as they were.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            final ImageButton attachButton = (ImageButton) getView().findViewById(R.id.image_button_tell_tct_photo);
            // The bitmap is loaded from a file path resolved from the returned URI, not from the
            // URI itself. A camera returns no URI, only its picture in the "data" extra.
            image = data.getData() == null ? (Bitmap) data.getExtras().get("data") : ImageUtility.getBitmapFromLocalPath(getRealPathFromURI(data), 1);
            attachButton.setImageResource(R.drawable.attachimagelr);

            final ImageButton deleteImageButton = (ImageButton) getView().findViewById(R.id.imagebutton_delete_image);
            deleteImageButton.setVisibility(View.VISIBLE);
            deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteImageButton.setVisibility(View.GONE);
                    attachButton.setImageResource(R.drawable.attachimagegit);
                    image = null;
                }
            });

        } else if (requestCode == PHOTO_NEEDED) {
            if (resultCode == Activity.RESULT_OK) {
                getImage();
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                hasSeenPhotoPopup = true;
                tellTct();
            }
        }
    }

    /**
     * Chooses a RealPathUtil helper by SDK level: below API 11, API 11 to 18, or API 19 and up.
     * Each helper resolves the intent's content URI to a file path.
     */
    public String getRealPathFromURI(Intent intent) {

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        String path = null;

        if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
            path = RealPathUtil.getRealPathFromURI_BelowAPI11(mainActivity, intent.getData());
        } else if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
            path = RealPathUtil.getRealPathFromURI_API11to18(mainActivity, intent.getData());
        } else {
            path = RealPathUtil.getRealPathFromURI_API19(mainActivity, intent.getData());
        }
        return path;
    }

    /**
     * Returns true only for a string of exactly 10 characters, each an ASCII digit from '0' to
     * '9'. Null or any other length returns false.
     */
    private boolean mobileIsValid(String mobile) {
        if (mobile == null) {
            return false;
        } else if (mobile.length() != 10) {
            return false;
        }

        for (char c : mobile.toCharArray()) {
            if (c == '0' || c == '1' || c == '2' || c == '3' ||
                    c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9'){

            }else{
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the EditTextClearable by id in the activity. It hides the location list when the field
     * has text and shows it when the field is empty.
     */
    public void checkEditTextForDropDown(int i) {
        String currentLocationText = ((EditTextClearable) mainActivity.findViewById(i)).getText().toString();
        if (currentLocationText.length() > 0) {
            hideDropDown();
        } else {
            showDropDown();
        }
    }

    /**
     * Changes the list only from GONE to VISIBLE; an INVISIBLE list is left as it is.
     */
    public void showDropDown() {
        if (dropDown.getVisibility() == View.GONE) {
            dropDown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the list only from VISIBLE to GONE.
     */
    public void hideDropDown() {
        if (dropDown.getVisibility() == View.VISIBLE) {
            dropDown.setVisibility(View.GONE);
        }
    }

    /**
     * A null view means a click handler called it after the view exists, so getView() is used.
     * When location use is on and the location can be read, an uninitialised service shows a popup
     * and stops; otherwise the field shows "Finding location..." and the lookup starts. When
     * location use is off or the location can't be read, the settings popup is shown instead.
     */
    public void useCurrentLocation(View V) {
        if (V == null) {
            V = getView();
        }

        hideDropDown();
        if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
            if (!mainActivity.mLocationService.isInitialised() && mainActivity.isUseLocation()) {
                mainActivity.showLocationNotInitialisedPopup(getView());
                return;
            }

            locationTextbox.setText("");
            locationTextbox.setHint("Finding location...");
            getLocationFromApi(V);
        } else {
            mainActivity.showLocationSettingsPopup(getView());
        }
    }

    /**
     * Starts a new MapData in TELL_TCT_LOCATION_SELECT state before opening the map, so that state
     * from an earlier map use does not carry over.
     */
    public void chooseLocationOnMap() {
        mainActivity.mapData = new MapData();
        mainActivity.mapData.mapState = TctMapFragment.TELL_TCT_LOCATION_SELECT;
        mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
    }

    /**
     * Opens the search screen in its TELL_TCT state.
     */
    private void showSoftSearchFragment() {
        SoftSearchFragment softSearch = new SoftSearchFragment();
        softSearch.setState(SoftSearchFragment.TELL_TCT);
        mainActivity.activateFragment(SoftSearchFragment.Tag, softSearch, true, mainActivity.transitionType);
    }

    /**
     * Turns the service's current point into a place name and shows the first match. It also
     * removes "TellTctTextbox" and "TellTctLocation", so tellTct falls back to selectedLocation.
     * An empty result, a failed request or an exception shows the "location not accessible"
     * dialog.
     */
    private void getLocationFromApi(View V) {
        View view = V;
        if (V == null) {
            view = getView();
        }
        Point p = mainActivity.mLocationService.getPoint();

        final ImageButton locationDelete = (ImageButton) view.findViewById(R.id.imagebutton_tell_tct_delete);

        // Exceptions from reading p's coordinates or starting the request end in this catch.
        try {
            WimtApiClient.getWimtApiClient(mainActivity).getLocation(null, null, null, p.getLatitude(), p.getLongitude(), new Callback<Locations>() {
                        @Override
                        public void success(Locations locations, Response response) {
                            // No place for the point is reported as a failed lookup.
                            if (locations.getLocations().isEmpty()) {
                                failure(null);
                                return;
                            }
                            // locationTextbox is null once the view has been destroyed. A late
                            // reply then changes nothing.
                            if (locationTextbox != null) {
                                Location l = locations.getLocations().get(0);
                                locationTextbox.setText(l.getName());
                                locationTextbox.setHint(getString(R.string.enter_location));
                                if (mainActivity.dataObjects.containsKey("TellTctTextbox")) {
                                    mainActivity.dataObjects.remove("TellTctTextbox");
                                }
                                mainActivity.dataObjects.remove("TellTctLocation");
                                locationTextbox.setText(l.getName());

                                // (reset default hint string)
                                locationTextbox.setHint(getString(R.string.enter_location));
                                locationDelete.setVisibility(View.VISIBLE);
                                hideDropDown();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A reply after the view is gone shows no dialog.
                            if (locationTextbox == null) return;
                            OneButtonDialog wtctLocationNotAccessible = new OneButtonDialog();
                            wtctLocationNotAccessible.initialise(getString(R.string.error), getString(R.string.location_not_accessible), getString(R.string.ok));
                            wtctLocationNotAccessible.show(mainActivity.fragmentManager, "dialog");
                        }
                    }
            );
        } catch (Exception e) {
            OneButtonDialog wtctLocationNotAccessible = new OneButtonDialog();
            wtctLocationNotAccessible.initialise(getString(R.string.error), getString(R.string.location_not_accessible), getString(R.string.ok));
            wtctLocationNotAccessible.show(mainActivity.fragmentManager, "dialog");
        }
    }

}
