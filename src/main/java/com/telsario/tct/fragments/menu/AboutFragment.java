package com.telsario.tct.fragments.menu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.fragments.alertDialogs.OneButtonCallbackDialog;

/**
 * Shows the app version, plus links to the developer site, the support email and the privacy
 * policy.
 */
public class AboutFragment extends Fragment {
	public static String Tag = "AboutFragment";
	// Request codes for errors.
	private static final int ERROR_LOADING_ABOUT_DATA = 1;
	private MainActivity mainActivity;

	/**
	 * Re-applied on every resume because other screens change the mode and the action bar title.
	 */
	private void updateContext() {
		mainActivity.activateMode(MainActivity.AppContext.LOGIN);
		mainActivity.getSupportActionBar().setTitle(R.string.about);
		mainActivity.currentScreen = MainActivity.NORMAL;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateContext();
		mainActivity.gotoState = 5;
	}

	public AboutFragment() {
		// Required empty public constructor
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
		View view = inflater.inflate(R.layout.fragment_about, container, false);

		// Assigned before updateContext and before onResume, which both dereference it.
		mainActivity = (MainActivity) getActivity();
		updateContext();

		// Display results.
		displayResults(view);
		return view;
	}

	private void displayResults(View view) {

		TextView appVersion = (TextView) view.findViewById(R.id.textview_about_version_result);
		TextView appDeveloper = (TextView) view.findViewById(R.id.textview_about_developer_result);
		TextView appSupport = (TextView) view.findViewById(R.id.textview_about_support_result);
		TextView appPrivacyPolicy = (TextView) view.findViewById(R.id.textview_about_privacy_policy_result);

		try {
			// The version comes from the package info. Any failure shows "Unknown" rather than
			// breaking the screen.
			PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
			String version = pInfo.versionName;
			appVersion.setText(version);
		} catch (Exception ex) {
			appVersion.setText("Unknown");
		}

		appDeveloper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.transitapp.example"));
				startActivity(intent);
			}
		});

		appSupport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The message/rfc822 type narrows the chooser to apps that handle email.
				// EXTRA_EMAIL must be a String array.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@transitapp.example"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "TCT App Support - Android");
				emailIntent.setType("message/rfc822");
				startActivity(emailIntent);

			}
		});

		appPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.transitapp.example/privacy-policy/"));
				startActivity(intent);
			}
		});

		// The underline, added to the views' paint flags, marks these views as tappable.
		appDeveloper.setPaintFlags(appDeveloper.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		appDeveloper.setText("Example Developer");

		appSupport.setPaintFlags(appSupport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		appSupport.setText("support@transitapp.example");
	}

	/**
	 * Method called when the dialog resumes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			// Dismissing the error dialog returns to the main menu.
			case ERROR_LOADING_ABOUT_DATA: {

				// Go back to main menu.
				mainActivity.activateFragment("MainMenuFragment", new MainMenuFragment(), false,
						mainActivity.transitionType);
				break;
			}
		}
	}

	/**
	 * Method that is used to display an error
	 * message to the user.
	 */
	private void displayErrorMessage() {
		OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
		dialog.initialise(getString(R.string.error), getString(R.string.error_loading_data), getString(R.string.ok));
		dialog.setCancelable(false);
		dialog.setTargetFragment(this, ERROR_LOADING_ABOUT_DATA);
		// show() commits the new transaction itself.
		dialog.show(getFragmentManager().beginTransaction(), "dialog");
	}

	/**
	 * Method that is used to display an error
	 * message to the user.
	 *
	 * @param message [In] Message to display.
	 */
	private void displayErrorMessage(String message) {
		OneButtonCallbackDialog dialog = new OneButtonCallbackDialog();
		dialog.initialise(getString(R.string.error), message, getString(R.string.ok));
		dialog.setCancelable(false);
		dialog.setTargetFragment(this, ERROR_LOADING_ABOUT_DATA);
		dialog.show(getFragmentManager().beginTransaction(), "dialog");
	}
}
