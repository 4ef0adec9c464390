/*
 * Runs the private-transport route search screen. It has a start field and a destination field,
 * and each can be filled from the device's current location, a map pick or a place search, with a
 * favourites screen also on offer. The fields mirror a RouteQuery kept in the activity's shared
 * dataObjects map under "PrivateRouteQuery". Handlers read that query, or start a fresh one when
 * none is stored, change it and put it back, so all code using the key sees one query. The Android
 * lifecycle sets the order: onCreate caches the activity, onCreateView inflates and wires the
 * views, and onStart copies the stored query's texts into the fields. The show-route button checks
 * both points and calls the routing API; on success it stores the result under
 * "PrivateRouteResult" and opens the options screen.
 */
package com.telsario.tct.fragments.privateTransport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.tct.AppConstants;
import com.telsario.tct.MainActivity;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.Point;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.RouteQuery;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.menu.FavouritesFragment;
import com.telsario.tct.networking.WimtApiClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrivateRouteSearchFragment extends Fragment {
	public static String Tag = "PrivateRouteSearchFragment";

	/**
	 * Set in onCreate and used by nearly every method below, so none of them can run before the
	 * fragment has been created.
	 */
	MainActivity mainActivity;

	/**
	 * Root layout, found in onCreateView. onStart looks up the fields inside it, which works
	 * because the fragment lifecycle runs onCreateView before onStart.
	 */
	RelativeLayout layout;
	/**
	 * Inline option panel, used instead of a popup dialog when AppConstants.ShowPopup is false.
	 * showDropDown anchors it under the field being edited.
	 */
	LinearLayout dropDown;
	String locationText = "";
	String destinationText = "";
	/**
	 * Id of the field the inline panel was last opened for, written only by showDropDown. The
	 * action methods send their result to the start field when it equals the location field id or
	 * when their linked flag is true, and to the destination otherwise. It starts at 0, so if the
	 * panel was never opened, a false flag targets the destination.
	 */
	int selectedEditTextId;

	/**
	 * Puts the activity into private-route mode, titles the action bar and marks the search icon
	 * as current in the footer. It runs from both onCreateView and onResume, so coming back from
	 * another screen restores this state.
	 */
	private void updateContext() {
		// Update the ActionBar
		mainActivity.activateMode(MainActivity.AppContext.PRIVATE_ROUTE);
		mainActivity.getSupportActionBar().setTitle(R.string.find_a_route);

		// Set the selected icon in the footer
		ImageButton listButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
		ImageButton searchButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
		ImageButton mapButton = (ImageButton) mainActivity.footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
		listButton.setImageResource(R.drawable.listgit);
		searchButton.setImageResource(R.drawable.arrowuplr);
		mapButton.setImageResource(R.drawable.mapgit);
		mainActivity.currentScreen = MainActivity.PRIVATE_MAIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView, which runs after onCreate, already uses it.
		mainActivity = (MainActivity) getActivity();
		mainActivity.activateMode(MainActivity.AppContext.PRIVATE_ROUTE);
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity.gotoState = 3;

		// Fetch query object if there is one...otherwise create a new one
		RouteQuery query = new RouteQuery();
		// Reloaded on every start, so any change other code has stored under this key shows in the
		// fields when the screen comes back into view.
		if (mainActivity.dataObjects.containsKey("PrivateRouteQuery"))
			query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");

		EditText locationEdit = (EditText) layout.findViewById(R.id.edittext_private_route_location);
		EditText destinationEdit = (EditText) layout.findViewById(R.id.edittext_private_route_destination);

		// set location in text box
		destinationEdit.setText(query.getEndLocationText());
		locationEdit.setText(query.getStartLocationText());

		// Each clear button is shown only while its field holds text; an empty destination, for
		// example, hides the destination button.
		if (locationEdit.getText() != null && locationEdit.getText().length() > 0) {
			((ImageButton) layout.findViewById(R.id.imagebutton_private_route_location_delete)).setVisibility(View.VISIBLE);
		} else {
			((ImageButton) layout.findViewById(R.id.imagebutton_private_route_location_delete)).setVisibility(View.GONE);
		}

		if (destinationEdit.getText() != null && destinationEdit.getText().length() > 0) {
			((ImageButton) layout.findViewById(R.id.imagebutton_private_route_destination_delete)).setVisibility(View.VISIBLE);
		} else {
			((ImageButton) layout.findViewById(R.id.imagebutton_private_route_destination_delete)).setVisibility(View.GONE);
		}

		mainActivity.activateMode(MainActivity.AppContext.PRIVATE_ROUTE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.hideKeyboard();
		updateContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_private_route_search, container, false);
		layout = (RelativeLayout) view.findViewById(R.id.relativelayout_private_route_search);
		mainActivity.setSupportProgressBarIndeterminateVisibility(false);
		mainActivity.hideKeyboard();
		updateContext();

		// hide key board and dropdown when click layer is pressed
		ImageView clickLayerImageView = (ImageView) view.findViewById(R.id.imageview_private_route_search_background_layer);
		clickLayerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDropDown(layout);
				mainActivity.hideKeyboard();
			}
		});

		// The four inline panel buttons pass linked=false, so their target field comes from
		// selectedEditTextId, which was set when the panel was opened.
		dropDown = (LinearLayout) view.findViewById(R.id.linearlayout_private_route_search_dropdown);
		View favourites = dropDown.findViewById(R.id.button_private_route_favourites);
		favourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFavourites(false);
			}
		});

		View currentLocation = dropDown.findViewById(R.id.button_private_route_current_location);
		currentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				useCurrentLocation(false);
			}
		});

		View chooseLocationOnMap = dropDown.findViewById(R.id.button_private_route_choose_on_map);
		chooseLocationOnMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseLocationOnMap(false);
			}
		});

		View searchText = dropDown.findViewById(R.id.button_private_route_search_text);
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSoftSearchFragment(false);
			}
		});

		final EditText locationText = (EditText) view.findViewById(R.id.edittext_private_route_location);
		final EditText destinationText = (EditText) view.findViewById(R.id.edittext_private_route_destination);
		// Labels shown in the popup list. The handlers compare the picked label back against these
		// same strings, so renaming a label means changing both places.
		final String[] options_list = { "Get location", "Favourites", "Find on map", "Search places" };

		final ArrayAdapter spinner_options = new ArrayAdapter(mainActivity, android.R.layout.simple_spinner_dropdown_item, options_list);

		Button dropDownLocation = (Button) view.findViewById(R.id.button_private_route_location_dropdown_toggle);
		dropDownLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShowPopup chooses between a dialog list and the inline panel anchored under this
				// field.
				if (AppConstants.ShowPopup) {
					AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle("Location").setAdapter(spinner_options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog_, int which) {
						
							// The location, map and search choices pass true, which sends their
							// result to the start field whatever selectedEditTextId holds.
							if (options_list[which].toString().equalsIgnoreCase("Favourites")) {
								showFavourites(true);
							} else if (options_list[which].toString().equalsIgnoreCase("Get location")) {
								useCurrentLocation(true);
							} else if (options_list[which].toString().equalsIgnoreCase("Find on map")) {
								chooseLocationOnMap(true);
							} else if (options_list[which].toString().equalsIgnoreCase("Search places")) {
								showSoftSearchFragment(true);
							}
							
							dialog_.dismiss();
						}
					}).create();

					dialog.show();
				} else {
					showDropDown(R.id.edittext_private_route_location);
				}
			}
		});

		Button dropDownDestination = (Button) view.findViewById(R.id.button_private_route_destination_dropdown_toggle);
		dropDownDestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppConstants.ShowPopup) {
					AlertDialog dialog = new AlertDialog.Builder(mainActivity).setTitle("Destination").setAdapter(spinner_options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog_, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							
							if (options_list[which].toString().equalsIgnoreCase("Favourites")) {
								showFavourites(true);
							} else if (options_list[which].toString().equalsIgnoreCase("Get location")) {
								// With false, the target follows selectedEditTextId. At its
								// initial 0 the destination field is used, but if the inline panel
								// was last opened on the start field, the start field is used.
								useCurrentLocation(false);
							} else if (options_list[which].toString().equalsIgnoreCase("Find on map")) {
								chooseLocationOnMap(false);
							} else if (options_list[which].toString().equalsIgnoreCase("Search places")) {
								showSoftSearchFragment(false);
							}
							
							dialog_.dismiss();
						}
					}).create();

					dialog.show();
				} else {
					showDropDown(R.id.edittext_private_route_destination);
				}
			}
		});

		final ImageButton locationDeleteButton = (ImageButton) view.findViewById(R.id.imagebutton_private_route_location_delete);
		final ImageButton destinationDeleteButton = (ImageButton) view.findViewById(R.id.imagebutton_private_route_destination_delete);

		locationDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the start point and its text and leaves the destination alone. The
				// query is put back so that anything reading the stored query sees the start
				// removed.
				RouteQuery query = new RouteQuery();
				// Fetch query object if there is one...otherwise create a
				// new one
				if (mainActivity.dataObjects.containsKey("PrivateRouteQuery"))
					query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
				query.setStartLocation(null);
				query.setStartLocationText("");
				mainActivity.dataObjects.put("PrivateRouteQuery", query);
				locationText.setText("");
				// The field is emptied so that the hint shows in its place.
				locationText.setHint("Location");
				locationDeleteButton.setVisibility(View.GONE);
			}
		});

		destinationDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteQuery query = new RouteQuery();
				// Fetch query object if there is one...otherwise create a
				// new one
				if (mainActivity.dataObjects.containsKey("PrivateRouteQuery"))
					query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
				// Mirror of the start clear button: only the end point and its text are reset.
				query.setEndLocation(null);
				query.setEndLocationText("");
				mainActivity.dataObjects.put("PrivateRouteQuery", query);
				destinationText.setText("");
				destinationText.setHint("Destination");
				destinationDeleteButton.setVisibility(View.GONE);
			}
		});

		View switchDirection = view.findViewById(R.id.imagebutton_switch_private_route_direction);
		switchDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipRouteDirection();
				dropDown.setVisibility(View.GONE);
			}
		});

		Button showRouteButton = (Button) view.findViewById(R.id.button_show_private_route);
		showRouteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRouteOptions();
			}
		});
		return view;
	}

	/**
	 * Swaps the two field texts, then swaps the stored query's points if a query is stored;
	 * otherwise only the texts move. A null getText counts as an empty string, so start "A" with
	 * an empty destination becomes an empty start with destination "A".
	 */
	public void flipRouteDirection() {

		String locationText = ((EditText) getView().findViewById(R.id.edittext_private_route_location)).getText() != null ? ((EditText) getView().findViewById(R.id.edittext_private_route_location)).getText().toString() : "";
		String destinationText = ((EditText) getView().findViewById(R.id.edittext_private_route_destination)).getText() != null ? ((EditText) getView().findViewById(R.id.edittext_private_route_destination)).getText().toString() : "";
		((EditText) getView().findViewById(R.id.edittext_private_route_destination)).setText(locationText);
		((EditText) getView().findViewById(R.id.edittext_private_route_location)).setText(destinationText);
		if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
			RouteQuery query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
			query.switchLocationAndDestination();
			mainActivity.dataObjects.put("PrivateRouteQuery", query);
		}
	}

	/**
	 * Shows a progress dialog that cannot be cancelled, then hands the stored query, or a new
	 * empty one, to the private overload. That overload must dismiss the dialog on every outcome.
	 */
	public void showRouteOptions() {
		if (((EditText) getView().findViewById(R.id.edittext_private_route_location)).getText() != null)
			((EditText) getView().findViewById(R.id.edittext_private_route_location)).getText().toString();
		if (((EditText) getView().findViewById(R.id.edittext_private_route_destination)).getText() != null)
			((EditText) getView().findViewById(R.id.edittext_private_route_destination)).getText().toString();

		RouteQuery query = new RouteQuery();
		if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
			query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
		}

		// Kept on the activity so that the validation exits and the request callbacks below can
		// all dismiss it.
		mainActivity.progressDialog = new ProgressDialog(mainActivity);
		mainActivity.progressDialog.setMessage(getString(R.string.loading_result));
		mainActivity.progressDialog.setTitle(getString(R.string.loading));
		mainActivity.progressDialog.setCancelable(false);
		mainActivity.progressDialog.show();
		showRouteOptions(query);
	}

	/**
	 * Checks the start point first, then the end point. At the first missing one it puts an error
	 * on that field and stops, so a new RouteQuery with neither point fails at the start field.
	 * With both set, it asks the routing API for routes between the two coordinates.
	 */
	private void showRouteOptions(RouteQuery query) {
		if (query.getStartLocation() == null) {
			((EditText) getView().findViewById(R.id.edittext_private_route_location)).setError(getString(R.string.no_location_selected));
			mainActivity.progressDialog.dismiss();
			return;
		}

		if (query.getEndLocation() == null) {
			((EditText) getView().findViewById(R.id.edittext_private_route_destination)).setError(getString(R.string.no_location_selected));
			mainActivity.progressDialog.dismiss();
			return;
		} else {

			Point from = query.getStartLocation();
			Point to = query.getEndLocation();

			// The traffic checkbox decides the real-time flag sent with the request.
			boolean withRealTime = ((CheckBox) getView().findViewById(R.id.checkbox_traffic)).isChecked();

			WimtApiClient.getWimtApiClient(mainActivity).getRoutes(
					from.getLatitude(),
					from.getLongitude(),
					to.getLatitude(),
					to.getLongitude(),
					true,
					withRealTime,
					2,
					null,
					new Callback<PrivateRoutes>() {

						@Override
						public void failure(RetrofitError error) {
							mainActivity.progressDialog.dismiss();
							// check error type and display respective error message...
							if (error.isNetworkError()) {
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.initialise(getString(R.string.error), getString(R.string.error_getting_route), getString(R.string.ok));
								dialog.show(mainActivity.fragmentManager, "dialog");
							} else {
								OneButtonDialog dialog = new OneButtonDialog();
								dialog.initialise(getString(R.string.error), getString(R.string.route_doesnt_exist), getString(R.string.ok));
								dialog.show(mainActivity.fragmentManager, "dialog");
							}
						}

						@Override
						public void success(PrivateRoutes routes, Response response) {
							mainActivity.progressDialog.dismiss();
							// if all went well, launch private route options fragment
							PrivateRouteOptionsFragment routesFragment = new PrivateRouteOptionsFragment();
							// The options screen receives the route list directly, and the full
							// response is also kept in the shared map.
							routesFragment.setPrivateRouteOptions(routes.getRoutes());
							mainActivity.dataObjects.put("PrivateRouteResult", routes);
							mainActivity.activateFragment(PrivateRouteOptionsFragment.Tag, routesFragment, true, FragmentTransaction.TRANSIT_ENTER_MASK);
						}
					}

					);
		}
	}

	/**
	 * Records which field the panel serves, then anchors the panel below that field by adding a
	 * BELOW rule to its layout params. It is made visible and brought to the front only when it
	 * was GONE, so calling this while the panel is open just changes the anchor rule.
	 */
	public void showDropDown(int id) {
		selectedEditTextId = id;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dropDown.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, id);
		if (dropDown.getVisibility() == View.GONE) {
			dropDown.setVisibility(View.VISIBLE);
			dropDown.bringToFront();
		}
	}

	/**
	 * Hides the panel and makes both fields visible again. A null layout is looked up from the
	 * fragment's view, since the location callback passes null.
	 */
	public void hideDropDown(RelativeLayout layout) {
		if (null == layout)
			layout = (RelativeLayout) getView().findViewById(R.id.relativelayout_private_route_search);

		if (dropDown.getVisibility() == View.VISIBLE)
			dropDown.setVisibility(View.GONE);

		// Looked up through the activity, so these searches cover the activity's whole view
		// hierarchy.
		mainActivity.findViewById(R.id.edittext_private_route_location).setVisibility(View.VISIBLE);
		mainActivity.findViewById(R.id.edittext_private_route_destination).setVisibility(View.VISIBLE);

	}

	@SuppressWarnings("unused")
	private void checkEditTextForDropDown(int id) {
		EditText editText = (EditText) mainActivity.findViewById(id);
		if (editText.getText().toString().length() > 0) {
			hideDropDown(layout);
		}
		if (editText.getText().toString().length() == 0) {
			showDropDown(id);
		}
	}

	private void showFavourites(boolean linked) {
		FavouritesFragment fragment = new FavouritesFragment();
		mainActivity.activateFragment(FavouritesFragment.Tag, fragment, true, mainActivity.transitionType);
	}

	/**
	 * Has three outcomes. If location use is on but the location service is not initialised, the
	 * not-initialised popup shows. If location use is on, location can be obtained and the service
	 * is ready, the target field shows a placeholder and the lookup starts. In every other case
	 * the location settings popup shows.
	 */
	private void useCurrentLocation(boolean linked) {
		if (mainActivity.isUseLocation() && !mainActivity.mLocationService.isInitialised()) {
			mainActivity.progressDialog.dismiss();
			mainActivity.showLocationNotInitialisedPopup(getView());
		} else if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
			if (mainActivity.mLocationService.isInitialised()) {
				// getLocationFromApi takes true for the destination, so the start field passes
				// false.
				if (selectedEditTextId == R.id.edittext_private_route_location || linked) {
					((EditText) getView().findViewById(R.id.edittext_private_route_location)).setText("Finding location...");
					getLocationFromApi(false);
				} else {
					((EditText) getView().findViewById(R.id.edittext_private_route_destination)).setText("Finding location...");
					getLocationFromApi(true);
				}
			} else {
				mainActivity.progressDialog.dismiss();
				mainActivity.showLocationNotInitialisedPopup(getView());
			}
		} else {
			mainActivity.showLocationSettingsPopup(getView());
		}
	}

	/**
	 * Opens the place search, choosing its state by the same target rule as the other actions.
	 */
	private void showSoftSearchFragment(boolean linked) {
		if (selectedEditTextId == R.id.edittext_private_route_location || linked) {
			SoftSearchFragment softSearchFragment = new SoftSearchFragment();
			// PRIVATE_LOCATION sends the search result to the start field and PRIVATE_DESTINATION
			// to the destination field.
			softSearchFragment.setState(SoftSearchFragment.PRIVATE_LOCATION);
			mainActivity.activateFragment(SoftSearchFragment.Tag, softSearchFragment, true, mainActivity.transitionType);
		} else {
			SoftSearchFragment softSearchFragment = new SoftSearchFragment();
			softSearchFragment.setState(SoftSearchFragment.PRIVATE_DESTINATION);
			mainActivity.activateFragment(SoftSearchFragment.Tag, softSearchFragment, true, mainActivity.transitionType);
		}
	}

	/**
	 * Creates the shared MapData on first use, sets the map's selection mode for the target field
	 * and stores this fragment on it. It then hides the keyboard and opens the map on the back
	 * stack.
	 */
	private void chooseLocationOnMap(boolean linked) {
		if (null == mainActivity.mapData) {
			mainActivity.mapData = new MapData();
		}

		if (selectedEditTextId == R.id.edittext_private_route_location || linked) {
			// The map state selects the start point or the destination. A reference to this
			// fragment is stored on the map data in both cases.
			mainActivity.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_ROUTE_LOCATION_SELECT;
			mainActivity.mapData.privateRouteSearchFragment = PrivateRouteSearchFragment.this;
		} else {
			mainActivity.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_ROUTE_DESTINATION_SELECT;
			mainActivity.mapData.privateRouteSearchFragment = PrivateRouteSearchFragment.this;

		}
		mainActivity.hideKeyboard();
		mainActivity.activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, mainActivity.transitionType);
	}

	/**
	 * Refreshes both fields from the stored query, or from a new empty query when none is stored,
	 * and closes the panel. It needs the fragment's view, which is why the lookup failure path
	 * checks getView before calling it.
	 */
	public void setLocationStrings() {
		// Fetch query object if there is one...otherwise create a new one
		RouteQuery query = new RouteQuery();
		if (mainActivity.dataObjects.containsKey("PrivateRouteQuery")) {
			query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");
		}
		((EditText) getView().findViewById(R.id.edittext_private_route_destination)).setText(query.getEndLocationText());
		((EditText) getView().findViewById(R.id.edittext_private_route_location)).setText(query.getStartLocationText());
		dropDown.setVisibility(View.GONE);
	}

	/**
	 * Turns the device's current point into a place name through the location API and stores both
	 * in the start or end of the query, as fromEndLocation selects. A cancellable progress dialog
	 * covers the wait. The location conditions are checked again here before the point is read.
	 */
	private void getLocationFromApi(final boolean fromEndLocation) {
		// start progress dialog
		mainActivity.progressDialog = new ProgressDialog(mainActivity);
		mainActivity.progressDialog.setMessage(getString(R.string.obtaining_current_location));
		mainActivity.progressDialog.setTitle(getString(R.string.loading));
		mainActivity.progressDialog.setCancelable(true);
		mainActivity.progressDialog.show();

		if (mainActivity.isUseLocation() && mainActivity.canGetLocation()) {
			if (mainActivity.mLocationService.isInitialised()) {
				// The point is captured before the request, so the stored coordinates are the ones
				// that were sent.
				final Point currentLocation = mainActivity.mLocationService.getPoint();

				final ImageButton locationDeleteButton = (ImageButton) getView().findViewById(R.id.imagebutton_private_route_location_delete);
				final ImageButton destinationDeleteButton = (ImageButton) getView().findViewById(R.id.imagebutton_private_route_destination_delete);
				final TextView locationTextBox = (EditText) getView().findViewById(R.id.edittext_private_route_location);
				final TextView destinationTextBox = (EditText) getView().findViewById(R.id.edittext_private_route_destination);

				try {

					WimtApiClient.getWimtApiClient(mainActivity).getLocation(null, null, null, currentLocation.getLatitude(), currentLocation
							.getLongitude(), new Callback<Locations>() {

						public void success(Locations returnedLocations, Response response) {

							// If the user cancelled the progress dialog, the result is dropped and
							// the stored query stays unchanged.
							if (mainActivity.progressDialog.isShowing()) {
								mainActivity.progressDialog.dismiss();
								// Fetch query object if there is one...otherwise create a
								// new one
								RouteQuery query = new RouteQuery();
								if (mainActivity.dataObjects.containsKey("PrivateRouteQuery"))
									query = (RouteQuery) mainActivity.dataObjects.get("PrivateRouteQuery");

								// Only the first returned location is used, for its name. None found
								// fails as the lookup does.
								if (returnedLocations.getLocations().isEmpty()) {
									failure(null);
									return;
								}
								Location location = returnedLocations.getLocations().get(0);

								// For a destination request, the end point becomes the current
								// point, its text becomes the first result's name, and the clear
								// button appears because the field is about to hold text.
								if (fromEndLocation) {
									query.setEndLocation(currentLocation);
									query.setEndLocationText(location.getName());
									destinationDeleteButton.setVisibility(View.VISIBLE);
									destinationTextBox.setHint(getString(R.string.destination));
								} else {
									locationDeleteButton.setVisibility(View.VISIBLE);
									query.setStartLocation(currentLocation);
									query.setStartLocationText(location.getName());
									locationTextBox.setHint(getString(R.string.location));
								}

								// The query is stored before setLocationStrings runs, because that
								// method reads the field texts back from the stored query.
								mainActivity.dataObjects.put("PrivateRouteQuery", query);
								setLocationStrings();
								hideDropDown(null);
							}

						}

						@Override
						public void failure(RetrofitError error) {
							mainActivity.progressDialog.dismiss();
							// The field drops the finding-location text for the stored query's.
							if (getView() != null)
								setLocationStrings();
							OneButtonDialog dialog = new OneButtonDialog();
							dialog.initialise(getString(R.string.error), getString(R.string.location_not_accessible), getString(R.string.ok));
							dialog.show(mainActivity.fragmentManager, "dialog");
						}
					});
				} catch (Exception ex) {
					// An exception thrown while building or sending the request gets the same
					// handling as a failed callback.
					mainActivity.progressDialog.dismiss();
					setLocationStrings();
					OneButtonDialog dialog = new OneButtonDialog();
					dialog.initialise(getString(R.string.error), getString(R.string.location_not_accessible), getString(R.string.ok));
					dialog.show(mainActivity.fragmentManager, "dialog");
				}
			} else {
				// The location service is not ready, so no request is made.
				mainActivity.progressDialog.dismiss();
				mainActivity.showLocationNotInitialisedPopup(getView());
			}
		} else {
			mainActivity.progressDialog.dismiss();
			mainActivity.showLocationSettingsPopup(getView());
		}
	}
}
