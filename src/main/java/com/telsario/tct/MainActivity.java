/*
 * Hosts every screen of the app as a fragment swapped into one container, and keeps the header
 * context bar and two footer bars in step with the current mode. The navigation methods, most of
 * them wired as view click handlers, read earlier search results from the shared dataObjects map.
 * They then either fill the shared mapData and add the map fragment, or show a no-results dialog
 * when the key they need is absent. The back key and the action bar home button pick their target
 * from the public fields currentScreen and gotoState. The activity also keeps a random install id,
 * the user and excluded modes in default shared preferences, starts the location service, and
 * sorts stops by distance on a background task.
 */
package com.telsario.tct;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.telsario.tct.dataObjects.AboutTct;
import com.telsario.tct.dataObjects.Announcements;
import com.telsario.tct.dataObjects.Incident;
import com.telsario.tct.dataObjects.Incidents;
import com.telsario.tct.dataObjects.Location;
import com.telsario.tct.dataObjects.Locations;
import com.telsario.tct.dataObjects.PaymentStation;
import com.telsario.tct.dataObjects.PrivateRoutes;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.dataObjects.Stops;
import com.telsario.tct.dataObjects.User;
import com.telsario.tct.database.DatabaseManager;
import com.telsario.tct.fragments.MessageTctFragment;
import com.telsario.tct.fragments.alertDialogs.OneButtonDialog;
import com.telsario.tct.fragments.login.WelcomeFragment;
import com.telsario.tct.fragments.map.MapData;
import com.telsario.tct.fragments.map.TctMapFragment;
import com.telsario.tct.fragments.menu.MainMenuFragment;
import com.telsario.tct.fragments.menu.MyConnectOptionsFragment;
import com.telsario.tct.fragments.menu.MyConnectStationsFragment;
import com.telsario.tct.fragments.menu.TransportPortalsFragment;
import com.telsario.tct.fragments.privateTransport.IncidentsResultsFragment;
import com.telsario.tct.fragments.privateTransport.IncidentsSearchFragment;
import com.telsario.tct.fragments.privateTransport.PrivatePoiResultsFragment;
import com.telsario.tct.fragments.privateTransport.PrivatePoiSearchFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteOptionsFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteResultFragment;
import com.telsario.tct.fragments.privateTransport.PrivateRouteSearchFragment;
import com.telsario.tct.fragments.privateTransport.PrivateTransportFragment;
import com.telsario.tct.fragments.publicTransport.AnnouncementsResultFragment;
import com.telsario.tct.fragments.publicTransport.AnnouncementsSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicPoiResultsFragment;
import com.telsario.tct.fragments.publicTransport.PublicPoiSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteOptionsFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteResultFragment;
import com.telsario.tct.fragments.publicTransport.PublicRouteSearchFragment;
import com.telsario.tct.fragments.publicTransport.PublicTransportFragment;
import com.telsario.tct.interfaces.CallBackListener;
import com.telsario.tct.interfaces.SimpleGestureFilter;
import com.telsario.tct.location.ILocatable;
import com.telsario.tct.location.LocationService;
import com.telsario.tct.utilities.AppRater;
import com.telsario.tct.utilities.DistanceUtility;
import com.telsario.tct.utilities.ImageUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import transportapisdk.models.Itinerary;

/**
 * Acts as the listener for the SimpleGestureFilter built in onCreate, which dispatchTouchEvent
 * feeds with every touch.
 */
public class MainActivity extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener, FragmentManager.OnBackStackChangedListener {
	public static String Tag = "MainActivity";
	
    /**
     * Values for currentScreen that onKeyDown checks to choose the portal the back key returns to.
     * NORMAL matches no branch there, so with a non-empty stack the back key falls through to the
     * default handling.
     */
    public static final int PUBLIC_MAIN = 0;				// Public
    public static final int PRIVATE_MAIN = 1;
    public static final int TRANSPORT_PORTALS = 2;
    public static final int NORMAL = 3;
	
    /**
     * The mode last passed to activateMode. The footer button handlers switch on it, and a switch
     * on a null enum throws NullPointerException, so activateMode must run before any footer
     * button is pressed.
     */
    AppContext appContext;
    
    /**
     * Assigned in onCreate before the first transaction; every replace in activateFragment goes
     * through it.
     */
    public FragmentManager fragmentManager;
    
    public TimePickerDialog timePickerDialog;
    public DatePickerDialog datePickerDialog;
    
    /**
     * Transition used by most navigation calls; onCreate sets it to TRANSIT_ENTER_MASK.
     */
    public int transitionType;
    
	/**
	 * Created in onCreate with this activity as both context and listener.
	 */
	private SimpleGestureFilter detector;

	/**
	 * Random UUID string stored under "UniqueContextId" on first launch and read back on later
	 * launches, then handed to Flurry as the user id.
	 */
	public String UniqueContextId = "";

	/**
	 * Created by callers outside this class; the handler below updates its text and onStop
	 * dismisses it.
	 */
	public ProgressDialog progressDialog;
	
	public DatabaseManager databaseManager;

	/**
	 * Looked up after setContentView and null before that, which is why the show and hide methods
	 * return early on null.
	 */
	RelativeLayout headerBar;
	RelativeLayout footerBar;
	public RelativeLayout footerBarNavigation;

	public boolean hasResources = false;
	
	private static final int LOCATION_SETTINGS = 1;
	
	// Updates the progress dialog text with the "Message" entry of the received message
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before a dialog exists, or after it is dismissed, are dropped.
			// The "Message" entry is cast to String, so any other value type throws
			// ClassCastException.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setMessage((String) msg.getData().get("Message"));
			}
		}
	};
	
	/**
	 * Starts at TRANSPORT_PORTALS, so on a non-empty back stack the back key returns to the
	 * portals screen until another value is assigned.
	 */
	public int currentScreen = TRANSPORT_PORTALS;
	
	/**
	 * Opens the store listing in the store app first; if no activity handles that scheme, the
	 * ActivityNotFoundException leads to the same listing in a browser.
	 */
	public void displayGooglePlayInstallIntent()
	{
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.gms")));
		} catch (ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.gms")));
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each start opens the welcome screen on an empty history (below), so the fragments of an
        // earlier instance, such as before a rotation, are not restored.
        super.onCreate(null);
        
        // Check if the device is small enough to display the settings on a Dialog
       	DisplayMetrics dm = this.getResources().getDisplayMetrics();
    	
   	 	// getMetrics overwrites dm with the default display's current metrics, while the density
   	 	// used below is read from the resources' metrics.
   	 	this.getWindowManager().getDefaultDisplay().getMetrics(dm);
   	 	float yPx;
   	 	DisplayMetrics metrics = getResources().getDisplayMetrics();
   	 	// The pixel height divided by the density is the height in dips: 800 px at density 1.5
   	 	// gives 533 and sets ShowPopup, as does 480 px at density 1.0, while 1280 px at density
   	 	// 2.0 gives 640 and no popup.
   	 	yPx = dm.heightPixels / metrics.density;
   	 	AppConstants.ShowPopup = yPx < 550;
        
        // Location services
        startLocationService();

		// Window features must be requested before setContentView further down; requesting them
		// after content is set throws AndroidRuntimeException.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
	    getSupportActionBar();
	    
		// Keeps the indeterminate spinner requested above hidden until some later code turns it
		// on.
		setProgressBarIndeterminateVisibility(false);
		databaseManager = new DatabaseManager(this);
		
		// Set Layout
        setContentView(R.layout.activity_main);
        printDisplaySize();
        
        //Detect swipe
        detector = new SimpleGestureFilter(this, this);
                
        // Must be assigned before clearBackStack and activateFragment below, since both use it.
        fragmentManager = getSupportFragmentManager();
        this.transitionType = FragmentTransaction.TRANSIT_ENTER_MASK;
        
		// First launch has no stored id, so a new one is generated and saved; every later launch
		// reuses the saved one.
		if (!getSharedPreferences().contains("UniqueContextId")) {
			
			// Writes to the default preferences, the same store getSharedPreferences reads. commit
			// is synchronous, so the id is saved before Flurry receives it.
			SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			UUID contextId = UUID.randomUUID();
			prefEditor.putString("UniqueContextId", contextId.toString());
			prefEditor.commit();
			
			UniqueContextId = contextId.toString();
		} else {
			// The empty default applies only if the key is missing at read time, which the
			// contains check above rules out in normal use.
			UniqueContextId = getSharedPreferences().getString("UniqueContextId", "");
		}
		
		// FLURRY set the user id
		FlurryAgent.setUserId(UniqueContextId);
        // Builds the Flurry agent after the user id is set, so the session starts with that id.
        new FlurryAgent.Builder().build(this, "FLURRY_API_KEY_PLACEHOLDER");
		
		// Empties any back stack before the welcome screen is added without a back stack entry.
		// The welcome screen becomes the root, and back from it goes to the portals screen through
		// onKeyDown.
		clearBackStack();
		
		// Open landing page
		activateFragment(WelcomeFragment.Tag, new WelcomeFragment(), false, this.transitionType);
        
        // Context Bar
        headerBar = (RelativeLayout) this.findViewById(R.id.relative_layout_context_bar);
        
        // Footer Bar
        footerBar = (RelativeLayout) this.findViewById(R.id.relative_layout_footer_bar);
        footerBarNavigation = (RelativeLayout) this.findViewById(R.id.relative_layout_footer_bar_navigation);
        
        // Together with shouldDisplayHomeUp this makes the home arrow visible, and its presses
        // reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        shouldDisplayHomeUp();

        AppRater.appLaunched(this);
    }

    @Override
    public void onDestroy() {
        // Stops location work before the activity is torn down; endLocationService swallows the
        // error if the service was never bound.
        endLocationService();
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }
    
    /**
     * Shows the up arrow whatever the back stack depth, so the home button stays visible even on
     * the root screen.
     */
    public void shouldDisplayHomeUp(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
	/**
	 * Handles only the back key. Each handled branch returns false without calling super, so the
	 * default back handling in super.onKeyDown is skipped for those branches.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// With an empty stack and gotoState not 6, the portals screen replaces the current
	        	// one without a stack entry, so a further back press on the empty stack lands here
	        	// again.
	        	if (fragmentManager.getBackStackEntryCount() == 0 && gotoState != 6) {
	        		// At end of stack go to Portals
	    			activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), false, this.transitionType);	
	        		return false;
	        	}
	            else {
	            	// finish() does not return from this method, so execution continues into the
	            	// currentScreen checks below.
	            	if (gotoState == 6) {
	            		this.finish();
	            	}
	            	// Public Portal Main
	            	if (currentScreen == PUBLIC_MAIN)
	            	{
	            		activateFragment("PublicTransportFragment", new PublicTransportFragment(), false, this.transitionType);	
	            		return false;
	            	}
	            	// Private Portal Main
	            	if (currentScreen == PRIVATE_MAIN)
	            	{
	            		activateFragment("PrivateTransportFragment", new PrivateTransportFragment(), false, this.transitionType);	
	            		return false;
	            	}
	            	
	            	// Public or Private or None Portal Main
	            	if (currentScreen == TRANSPORT_PORTALS)
	            	{
	            		activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), false, this.transitionType);	
	            		return false;
	            	}
	            	
	        	}
	    }
	    // Reached by other keys, and by back when currentScreen is NORMAL or another value that no
	    // branch above handles.
	    return super.onKeyDown(keycode, e);
	}				
    
	/**
	 * Selects what the action bar home button does. The default 4 makes it act like a back press;
	 * values outside 0 to 6 make home do nothing while still being consumed.
	 */
	public int gotoState = 4;
	/**
	 * Handles the action bar home button according to gotoState
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    if(itemId == android.R.id.home) {
	    	// Mapping of gotoState values: 0 replaces with the portals screen without a stack
	    	// entry, 4 presses back, 6 finishes, and 3, 2, 1 and 5 push the private portal, public
	    	// portal, welcome or main menu screen.
	    	if (gotoState == 0)
	    	{
	    		 activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), false, this.transitionType);	
	    	}
	    	else if (gotoState == 4)
	    	{
	    		 this.onBackPressed();
	    	}
	    	else if (gotoState == 6)
	    	{
	    		this.finish();
	    	}
	    	else if (gotoState == 3)
	    	{
	    		 // These targets are pushed onto the back stack, so back afterwards returns to the
	    		 // screen the home press left.
	    		 activateFragment("PrivateTransportFragment", new PrivateTransportFragment(), true, this.transitionType);	
	    	}
	    	else if (gotoState == 2)
	    	{
	    		 activateFragment("PublicTransportFragment", new PublicTransportFragment(), true, this.transitionType);	
	    	}
	    	else if (gotoState == 1)
	    	{
	    		 activateFragment(WelcomeFragment.Tag, new WelcomeFragment(), true, this.transitionType);	
	    	}
	    	else if (gotoState == 5)
	    	{
	    		 activateFragment("MainMenuFragment", new MainMenuFragment(), true, this.transitionType);	
	    	}
	    	
	    }
	    else {
	        // Items other than home go to the default handling, so only home is consumed here.
	        return super.onOptionsItemSelected(item);
	    }
	    // Home is reported as handled even when gotoState matched no branch.
	    return true;
	}
	
	/**
	 * Pops one entry. On an empty stack popBackStack has nothing to pop, and true is still
	 * returned.
	 */
	@Override
    public boolean onSupportNavigateUp(){
        //This method is called when the up button is pressed. Just pop the back stack.
        getSupportFragmentManager().popBackStack();
        return true;
    }

	@Override
	public void onDoubleTap() {
		
	}

	@Override
	public void onSwipe(int direction) {
	    // Every swipe direction returns without action, so swipes have no effect on navigation.
	    switch (direction) {
	        default:
	        	return;
	    }
	}
    
    //Handling of touch events
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
	  // Call onTouchEvent of SimpleGestureFilter class
	  detector.onTouchEvent(me);
	  return super.dispatchTouchEvent(me);
	}	
	
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void printDisplaySize() {
		@SuppressWarnings("unused")
		int width;
		@SuppressWarnings("unused")
		int height;
	    Point size = new Point();
	    WindowManager w = getWindowManager();
	    
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
	    {
	        w.getDefaultDisplay().getSize(size);
	        width = size.x;
	        height = size.y;
	    }
	    else
	    {
	    	Display d = w.getDefaultDisplay();
	    	width = d.getWidth();
	    	height = d.getHeight();
	    }
		
	}
	
	/**
	 * Records the mode and sets the colours, icons and visible footer for it. Example:
	 * PRIVATE_ROUTE applies the private colours, puts the dark icons on all private options, then
	 * swaps the route button back to its plain icon to mark it, hides the menu footer and shows
	 * the navigation footer. The highlight must come after the activate call, or that call would
	 * overwrite it with the dark icon.
	 */
	public void activateMode(AppContext context) {
		appContext = context;
		
		switch (appContext) {
		// Login screens get neither header nor footers.
		case LOGIN:
			hideHeader();
			hideFooters();
			break;
		case NEUTRAL:
			activateNeutralContext();
			break;
			
		// Neutral colours, but the main menu icon is set to its plain form to mark the menu as
		// current; showing the menu footer also hides the navigation footer.
		case MAIN_MENU:
			activateNeutralContext();
			ImageButton btnMainMenu = (ImageButton)findViewById(R.id.imagebutton_main_menu);
			btnMainMenu.setImageResource(R.drawable.tct_symbol);
			hideFooter(FooterType.Portal);
			showFooter(FooterType.Menu);
			break;
		case MY_CONNECT:
			activateNeutralContext();
			showFooter(FooterType.Portal);
			break;
		// Hides only the menu footer, leaving the navigation footer in whatever state the previous
		// mode left.
		case SYSTEM_MAP:
			activateNeutralContext();
			hideFooter(FooterType.Menu);
			break;
		
		// showFooter(Menu) also hides the navigation footer, so the portals screen shows the menu
		// footer alone.
		case TRANSPORT_PORTALS:
			activateNeutralContext();
			showHeader();
			this.showFooter(FooterType.Menu);
			break;
		// Portal modes mark the portal button with its plain icon and use the menu footer, unlike
		// the search modes, which use the navigation footer.
		case PRIVATE_TRANSPORT_PORTAL:
			activatePrivateTransport();
			ImageButton btnPrivateTransport = (ImageButton)findViewById(R.id.imagebutton_transport_portals);
			btnPrivateTransport.setImageResource(R.drawable.privatetransport);
			this.hideFooter(FooterType.Portal);
			this.showFooter(FooterType.Menu);
			break;
		case PUBLIC_TRANSPORT_PORTAL:
			activatePublicTransport();
			ImageButton btnPublicTransport = (ImageButton)findViewById(R.id.imagebutton_transport_portals);
			btnPublicTransport.setImageResource(R.drawable.publictransport);
			this.hideFooter(FooterType.Portal);
			this.showFooter(FooterType.Menu);
			break;
		case PRIVATE_ROUTE:
			activatePrivateTransport();
			ImageButton btnPrivateRoute = (ImageButton)findViewById(R.id.imagebutton_private_route_search);
			btnPrivateRoute.setImageResource(R.drawable.pointtopoint);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		case INCIDENTS:
			activatePrivateTransport();
			ImageButton btnPrivateIncidents = (ImageButton)findViewById(R.id.imagebutton_private_incident_search);
			btnPrivateIncidents.setImageResource(R.drawable.incident);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		case PRIVATE_POI:
			activatePrivateTransport();
			ImageButton btnPrivatePoi = (ImageButton)findViewById(R.id.imagebutton_private_poi_search);
			btnPrivatePoi.setImageResource(R.drawable.pin);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		case PUBLIC_ROUTE:
			activatePublicTransport();
			ImageButton btnPublicRoute = (ImageButton)findViewById(R.id.imagebutton_public_route_search);
			btnPublicRoute.setImageResource(R.drawable.gps_tracking);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		case ANNOUNCEMENTS:
			activatePublicTransport();
			ImageButton btnPublicAnnouncements = (ImageButton)findViewById(R.id.imagebutton_public_announcement_search);
			btnPublicAnnouncements.setImageResource(R.drawable.announcements);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		case PUBLIC_POI:
			activatePublicTransport();
			ImageButton btnPublicPoi = (ImageButton)findViewById(R.id.imagebutton_public_poi_search);
			btnPublicPoi.setImageResource(R.drawable.pin);
			this.hideFooter(FooterType.Menu);
			this.showFooter(FooterType.Portal);
			break;
		// Stop screens take the whole window: header and both footers are hidden.
		case STOPS:
			this.hideFooters();
			this.hideHeader();
			break;
		}
	}
	
	/**
	 * Shows the header, colours the context bar with the lb and dr-free db pair, sets the dark
	 * private icons, and shows the three private option buttons while hiding the three public
	 * ones. Any exception, such as a missing view, is swallowed and leaves the remaining steps
	 * undone.
	 */
	public void activatePrivateTransport() {
		showHeader();
		try {
			View imageview_context_bar_background = findViewById(R.id.context_bar_background);
			imageview_context_bar_background.setBackgroundColor(getResources().getColor(R.color.lb));
			View context_bar_delimiter = findViewById(R.id.context_bar_delimiter);
			context_bar_delimiter.setBackgroundColor(getResources().getColor(R.color.db));
			View context_bar_delimiterleft = findViewById(R.id.context_bar_delimiter_left);
			context_bar_delimiterleft.setBackgroundColor(getResources().getColor(R.color.db));
			View context_bar_delimiterright = findViewById(R.id.context_bar_delimiter_right);
			context_bar_delimiterright.setBackgroundColor(getResources().getColor(R.color.db));
			
			// Icons
			ImageButton btnMainMenu = (ImageButton)findViewById(R.id.imagebutton_main_menu);
			btnMainMenu.setImageResource(R.drawable.tct_symboldb);
			
			ImageButton btnTransportPortals = (ImageButton)findViewById(R.id.imagebutton_transport_portals);
			btnTransportPortals.setImageResource(R.drawable.privatetransportdb);
			
			// Options
			findViewById(R.id.imagebutton_private_route_search).setVisibility(View.VISIBLE);
			findViewById(R.id.imagebutton_private_incident_search).setVisibility(View.VISIBLE);
			findViewById(R.id.imagebutton_private_poi_search).setVisibility(View.VISIBLE);
			
			findViewById(R.id.imagebutton_public_route_search).setVisibility(View.GONE);
			findViewById(R.id.imagebutton_public_announcement_search).setVisibility(View.GONE);
			findViewById(R.id.imagebutton_public_poi_search).setVisibility(View.GONE);
			
			ImageButton btnPrivateRoute = (ImageButton)findViewById(R.id.imagebutton_private_route_search);
			btnPrivateRoute.setImageResource(R.drawable.pointtopointdb);
			
			ImageButton btnPrivateIncidents = (ImageButton)findViewById(R.id.imagebutton_private_incident_search);
			btnPrivateIncidents.setImageResource(R.drawable.incidentdb);
			
			ImageButton btnPrivatePoi = (ImageButton)findViewById(R.id.imagebutton_private_poi_search);
			btnPrivatePoi.setImageResource(R.drawable.pindb);
			
		}
		catch (Exception e)	{}
	}
    
	/**
	 * Public counterpart of activatePrivateTransport using the lr and dr colours. Only the public
	 * route button is made visible; the announcement and POI buttons are set to GONE here as well.
	 */
	public void activatePublicTransport() {
		   	showHeader();
			try {
				View imageview_context_bar_background = findViewById(R.id.context_bar_background);
				imageview_context_bar_background.setBackgroundColor(getResources().getColor(R.color.lr));
				View context_bar_delimiter = findViewById(R.id.context_bar_delimiter);
				context_bar_delimiter.setBackgroundColor(getResources().getColor(R.color.dr));
				View context_bar_delimiterleft = findViewById(R.id.context_bar_delimiter_left);
				context_bar_delimiterleft.setBackgroundColor(getResources().getColor(R.color.dr));
				View context_bar_delimiterright = findViewById(R.id.context_bar_delimiter_right);
				context_bar_delimiterright.setBackgroundColor(getResources().getColor(R.color.dr));
				
				// Icons
				ImageButton btnMainMenu = (ImageButton)findViewById(R.id.imagebutton_main_menu);
				btnMainMenu.setImageResource(R.drawable.tct_symboldr);
				
				ImageButton btnTransportPortals = (ImageButton)findViewById(R.id.imagebutton_transport_portals);
				btnTransportPortals.setImageResource(R.drawable.publictranportdr);
				
				// Options
				findViewById(R.id.imagebutton_private_route_search).setVisibility(View.GONE);
				findViewById(R.id.imagebutton_private_incident_search).setVisibility(View.GONE);
				findViewById(R.id.imagebutton_private_poi_search).setVisibility(View.GONE);
				
				findViewById(R.id.imagebutton_public_route_search).setVisibility(View.VISIBLE);
				findViewById(R.id.imagebutton_public_announcement_search).setVisibility(View.GONE);
				findViewById(R.id.imagebutton_public_poi_search).setVisibility(View.GONE);
				
				ImageButton btnPublicRoute = (ImageButton)findViewById(R.id.imagebutton_public_route_search);
				btnPublicRoute.setImageResource(R.drawable.gps_trackingdr);
			}
			catch (Exception e)	{}
	}
	
	/**
	 * Neutral colours ln and dn with the ellipses portal icon. All six option buttons are looked
	 * up through headerBar, so if headerBar is null the exception is swallowed after the colours
	 * and icons are already set.
	 */
	public void activateNeutralContext() {
	   	showHeader();
		
	   	try {
            ImageView imageview_context_bar_background = (ImageView) this.findViewById(R.id.context_bar_background);
            imageview_context_bar_background.setBackgroundColor(getResources().getColor(R.color.ln));
            ImageView context_bar_delimiter = (ImageView) this.findViewById(R.id.context_bar_delimiter);
            context_bar_delimiter.setBackgroundColor(getResources().getColor(R.color.dn));
            ImageView context_bar_delimiterleft = (ImageView) this.findViewById(R.id.context_bar_delimiter_left);
            context_bar_delimiterleft.setBackgroundColor(getResources().getColor(R.color.dn));
            ImageView context_bar_delimiterright = (ImageView) this.findViewById(R.id.context_bar_delimiter_right);
            context_bar_delimiterright.setBackgroundColor(getResources().getColor(R.color.dn));

            // Icons
            ImageButton btnTransportPortals = (ImageButton) this
                    .findViewById(R.id.imagebutton_transport_portals);
            btnTransportPortals.setImageResource(R.drawable.ellipses);

            ImageButton btnMainMenu = (ImageButton) this.findViewById(R.id.imagebutton_main_menu);
            btnMainMenu.setImageResource(R.drawable.tct_symboldn);

            headerBar.findViewById(R.id.imagebutton_private_route_search).setVisibility(View.GONE);
            headerBar.findViewById(R.id.imagebutton_private_incident_search).setVisibility(
                    View.GONE);
            headerBar.findViewById(R.id.imagebutton_private_poi_search).setVisibility(View.GONE);

            headerBar.findViewById(R.id.imagebutton_public_route_search)
                    .setVisibility(View.GONE);
            headerBar.findViewById(R.id.imagebutton_public_announcement_search).setVisibility(
                    View.GONE);
            headerBar.findViewById(R.id.imagebutton_public_poi_search).setVisibility(View.GONE);
        } catch (Exception e) {
        }
	}
	
	/**
	 * Either the LocationService constructed in startLocationService or the instance from the
	 * binder below. Read by the sort task and the location popups, which assume it is not null.
	 */
	public ILocatable mLocationService;
    private Intent locationServiceIntent;
    private boolean isBound = false;
    
    /**
     * Creates the service object only on the first call; startUp runs on every call.
     */
    public void startLocationService() {
        if (mLocationService == null) {
            mLocationService = new LocationService(this);
        }
        mLocationService.startUp();
    }
    
    /**
     * For request code 1000, asks the service for a location once per granted permission, so two
     * granted permissions give two requests. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mLocationService.requestLocation();
                    }
                }
            }
        }
    }
    
    /**
     * If unbindService throws because nothing is bound, the catch also skips stopService, since it
     * comes after in the same try block.
     */
    public void endLocationService() {
        try {
            unbindService(locationServiceConnection);
            Intent serviceIntent = new Intent(this, LocationService.class);
            stopService(serviceIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Swaps in the bound service's instance when the binding connects, and clears the reference
     * when it drops.
     */
    private ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            mLocationService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLocationService = null;
        }
    };
	
	/**
	 * A null bar means the layout is not set yet; visibility is changed only when the bar is
	 * currently visible.
	 */
	public void hideHeader() {
		if (headerBar == null){
			return;
		}

		if (headerBar.getVisibility() == View.VISIBLE) {
			headerBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides both the navigation footer and the menu footer.
	 */
	public void hideFooters() {
		this.hideFooter(FooterType.Portal);
		this.hideFooter(FooterType.Menu);
	}
	
	/**
	 * Menu selects footerBar with its share, message and settings buttons; any other value selects
	 * the navigation footer with list, search and map. The child buttons are hidden only when the
	 * bar was visible.
	 */
	public void hideFooter(FooterType footerType) {
		if (footerType == FooterType.Menu) {
	        if (footerBar == null){
	        	return;
	        }
	        if (footerBar.getVisibility() == View.VISIBLE) {
	        	
	            footerBar.setVisibility(View.GONE);
	            footerBar.findViewById(R.id.imagebutton_footer_share).setVisibility(View.GONE);
	            footerBar.findViewById(R.id.imagebutton_footer_message_tct).setVisibility(View.GONE);
	            footerBar.findViewById(R.id.imagebutton_footer_settings).setVisibility(View.GONE);
	        }
		}
		else {
	        if (footerBarNavigation == null){
	        	return;
	        }
	        if (footerBarNavigation.getVisibility() == View.VISIBLE) {
	        	
	        	footerBarNavigation.setVisibility(View.GONE);
	        	footerBarNavigation.findViewById(R.id.imagebutton_footer_list).setVisibility(View.GONE);
	        	footerBarNavigation.findViewById(R.id.imagebutton_footer_search).setVisibility(View.GONE);
	        	footerBarNavigation.findViewById(R.id.imagebutton_footer_map).setVisibility(View.GONE);
	        }
		}

	}
	
	/**
	 * No-op before the layout is set or when the header is already visible; exceptions are
	 * swallowed.
	 */
	public void showHeader() {
		try{
		if (headerBar == null){
			return;
		}

		if (headerBar.getVisibility() == View.GONE) {
			headerBar.setVisibility(View.VISIBLE);
		}
		}
		catch (Exception e)	{}
	}	
	
	/**
	 * Showing either footer hides the other one, so at most one footer is visible after a call.
	 * Child buttons are reset only when the bar was GONE; the message button stays GONE in the
	 * menu footer.
	 */
	public void showFooter(FooterType footerType) {
		if (footerType == FooterType.Menu) {
			if (footerBar == null){
				return;
			}

			if (footerBar.getVisibility() == View.GONE) {
				footerBar.setVisibility(View.VISIBLE);
				
				ImageButton share = (ImageButton) footerBar.findViewById(R.id.imagebutton_footer_share);
				ImageButton messageTct = (ImageButton) footerBar.findViewById(R.id.imagebutton_footer_message_tct);
				ImageButton settings = (ImageButton) footerBar.findViewById(R.id.imagebutton_footer_settings);
								
				share.setVisibility(View.VISIBLE);
				messageTct.setVisibility(View.GONE);
				settings.setVisibility(View.VISIBLE);
			}
			
			this.hideFooter(FooterType.Portal);
		}
		else {
	 		if (footerBarNavigation == null){
				return;
			}
	 		
			if (footerBarNavigation.getVisibility() == View.GONE) {
				
				footerBarNavigation.setVisibility(View.VISIBLE);
				
				ImageButton list = (ImageButton) footerBarNavigation.findViewById(R.id.imagebutton_footer_list);
				ImageButton search = (ImageButton) footerBarNavigation.findViewById(R.id.imagebutton_footer_search);
				ImageButton map = (ImageButton) footerBarNavigation.findViewById(R.id.imagebutton_footer_map);
				
				list.setVisibility(View.VISIBLE);
				search.setVisibility(View.VISIBLE);
				map.setVisibility(View.VISIBLE);
			}
			
			this.hideFooter(FooterType.Menu);
		}
	}	
	
	/**
	 * Hides the soft keyboard first, so it does not stay over the portals screen, then pushes that
	 * screen.
	 */
	public void showTransportPortals(View view) {
		this.hideKeyboard();
		activateFragment("TransportPortalsFragment", new TransportPortalsFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
	}
	
	public void showMainMenu(View view) {
		activateFragment("MainMenuFragment", new MainMenuFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
		shouldDisplayHomeUp();
	}

	/**
	 * Does nothing when a fragment with this tag is already visible, so repeated taps do not stack
	 * duplicate search screens.
	 */
	public void showPrivateRouteSearch(View view) {
		PrivateRouteSearchFragment searchFragment = (PrivateRouteSearchFragment) fragmentManager.findFragmentByTag(PrivateRouteSearchFragment.Tag);
		if (searchFragment == null || !searchFragment.isVisible()) {
			this.activatePrivateTransport();
			activateFragment(PrivateRouteSearchFragment.Tag, new PrivateRouteSearchFragment(), true, transitionType);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Dismissed when the activity stops. A request that ends later still dismisses it, and the
		// handler above ignores updates while it is not showing.
		if ((this.progressDialog != null)) {
				this.progressDialog.dismiss();
		}
	}
	
	/**
	 * Opens the results list when a stored Incidents object holds at least one incident, otherwise
	 * the search screen. Unlike the other private searches, it neither checks visibility nor
	 * changes the header colours.
	 */
	public void showPrivateIncidentsSearch(View view) {
		if(dataObjects.containsKey("Incidents")) {
			if (((Incidents) dataObjects.get("Incidents")).getIncidents().size() > 0){
				activateFragment(IncidentsResultsFragment.Tag, new IncidentsResultsFragment(), true, transitionType);
			} else {
				activateFragment(IncidentsSearchFragment.Tag, new IncidentsSearchFragment(), true, transitionType);
			}
		} else {
			activateFragment(IncidentsSearchFragment.Tag, new IncidentsSearchFragment(), true, transitionType);
		}
	}
	
	/**
	 * Same visibility check as the route search, for private points of interest.
	 */
	public void showPrivatePoiSearch(View view) {
		PrivatePoiSearchFragment searchFragment = (PrivatePoiSearchFragment) fragmentManager.findFragmentByTag(PrivatePoiSearchFragment.Tag);
		if (searchFragment == null || !searchFragment.isVisible()) {
			this.activatePrivateTransport();
			activateFragment(PrivatePoiSearchFragment.Tag, new PrivatePoiSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
		}
	}

	/**
	 * Applies the public colours and pushes the public route search unless it is already visible.
	 */
	public void showPublicRouteSearch(View view) {
		PublicRouteSearchFragment searchFragment = (PublicRouteSearchFragment) fragmentManager.findFragmentByTag(PublicRouteSearchFragment.Tag);
		if (searchFragment == null || !searchFragment.isVisible()) {
			this.activatePublicTransport();
			activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
		}
	}
	
	/**
	 * Example: a stored Announcements with 3 entries opens the result list; with 0 entries, or no
	 * search stored yet, the search screen opens.
	 */
	public void showPublicAnnouncementsSearch(View view) {
		this.activatePublicTransport();
		// Check if a search has been executed
		if(dataObjects.containsKey("Announcements")) {
			
			// Check if search results were returned
			if (((Announcements) dataObjects.get("Announcements")).getAnnouncements().size() > 0){
				activateFragment(AnnouncementsResultFragment.Tag, new AnnouncementsResultFragment(), true, transitionType);
			} else {
				activateFragment("AnnouncementsSearchFragment", new AnnouncementsSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
			}
		} else {
			activateFragment("AnnouncementsSearchFragment", new AnnouncementsSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
		}
	}

	/**
	 * Same visibility check as the public route search, for public points of interest.
	 */
	public void showPublicPoiSearch(View view) {
		PublicPoiSearchFragment searchFragment = (PublicPoiSearchFragment) fragmentManager.findFragmentByTag(PublicPoiSearchFragment.Tag);
		if (searchFragment == null || !searchFragment.isVisible()) {
			this.activatePublicTransport();
			activateFragment(PublicPoiSearchFragment.Tag, new PublicPoiSearchFragment(), true, FragmentTransaction.TRANSIT_ENTER_MASK);
		}
	}
	
	/**
	 * Pushes the message screen using the shared transition.
	 */
	public void showMessageTct(View view) {
		activateFragment(MessageTctFragment.Tag, new MessageTctFragment(), true, transitionType);
	}
	
	public void showSharePage(View view) {
		shareTct();
	}
	
	/**
	 * Sends plain text with a subject through a system chooser, letting the user pick the target
	 * app.
	 */
	private void shareTct() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "TCT App");
		intent.putExtra(Intent.EXTRA_TEXT, "TCT enhances your Cape Town transport experience. Whether by car, public transport or on foot, there's something for you! Get it now at: http://bit.ly/1uJNWnK");
		startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
	}
	
	/**
	 * Settings run in a separate activity, so returning from it resumes this one with its
	 * fragments intact.
	 */
	public void showSettings(View view) {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}
	
	/**
	 * Runs the search action for the current mode. Incident and announcement search replace the
	 * screen without a back stack entry, unlike the others; modes not listed do nothing.
	 */
	public void activateFooterSearchButton(View view) {
		switch (appContext) {
		case PRIVATE_ROUTE:
			showPrivateRouteSearch(view);
			break;
		case INCIDENTS:
			activateFragment(IncidentsSearchFragment.Tag, new IncidentsSearchFragment(), false, transitionType);
			break;
		case PRIVATE_POI:
			showPrivatePoiSearch(view);
			break;
		case PUBLIC_ROUTE:
			showPublicRouteSearch(view);
			break;
		case ANNOUNCEMENTS:
			activateFragment("AnnouncementsSearchFragment", new AnnouncementsSearchFragment(), false, transitionType);
			break;
		case PUBLIC_POI:
			showPublicPoiSearch(view);
			break;
		case MY_CONNECT:
			showMyConnectSearch();
			break;
		}
	}
	
    /**
     * Opens the result list for the current mode; each target shows the no-results dialog when its
     * data key is absent.
     */
    public void activateFooterListButton(View view) {
        switch (appContext) {
            case PRIVATE_ROUTE:
                showPrivateRouteList();
                break;
            case INCIDENTS:
                showPrivateIncidentList();
                break;
            case PRIVATE_POI:
                showPrivatePoiList();
                break;
            case PUBLIC_ROUTE:
                showPublicRouteList();
                break;
            case ANNOUNCEMENTS:
                showPublicAnnouncementList();
                break;
            case PUBLIC_POI:
                showPublicPoiList();
                break;
            case MY_CONNECT:
                showMyConnectList();
                break;
        }
    }
    
    /**
     * Opens the map for the current mode from the stored results; modes not listed do nothing.
     */
    public void activateFooterMapButton(View view) {
        switch (appContext) {
            case PRIVATE_ROUTE:
                showPrivateRouteMap();
                break;
            case INCIDENTS:
                showPrivateIncidentMap();
                break;
            case PRIVATE_POI:
                showPrivatePoiMap();
                break;
            case PUBLIC_ROUTE:
                showPublicRouteMap();
                break;
            case ANNOUNCEMENTS:
                showPublicAnnouncementMap();
                break;
            case PUBLIC_POI:
                showPublicPoiMap();
                break;
            case MY_CONNECT:
                showMyConnectMap();
                break;
        }
    }
	
	/**
	 * Pushes the options screen for payment station searches.
	 */
	public void showMyConnectSearch() {
		activateFragment(MyConnectOptionsFragment.Tag, new MyConnectOptionsFragment(), true, transitionType);
	}
	
	/**
	 * The station list stored under "MyConnectStationsResults" is handed to the new fragment
	 * before the transaction is committed.
	 */
	public void showMyConnectList() {
		if (dataObjects.containsKey("MyConnectStationsResults")) {
			
			ArrayList<PaymentStation> mcsrData = (ArrayList<PaymentStation>)dataObjects.get("MyConnectStationsResults");
			MyConnectStationsFragment mcsrf = new MyConnectStationsFragment();
			mcsrf.setPaymentStations(mcsrData);
			
			activateFragment(MyConnectStationsFragment.Tag, mcsrf, true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}
	
	/**
	 * Rebuilds the shared mapData from the stored stations in list order and marks the stored
	 * selected index. Example: with 3 stations and a stored index of 1, selectedId becomes 1. With
	 * a stored index of 5, no station matches and selectedId keeps whatever clear() left. With no
	 * stored index, 0 is used.
	 */
	public void showMyConnectMap() {
		if (dataObjects.containsKey("MyConnectStationsResults")) {

			// Get Existing Data
			int selectedId = 0;
			this.mapData.clear();
			this.mapData.mapState = TctMapFragment.MYCONNECT_PAYSTATIONS;
			
			ArrayList<PaymentStation> locations = (ArrayList<PaymentStation>) dataObjects.get("MyConnectStationsResults");
			
			if (dataObjects.containsKey("MyConnectStationsSelectedIndex")) {
				selectedId = (Integer) dataObjects.get("MyConnectStationsSelectedIndex");
			}
			
			int i = 0;
			for(PaymentStation paymentStation : locations){
				this.mapData.markers.add(paymentStation);
				if (i == selectedId) {
					this.mapData.selectedId = i;
				}
				i++;
			}

			activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}
	
	/**
	 * Overload without a view argument; pushes the search screen with no visibility check.
	 */
	public void showPublicRouteSearch() {
		activateFragment(PublicRouteSearchFragment.Tag, new PublicRouteSearchFragment(), true, transitionType);
	}
	
	/**
	 * Shown through the fragment manager under the tag "dialog".
	 */
	public void showNoResultsDialog() {
		OneButtonDialog dialog = new OneButtonDialog();
		dialog.initialise(this.getString(R.string.error), this.getString(R.string.no_results_to_display), getString(R.string.ok));
		dialog.show(fragmentManager, "dialog");
	}
	
	/**
	 * The options fragment is committed under PublicRouteResultFragment's tag, so a lookup by that
	 * tag returns this options fragment.
	 */
	public void showPublicRouteList() {
		if (dataObjects.containsKey("PublicRoutesResultsList")) {
			List<Itinerary> itineraries = (List<Itinerary>) dataObjects.get("PublicRoutesResultsList");
			PublicRouteOptionsFragment pros = new PublicRouteOptionsFragment();
			pros.setPublicRouteOptions(itineraries);
			activateFragment(PublicRouteResultFragment.Tag, pros, true, transitionType);
		} else {
			showNoResultsDialog();
		}
	}
	
	/**
	 * The selected index is stored as a String and parsed. Example: "2" picks the third itinerary.
	 * A non-numeric value throws NumberFormatException, and an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public void showPublicRouteMap() {
	    if (dataObjects.containsKey("PublicRoutesResultsList")) {
	    	@SuppressWarnings("unchecked")
			List<Itinerary> itineraries = (List<Itinerary>) dataObjects.get("PublicRoutesResultsList");
	    	int selectedResultIndex = 0;
	    	if (dataObjects.containsKey("PublicResultSelectedIndex")) {
	    		selectedResultIndex = Integer.parseInt((String)dataObjects.get("PublicResultSelectedIndex"));
	    	}
	    	Itinerary itinerary = itineraries.get(selectedResultIndex);
            // Assigns a fresh MapData instead of clearing the existing one, so any object still
            // holding the old instance keeps the old data.
            this.mapData = new MapData();
            this.mapData.publicRoute = itinerary;
	        this.mapData.mapState = TctMapFragment.PUBLIC_TRANSPORT_RESULT;
	        activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
	    }
	    else {
	    	showNoResultsDialog();
	    }
	}
	
	public void showPublicAnnouncementSearch() {
		activateFragment("AnnouncementsSearchFragment", new AnnouncementsSearchFragment(), true, transitionType);
	}
	
    /**
     * Checks only that the key exists, so an empty announcement list still opens the result
     * screen.
     */
    public void showPublicAnnouncementList() {
        if (dataObjects.containsKey("Announcements")) {
            activateFragment(AnnouncementsResultFragment.Tag, new AnnouncementsResultFragment(), true, transitionType);
        }
        else {
            showNoResultsDialog();
        }
    }

	/**
	 * Announcements carry no map data, so the map button only shows an information dialog.
	 */
	public void showPublicAnnouncementMap() {
		OneButtonDialog dialog = new OneButtonDialog();
		dialog.initialise(this.getString(R.string.information), this.getString(R.string.no_map_data_to_display), getString(R.string.ok));
		dialog.show(fragmentManager, "dialog");
	}
	
	public void showPublicPoiSearch() {
		activateFragment(PublicPoiSearchFragment.Tag, new PublicPoiSearchFragment(), true, transitionType);
	}
	
	/**
	 * Like the announcement list, this checks only for the key and not for an empty result.
	 */
	public void showPublicPoiList() {
		if (dataObjects.containsKey("PublicPointsOfInterest")) {
			activateFragment(PublicPoiResultsFragment.Tag, new PublicPoiResultsFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}

	/**
	 * Clears mapData, then fills a new marker list with every stored public location and selects
	 * the first.
	 */
	public void showPublicPoiMap() {
		if (dataObjects.containsKey("PublicPointsOfInterest")) {
			this.mapData.clear();
			Locations ls = (Locations) dataObjects.get("PublicPointsOfInterest");
			
			this.mapData.mapState = TctMapFragment.PUBLIC_TRANSPORT_POIS;
			this.mapData.markers = new ArrayList<>();
			this.mapData.selectedId = 0;
			
			for(Location l : ls.getLocations()){
				this.mapData.markers.add(l);
			}
			activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}	
	}

	/**
	 * Same tag arrangement as the public list: the options fragment is registered under
	 * PrivateRouteResultFragment's tag.
	 */
	public void showPrivateRouteList() {
		if(dataObjects.containsKey("PrivateRouteResult")){
			PrivateRoutes rs = (PrivateRoutes) dataObjects.get("PrivateRouteResult");
			PrivateRouteOptionsFragment prros = new PrivateRouteOptionsFragment();
			prros.setPrivateRouteOptions(rs.getRoutes());
			activateFragment(PrivateRouteResultFragment.Tag, prros, true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}
	
	/**
	 * Expects at least one stored route and shows only the first. mapData is not cleared first, so
	 * fields that only earlier map views set keep their values.
	 */
	public void showPrivateRouteMap() {
		if (dataObjects.containsKey("PrivateRouteResult")) {
			
			PrivateRoutes rs = (PrivateRoutes) dataObjects.get("PrivateRouteResult");
			this.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_RESULT;
			this.mapData.privateRoute = rs.getRoutes().get(0);
			activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
		
	}

	/**
	 * Opens the incident list whenever the key exists, even if the list is empty.
	 */
	public void showPrivateIncidentList() {
		if (dataObjects.containsKey("Incidents")) {
			activateFragment(IncidentsResultsFragment.Tag, new IncidentsResultsFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}
	
	/**
	 * Uses a fresh MapData, adds every stored incident as a marker and selects the first.
	 */
	public void showPrivateIncidentMap() {
		if (dataObjects.containsKey("Incidents")) {
		
			Incidents incidents = (Incidents) dataObjects.get("Incidents");
			this.mapData = new MapData();
			this.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_INCIDENTS;
			this.mapData.markers = new ArrayList<>();
			
			this.mapData.selectedId = 0;
			
			for(Incident i : incidents.getIncidents()){
				this.mapData.markers.add(i);
			}
			activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}

	/**
	 * Checks only for the key before opening the private POI list.
	 */
	public void showPrivatePoiList() {
		if (dataObjects.containsKey("PrivatePointsOfInterest")) {
			activateFragment(PrivatePoiResultsFragment.Tag, new PrivatePoiResultsFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
	}

	/**
	 * Same steps as the public POI map, using the private locations and map state.
	 */
	public void showPrivatePoiMap() {
		if (dataObjects.containsKey("PrivatePointsOfInterest")) {
			// Get Existing Data
			this.mapData.clear();
			Locations ls = (Locations) dataObjects.get("PrivatePointsOfInterest");
			
			this.mapData.mapState = TctMapFragment.PRIVATE_TRANSPORT_POIS;
			this.mapData.markers = new ArrayList<>();
			this.mapData.selectedId = 0;
			
			for(Location l : ls.getLocations()){
				this.mapData.markers.add(l);
			}
			activateFragment(TctMapFragment.Tag, new TctMapFragment(), true, transitionType);
		}
		else {
			showNoResultsDialog();
		}
			
	}
	
	/**
	 * Replaces whatever is in the single container, so one fragment is shown at a time. With
	 * backStack true, back restores the replaced fragment. commitAllowingStateLoss lets the call
	 * run after the state is saved, at the cost that such a transaction can be lost if the
	 * activity is recreated.
	 */
	public void activateFragment(String fragmentTag, Fragment fragment, boolean backStack, int transition) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container_neutral, fragment, fragmentTag);
		transaction.setTransition(transition);
		if (backStack)
			transaction.addToBackStack(null);
		
		transaction.commitAllowingStateLoss();
		shouldDisplayHomeUp();
	}
	
	/*
	 * App State and Data Objects
	 */
	
	public enum AppContext {
		/**
		 * Modes handled by activateMode; the footer buttons act only for MY_CONNECT and the six
		 * search modes from PRIVATE_ROUTE to PUBLIC_POI.
		 */
		LOGIN,
		NEUTRAL,
		MAIN_MENU,
		SYSTEM_MAP,
		TRANSPORT_PORTALS,
		STOPS,
		PRIVATE_TRANSPORT_PORTAL,
		PUBLIC_TRANSPORT_PORTAL,
		MY_CONNECT,
		PRIVATE_ROUTE,
		ANNOUNCEMENTS,
		PRIVATE_POI,
		PUBLIC_ROUTE,
		INCIDENTS,
		PUBLIC_POI
	}
	
	/**
	 * Filled by the show map methods just before they add TctMapFragment.
	 */
	public MapData mapData = new MapData();
	
	public enum TileSegment {
		MAPBUTTON,
		DETAILBUTTON
	}
	
	/**
	 * Menu stands for footerBar and Portal for footerBarNavigation in the show and hide methods.
	 */
	public enum FooterType {
		Menu,
		Portal
	}
	
	/**
	 * In-memory result store keyed by string; it is rebuilt empty whenever the activity is
	 * recreated. Each reader casts the value to the type it expects for that key, and
	 * SortStopsTask writes "Stops" from a background thread.
	 */
	public HashMap<String, Object> dataObjects = new HashMap<String, Object>();
	
	/**
	 * Throws NullPointerException when no user is saved, so callers need hasAppToken to be true
	 * first.
	 */
	public String getAppToken() {
		return getSavedUser().getToken();
	}
	
	/**
	 * False both when no user is saved and when the saved user has no token.
	 */
	public boolean hasAppToken() {
		User user = getSavedUser();
		return user != null && user.getToken() != null;
	}
	
	/**
	 * Deletes the serialised user, after which getSavedUser returns null.
	 */
	public void removeUser() {
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		prefEditor.remove("UserPreferences");
		prefEditor.commit();
	}
	
	/**
	 * Keeps the saved token when the new user has a null or empty one. Example: saved token "t1"
	 * and new token "" leaves "t1" in the stored JSON. A null user throws before anything is
	 * written.
	 */
	public void setUser(User user) {
		User storedUser = getSavedUser();
		if (storedUser != null && (user.getToken() == null || user.getToken().isEmpty()))
		{
			user.setToken(storedUser.getToken());
		}
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		prefEditor.putString("UserPreferences", new Gson().toJson(user));
		prefEditor.commit();
	}
	
	/**
	 * Writes the list to preferences as JSON. The getter and the add and remove methods below use
	 * the in-memory dataObjects entry, so they do not return what is written here.
	 */
	public void setStoredExcludedModes(List<String> modes)
	{
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		prefEditor.putString("StoredExcludedModes", new Gson().toJson(modes));
		prefEditor.commit();
	}
	
	/**
	 * When no list is stored, a new empty list is returned without being put in the map, so
	 * changes to it are not kept. A stored list is returned by reference, so changes to it update
	 * the stored entry.
	 */
	@SuppressWarnings("unchecked")
	public List getStoredExcludedModes()
	{
		if (!dataObjects.containsKey("StoredExcludedModes"))
		{
			return new ArrayList<String>();
		}
		else
		{
			return (ArrayList<String>) dataObjects.get("StoredExcludedModes");
		}
	}
	
	/**
	 * Duplicates are kept. Example: adding the same mode twice stores two entries, and one remove
	 * call takes out only the first.
	 */
	public void addExcludedMode(String param){
		List<String> storedModes = new ArrayList<String>();
		if (dataObjects.containsKey("StoredExcludedModes"))
		{
			storedModes = (ArrayList<String>) dataObjects.get("StoredExcludedModes");
		}
		storedModes.add(param);
		dataObjects.put("StoredExcludedModes", storedModes);
	}
	
	/**
	 * Removes the first equal entry. When no list exists, an empty one is stored instead.
	 */
	public void removeExcludedMode(String param){
		List<String> storedModes = new ArrayList<String>();
		if (dataObjects.containsKey("StoredExcludedModes"))
		{
			storedModes = (ArrayList<String>) dataObjects.get("StoredExcludedModes");
		}
		storedModes.remove(param);
		dataObjects.put("StoredExcludedModes", storedModes);
	}
	
	/**
	 * Same rules as getStoredExcludedModes, for operators.
	 */
	@SuppressWarnings("unchecked")
	public List getStoredExcludedOperators()
	{
		if (!dataObjects.containsKey("StoredExcludedOperators"))
		{
			return new ArrayList<String>();
		}
		else
		{
			return (ArrayList<String>) dataObjects.get("StoredExcludedOperators");
		}
	}
	
	/**
	 * Appends without checking for duplicates, like addExcludedMode.
	 */
	public void addExcludedOperator(String param){
		List<String> storedOperators = new ArrayList<String>();
		if (dataObjects.containsKey("StoredExcludedOperators"))
		{
			storedOperators = (ArrayList<String>) dataObjects.get("StoredExcludedOperators");
		}
		storedOperators.add(param);
		dataObjects.put("StoredExcludedOperators", storedOperators);
	}
	
	/**
	 * Removes the first equal entry; stores an empty list when none exists.
	 */
	public void removeExcludedOperator(String param){
		List<String> storedOperators = new ArrayList<String>();
		if (dataObjects.containsKey("StoredExcludedOperators"))
		{
			storedOperators = (ArrayList<String>) dataObjects.get("StoredExcludedOperators");
		}
		storedOperators.remove(param);
		dataObjects.put("StoredExcludedOperators", storedOperators);
	}
	
	public void setAboutTct(AboutTct aboutTct)
	{
		dataObjects.put("TctAbout", aboutTct);
	}
	
	/**
	 * Null until setAboutTct has stored a value.
	 */
	public AboutTct getAboutTct()
	{
		return (AboutTct) dataObjects.get("TctAbout");
	}
	
	/**
	 * Gson returns null for a null JSON string, so a missing "UserPreferences" entry gives a null
	 * user.
	 */
	public User getSavedUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Gson gson = new Gson();
		String json = prefs.getString("UserPreferences", null);
		return gson.fromJson(json, User.class);
	}
	
	public int[] getTimeOffsetIntArray() {
		return getResources().getIntArray(R.array.time_intervals);
	}
	
	public String[] getTimeOffsetStringArray() {
		return getResources().getStringArray(R.array.time_intervals_display);
	}
	
	/**
	 * Returns the default preference store that every preference read and write in this class
	 * shares.
	 */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	/**
	 * Convenience method to determine whether to include user location within
	 * the user Preferences/Settings
	 */
	public boolean isUseLocation() {
		// Reads false when the setting has never been saved.
		return this.getSharedPreferences().getBoolean(
				"location_on", false);
	}
	
	/**
	 * Convenience method to determine whether to show intermediate stops, as set
	 * within the user Preferences/Settings
	 */
	public boolean isShowIntermediateStops() 
	{
		// Also reads false until the user sets it.
		return this.getSharedPreferences().getBoolean("show_intermediate_stops_checkbox", false);
	}

	public void notifyUserWithToast(String message){
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;

		// Uses the application context, so the toast is not tied to this activity's window.
		Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		toast.show();

	}
	// Back stuff
	public void clearBackStack() {
		// popBackStack is asynchronous, so the entries read at each index are still those of the
		// original stack during the loop. Popping the first entry inclusively already removes
		// every entry above it.
		int fragmentCount=getSupportFragmentManager().getBackStackEntryCount();
		for(int i=0;i<fragmentCount;i++) {
			int id=getSupportFragmentManager().getBackStackEntryAt(i).getId();
			fragmentManager.popBackStack(id,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		shouldDisplayHomeUp();
	}
	
	/**
	 * Hides the keyboard from the focused view's window; when no view has focus, nothing happens.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		if (MainActivity.this.getWindow() != null) {
			View view = MainActivity.this.getWindow().getCurrentFocus();
			//If no view currently has focus, there is no keyboard to hide
			if(view == null) {
			    return;
			}
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * True when either the GPS or the network provider is enabled. A provider whose check throws
	 * counts as disabled.
	 */
	public boolean canGetLocation() {

		LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		return gps_enabled || network_enabled;

	}
	
	/**
	 * Warns only while the location service has not produced a location yet; the dialog uses the
	 * clicked view's context.
	 */
	public void showLocationNotInitialisedPopup(View view) {
		if (!this.mLocationService.isInitialised()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
		    alert.setTitle(getString(R.string.warning));
		    alert.setMessage(getString(R.string.waiting_on_location));
		    alert.setNeutralButton("Ok", null);
		    alert.show();
		}
	}
	
	/**
	 * If location use is on but both providers are off, offers the system location settings. If
	 * location use is off, offers this app's settings. When both are on, no dialog is shown.
	 */
	public void showLocationSettingsPopup(final View view) {
		if (isUseLocation() && !canGetLocation()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
		    alert.setTitle(getString(R.string.warning));
		    alert.setMessage(getString(R.string.gps_network_not_enabled));
		    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		    
		    alert.setPositiveButton(getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}
			});
		    alert.show();
		}
		else if (!isUseLocation()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
		    alert.setTitle(getString(R.string.warning));
		    alert.setMessage(getString(R.string.location_gps_query));
		    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		    
		    alert.setPositiveButton(getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showSettings(view);
				}
			});
		    alert.show();
		}
	}
	
	/**
	 * Requires a Stops object under "Stops". It is marked unsorted at once, and its list is sorted
	 * in place on the thread pool, so readers can tell the list is not yet in distance order.
	 */
	public void sortStops() {
		if (isUseLocation()) {
			Stops stops = (Stops) dataObjects.get("Stops");
			stops.setSortedState(Stops.UNSORTED);
			new SortStopsTask(this, stops.getStops()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Static, so it holds the activity only through its own field.
	 */
	private static class SortStopsTask extends AsyncTask<Void, Void, Void > {
				CallBackListener mListener;
				ProgressDialog progress;
				MainActivity mainActivity;
				List<Stop> stops;
				
				public SortStopsTask(MainActivity activity, List<Stop> stops) {
					mainActivity = activity;
					this.stops = stops;					
				}
				@Override
				protected void onPreExecute() {
				}

				@SuppressWarnings("rawtypes")
				@Override
				protected Void doInBackground(Void... p) {
					Stops stopsObject = new Stops();
					
					// Wait until location is available
		            while (!mainActivity.isUseLocation() || !mainActivity.canGetLocation() || !mainActivity.mLocationService.isInitialised()) {
		            }
					
					// Orders stops by distance from the device to each stop's first stop point,
					// nearest first. The position is read from the service on each comparison.
					// Example: stops 300 and 120 units away end up with the 120 one first.
					Collections.sort(stops, new Comparator() {
							
						    @Override
							public int compare(Object resource1, Object resource2) {
						    	com.telsario.tct.dataObjects.Point rx = new com.telsario.tct.dataObjects.Point((float) mainActivity.mLocationService.getLocation().getLatitude(), (float) mainActivity.mLocationService.getLocation().getLongitude());
						    	
						        float distance1;
						        float distance2;
						        
					        	distance1 = DistanceUtility.getDistanceBetween(((Stop) resource1).getStopPoints().get(0).getPoint(), rx);
					        	distance2 = DistanceUtility.getDistanceBetween(((Stop) resource2).getStopPoints().get(0).getPoint(), rx);

						        return Float.compare(distance1, distance2);
						    }
					});
					
					// A new Stops object carries the sorted list and replaces the entry that
					// sortStops marked unsorted.
					stopsObject.setSortedState(Stops.SORTED_BY_DISTANCE);
					stopsObject.setStops(stops);
			        // Put sorted data back
		            mainActivity.dataObjects.put("Stops", stopsObject);
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Calls back only if setListener was used; sortStops sets none, so its runs
					// end without a callback.
					if (mListener != null)
					{
						try{
							mListener.callback("success");
						}
						catch (Exception e)
						{
							mListener.callback("fail");
						}
					}
				}
				
				public void setListener(CallBackListener listener) {
			 		mListener = listener;
			 	}
	 }
	
	/**
	 * Non-static, so getResources inside doInBackground resolves to the enclosing activity.
	 */
	private class CreateMapStops extends AsyncTask<Void, Void, Void > {
		CallBackListener mListener;
		ProgressDialog progress;
		MainActivity mainActivity;
		List<Stop> stops;
		
		public CreateMapStops(MainActivity activity, List<Stop> stops) {
			mainActivity = activity;
			this.stops = stops;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... p) {
			ArrayList<Object> mapMarkerItems = new ArrayList<Object>();
			
			// Positions and marker images are computed but not yet added, so the stored list stays empty
			for(Stop stop : stops) {
				new LatLng(stop.getStopPoints().get(0).getPoint().getLatitude(), 
			    	stop.getStopPoints().get(0).getPoint().getLongitude());
				ImageUtility.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pingit), 32, 32);
			}
			
			// Stores the marker list under "StopMarkerItems" for later readers of dataObjects.
			mainActivity.dataObjects.put("StopMarkerItems", mapMarkerItems);	
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reports to the listener only if one was set; an exception in the success callback
			// leads to a fail callback.
			if (mListener != null)
			{
				try{
					mListener.callback("success");
				}
				catch (Exception e)
				{
					mListener.callback("fail");
				}
			}
		}
		
		public void setListener(CallBackListener listener) {
	 		mListener = listener;
	 	}
	}
}
