/*
 * Loads one route map image from urlString with Picasso into a TouchImageView while a cancellable
 * progress dialog is shown. setUrlString must be called before the view is created, because the
 * load starts in onCreateView. Cancelling the dialog stops the Picasso request and returns to
 * MainMenuFragment. A load error shows a one-button dialog, and its result in onActivityResult
 * brings back a new SystemMapFragment.
 */
package com.telsario.tct.fragments.menu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;
import com.telsario.tct.touchImageView.TouchImageView;

public class SystemMapImageDisplayFragment extends Fragment {
    public static final String Tag ="SystemMapImageDisplayFragment";

    /**
     * This shares the value 1 with the list screen's code without conflict, since each dialog
     * targets its own fragment.
     */
    private static final int ERROR_LOADING_IMAGE = 1;

    private MainActivity mainActivity;

    private TouchImageView touchImageView;
    private String urlString;

    public void setUrlString(String urlString){
        this.urlString=urlString;
    }

    private void updateContext() {
        mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
        mainActivity.getSupportActionBar().setTitle(R.string.system_map);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateContext();
        mainActivity.gotoState = 5;
        mainActivity.currentScreen = MainActivity.NORMAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_map_image_display, container, false);

        touchImageView = (TouchImageView) view.findViewById(R.id.touch_image_view);

        mainActivity = (MainActivity) getActivity();

        updateContext();

        // Unlike the list screen, this dialog can be cancelled so that a slow image can be
        // abandoned; the listener that handles this is set after the load starts.
        mainActivity.progressDialog = new ProgressDialog(mainActivity);
        mainActivity.progressDialog.setMessage(getString(R.string.loading_image));
        mainActivity.progressDialog.setTitle(getString(R.string.loading));
        mainActivity.progressDialog.setCancelable(true);
        mainActivity.progressDialog.show();

        try {
            // noFade shows the image as soon as it arrives, with no fade-in; the callback then
            // dismisses the progress dialog either way.
            Picasso.with(mainActivity)
                    .load(urlString)
                    .noFade()
                    .into(touchImageView, new Callback() {
                @Override
                public void onSuccess() {
                    mainActivity.progressDialog.dismiss();
                }

                @Override
                public void onError() {
                    mainActivity.progressDialog.dismiss();

                    displayErrorMessage(getString(R.string.error_loading_image));
                }
            });

            // Cancelling dismisses the dialog, then cancels the Picasso request for this view so
            // that its callback does not fire after the user has left, then switches to the main
            // menu.
            mainActivity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mainActivity.progressDialog.dismiss();
                    Picasso.with(mainActivity)
                            .cancelRequest(touchImageView);
                    mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), false, mainActivity.transitionType);
                }
            });
        }catch (Exception e){
            // This catches exceptions thrown synchronously while the Picasso request is being set
            // up; load errors that happen later arrive through onError.
            mainActivity.progressDialog.dismiss();

            displayErrorMessage(getString(R.string.error_loading_image));
        }

        return view;
    }

    private void setImage(Bitmap bitmap){
        mainActivity.progressDialog.dismiss();
        touchImageView.setImageBitmap(bitmap);
    }

    /**
     * Because the dialog cannot be cancelled, its button is the only way out, and the target
     * fragment plus request code route its result to onActivityResult.
     */
    private void displayErrorMessage(String message){
        OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
        dialog.initialise(getString(R.string.error), message, getString(R.string.ok));
        dialog.setCancelable(false);

        dialog.setTargetFragment(SystemMapImageDisplayFragment.this, ERROR_LOADING_IMAGE);
        dialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ERROR_LOADING_IMAGE) {
            // The new SystemMapFragment shows the cached operator list straight away if an earlier
            // fetch succeeded.
            mainActivity.activateFragment(SystemMapFragment.Tag, new SystemMapFragment(), false, mainActivity.transitionType);
        }
    }
}
