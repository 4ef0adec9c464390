package com.telsario.tct.fragments.menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.WayFinder;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.fragments.detailsDialogs.WayfinderDetailsPopup;
import com.telsario.tct.utilities.DateUtility;
import com.telsario.tct.utilities.ImageUtility;

import java.util.Date;

/**
 * Builds one image and label row per stored wayfinder. Tapping either part dims the screen and
 * opens a details popup.
 */
public class CityWayfinderFragment extends Fragment {

    public static String Tag = "CityWayfinderFragment";

    // Request codes for errors.
    private static final int ERROR_LOADING_WAYFINDER_DATA = 1;

    public MainActivity mainActivity;

    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.getSupportActionBar().setTitle(R.string.city_wayfinder);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContext();
        mainActivity.gotoState = 5;

    }

    public CityWayfinderFragment() {
        // Required empty public constructor
    }

    /**
     * Called when the fragment is created.
     * @param inflater [In] LayoutInflater to inflate views in the fragment.
     * @param container [In] View group.
     * @param savedInstanceState [In] State.
     * @return View that was created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_city_wayfinder, container, false);

        // Must be set before updateContext and before onResume, which also use it.
        mainActivity = (MainActivity)getActivity();
        mainActivity.currentScreen = MainActivity.NORMAL;
        updateContext();

        // Display results.
        displayImages(view);

        ImageView blurOverlay = (ImageView)view.findViewById(R.id.alpha_blur_overlay_wayfinder);
        // Animating from 0 to 0 with zero duration and fill-after makes the overlay invisible from
        // the start. wayfinderClick fades it to 0.7, and unBlur fades it back to 0.
        AlphaAnimation alpha = new AlphaAnimation(0.0F , 0.0F );
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        blurOverlay.startAnimation(alpha);

        return view;
    }

    /**
     * Method called when the dialog resumes.
     * @param requestCode [In] Request code.
     * @param resultCode [In] Result code.
     * @param data [In] Result data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Dismissing the error dialog returns to the main menu.
            case ERROR_LOADING_WAYFINDER_DATA: {

                // Go back to main menu.
                mainActivity.activateFragment("MainMenuFragment",
                        new MainMenuFragment(),false,
                        mainActivity.transitionType);

                break;
            }
        }
    }

    /**
     * Method that is used to display an error
     * message to the user.
     *
     * @param message [In] Message to display.
     */
    private void displayErrorMessage(String message) {
        OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
        dialog.initialise(getString(R.string.error),
                message,
                getString(R.string.ok));
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, ERROR_LOADING_WAYFINDER_DATA);
        dialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * Method that checks whether or not the image
     * wayfinders need to be refreshed.
     */
    private boolean refreshWayfinderImages() {
        // A refresh is needed when there is no stored refresh date or no wayfinder data. Otherwise
        // it is needed once the current date passes the stored one.
        if (mainActivity.getSharedPreferences().contains("WayfindersRefreshRate") &&
                mainActivity.databaseManager.hasWayfinderData()) {

            // We have resources but has the refresh rate passed?
            Date current = DateUtility.getCurrentDate();
            // If the stored string fails to parse, an error dialog is shown and the comparison
            // uses this fallback.
            Date refreshRate = new Date();

            try {
                refreshRate = DateUtility.displayStringToDate(mainActivity.getSharedPreferences().getString("WayfindersRefreshRate", null));
            } catch (Exception ex) {
                displayErrorMessage("Error converting date");
            }

            return current.after(refreshRate);
        } else {
            return true;
        }
    }

    /**
     * Uses the fragment's current view, so it is only valid after onCreateView has returned.
     */
    private void displayImages() {
        displayImages(getView());
    }

    /**
     * Creates buttons to display images.
     *
     * @param root [In] Root view.
     */
    private void displayImages(View root) {

        RelativeLayout listView = (RelativeLayout)root.findViewById(R.id.wayfinder_relative_layout);

        // -1 means there is no previous row. The first image and label get no BELOW rule and sit
        // at the top.
        int prevImageId = -1;
        int prevTextId = -1;
        // IDs are handed out in sequence, image first and then label. The first row uses 1 and 2,
        // the second 3 and 4. They must stay unique in this layout for the RIGHT_OF and BELOW
        // rules to resolve.
        int imageId = 0;

        for (final WayFinder wayFinder : mainActivity.databaseManager.getAllWayfinders().getWayFinders()) {
            ImageView imageView = new ImageView(root.getContext());
            imageId = imageId + 1;
            imageView.setId(imageId);
            // The stored image is base64. It is decoded, then scaled to a button_size square.
            byte[] decodedString = ImageUtility.getBase64AsByteArray(wayFinder.getImage());
            final Bitmap finalImage = ImageUtility.getResizedBitmap(
                    ImageUtility.getBitmapFromByteArray(decodedString),
                    (int) getResources().getDimension(R.dimen.button_size),
                    (int) getResources().getDimension(R.dimen.button_size));
            imageView.setImageBitmap(finalImage);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.button_size));

            if (prevImageId != -1) {  // id of last layout from the iteration of loop
                layoutParams.addRule(RelativeLayout.BELOW, prevImageId);
            }

            layoutParams.setMargins((int)getResources().getDimension(R.dimen.margin_list_vertical), 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(
                    (int)getResources().getDimension(R.dimen.image_button_padding),
                    (int)getResources().getDimension(R.dimen.image_button_padding),
                    (int)getResources().getDimension(R.dimen.image_button_padding),
                    (int)getResources().getDimension(R.dimen.image_button_padding));
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The resized bitmap is captured so the popup shows the same image as the row.
                    wayfinderClick(wayFinder.getDetails(), finalImage);
                }
            });

            TextView label = new TextView(root.getContext());
            imageId = imageId + 1;
            label.setId(imageId);
            label.setText(wayFinder.getName());
            label.setHeight((int)getResources().getDimension(R.dimen.button_size));

            RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setTextAppearance(root.getContext(), android.R.style.TextAppearance_DeviceDefault_Small);
            label.setTextColor(getResources().getColor(R.color.git));
            label.setGravity(Gravity.CENTER_VERTICAL);
            // Each label sits right of its own image and below the previous label. Image and label
            // columns therefore stack separately, kept in line by both using button_size height.
            labelLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            labelLayoutParams.setMargins(
                    (int)getResources().getDimension(R.dimen.image_button_padding),
                    0,
                    0,
                    0);
            label.setPadding(
                    0,
                    (int) getResources().getDimension(R.dimen.image_button_padding) / 2,
                    0,
                    0);

            if (prevTextId != -1) {  // id of last layout from the iteration of loop
                labelLayoutParams.addRule(RelativeLayout.BELOW, prevTextId);
            }

            label.setLayoutParams(labelLayoutParams);
            label.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    wayfinderClick(wayFinder.getDetails(), finalImage);
                }
            });

            listView.addView(imageView);
            listView.addView(label);
            prevImageId = imageView.getId();
            prevTextId = label.getId();
        }
    }

    /**
     * Method called when the city wayfinder image is clicked.
     * @param details [In] Details to display in popup.
     */
    private void wayfinderClick(String details, Bitmap wayfinderImage) {
        // Dims the screen before showing the popup. This fragment is passed in so the popup can
        // reach unBlur.
        ImageView alphaView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay_wayfinder);
        AlphaAnimation alpha = new AlphaAnimation(0.0F , 0.7F );
        alpha.setDuration(500); // Fade in over half a second
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        alphaView.startAnimation(alpha);

        WayfinderDetailsPopup dialog = new WayfinderDetailsPopup();
        dialog.initialise(details, wayfinderImage, this);
        dialog.show(mainActivity.fragmentManager, "WayfinderDetailsPopup");
    }

    /**
     * Reverses the dim from wayfinderClick, going from 0.7 back to 0. The fragment's view must
     * still exist.
     */
    public void unBlur() {
        // The popup's dismissal can arrive after this screen's view is gone (the activity destroyed).
        if (getView() == null) return;
        ImageView alphaView = (ImageView) getView().findViewById(R.id.alpha_blur_overlay_wayfinder);
        AlphaAnimation alpha = new AlphaAnimation(0.7F , 0.0F );
        alpha.setDuration(500); // Fade out over half a second
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        alphaView.startAnimation(alpha);
    }
}
