/*
 * Sends free-text messages through TctApiClient. onCreate caches MainActivity and sets its title
 * and gotoState, onResume switches the activity to neutral mode with the message title, and the
 * send button calls sendMessageToTct. That method reads the text box, shows a blocking progress
 * dialog held in mainActivity.progressDialog and posts a MessagePost asynchronously. The callback
 * dismisses the dialog and either opens the main menu or shows an error dialog.
 */
package com.telsario.tct.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.MessagePost;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.menu.MainMenuFragment;
import com.telsario.tct.guiObjects.EditTextClearable;
import com.telsario.tct.networking.TctApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple fragment for sending a message to TCT
 */
public class MessageTctFragment extends Fragment{

	public static String Tag = "MessageTctFragement";

	MainActivity mainActivity;

	private void updateContext(){
		mainActivity.activateMode(MainActivity.AppContext.NEUTRAL);
		// Runs on every resume, so the action bar title from R.string.message_tct replaces the
		// "Send Message" title set in onCreate.
		mainActivity.getSupportActionBar().setTitle(R.string.message_tct);
		mainActivity.currentScreen = MainActivity.NORMAL;
	}

	@Override
	public void onResume() {
		super.onResume();		
		updateContext();
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		mainActivity.setTitle("Send Message");
		mainActivity.gotoState = 4;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){

		View view = inflater.inflate(R.layout.fragment_message_tct, container, false);

		Button button = (Button)view.findViewById(R.id.button_send_message);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ){
				sendMessageToTct();
			}
		});

		button.setVisibility(View.VISIBLE);
		return view;
	}

	private void sendMessageToTct(){
		String messageToSend = ((EditTextClearable)getView().findViewById(R.id.edittext_send_message)).getText().toString();

		// Whitespace counts as text, so "  " passes this check and is sent; only an empty box
		// shows the no-message error.
		if (messageToSend != null && !messageToSend.isEmpty()){

			// Stored on the activity so the callbacks can dismiss it; setCancelable(false) holds
			// the user on this screen until success or failure arrives.
			mainActivity.progressDialog = new ProgressDialog(mainActivity);
			mainActivity.progressDialog.setMessage(getString(R.string.login_loading_message));
			mainActivity.progressDialog.setTitle(getString(R.string.login_loading_title));
			mainActivity.progressDialog.setCancelable(false);
			mainActivity.progressDialog.show();

			try {
				MessagePost messagePost = new MessagePost();

				messagePost.setMessage(messageToSend);

				//Create the client
				TctApiClient.getTctApiClient(mainActivity).postMessage(messagePost, new Callback<String>() {

					@Override
					public void success(String result, Response response) {
						mainActivity.progressDialog.dismiss();
						// After a successful post, opens a new MainMenuFragment under the tag
						// "AuthorisationFragmentForce".
						mainActivity.activateFragment("AuthorisationFragmentForce", new MainMenuFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);		
					}

					@Override
					public void failure(RetrofitError error) {
						mainActivity.progressDialog.dismiss();
						// Every RetrofitError, whether a network or an HTTP status failure, gets
						// the same fixed message.
						OneButtonDialog dialog = new OneButtonDialog();
						dialog.initialise(getString(R.string.error), "An unexpected error occurred while trying to send your message to TCT." , getString(R.string.ok));
						dialog.show(mainActivity.fragmentManager, "dialog");	
					}
				});

			}
			catch( Exception ex ){
				// Reached only if something throws before postMessage returns; errors from the
				// request itself arrive in failure instead.
				mainActivity.progressDialog.dismiss();
				OneButtonDialog dialog = new OneButtonDialog();
				dialog.initialise(getString(R.string.error), getString(R.string.send_message_failed) , getString(R.string.ok));
				dialog.show(mainActivity.fragmentManager, "dialog");	
			}

		}else{
			OneButtonDialog dialog = new OneButtonDialog();
			dialog.initialise(getString(R.string.error), getString(R.string.error_no_message_typed) , getString(R.string.ok));
			dialog.show(mainActivity.fragmentManager, "dialog");
		}

	}

}
