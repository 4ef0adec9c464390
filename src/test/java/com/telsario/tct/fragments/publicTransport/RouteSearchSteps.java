package com.telsario.tct.fragments.publicTransport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.dataObjects.Stop;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.map.TctMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The steps of the public route search that J10, J11, J18 and J26 share, taken by taps from the public portal.
 * Robolectric's screen is small, so a location field's options come as a dialog list (AppConstants.ShowPopup).
 */
public abstract class RouteSearchSteps extends JobTestBase
{
    /** The device's geocoder (ShadowGeocoder leaves search by name unanswered): N1 Freeway, else Main Road, Claremont. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder
    {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults)
        {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, name);
            address.setLatitude(name.equals("N1 Freeway") ? -33.8900 : -33.9815);
            address.setLongitude(name.equals("N1 Freeway") ? 18.5100 : 18.4660);
            return new ArrayList<>(Collections.singletonList(address));
        }
    }

    /** The app's location setting, the permission granted, GPS on, and the device's last fix (or none yet). */
    protected ShadowLocationManager deviceLocation(boolean locationOn, Location fix)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("location_on", locationOn).commit();
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (fix != null)
            locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return locationManager;
    }

    /** A fix at the Lower Main Tavern in Observatory. */
    protected static Location observatory()
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.9370);
        fix.setLongitude(18.4713);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    protected PublicRouteSearchFragment openRouteSearch() throws Exception
    {
        startAndLogIn();
        // The PIN screen's clearBackStack brings the welcome screen back, which loads again and calls startTct.
        waitFor("the welcome screen's start", () -> !activity.progressDialog.isShowing());
        idle();
        tap(R.id.button_public_transport);
        waitForScreen(PublicTransportFragment.class);
        tap(R.id.button_public_portal_route_search);
        return waitForScreen(PublicRouteSearchFragment.class);
    }

    protected void choose(int toggle, String option)
    {
        tap(toggle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter options = dialog.getListView().getAdapter();
        for (int i = 0; i < options.getCount(); i++)
        {
            if (options.getItem(i).equals(option))
                shadowOf(dialog).clickOnItem(i);
        }
        idle();
    }

    protected void pickStop(int toggle, String filter, String name) throws Exception
    {
        choose(toggle, "Stops & stations");
        waitForScreen(OperatorStopsFragment.class);
        type(R.id.edittext_public_operator_stops_search, filter);
        ListView stops = (ListView) activity.findViewById(R.id.listview_operator_stops);
        waitFor("stops filtered by " + filter, () -> stops.getAdapter().getCount() < activity.databaseManager.getStops().getStops().size());
        for (int i = 0; i < stops.getAdapter().getCount(); i++)
        {
            if (((Stop) stops.getAdapter().getItem(i)).getName().equals(name))
                tapRow(stops, i, R.id.imageview_stop_tile);
        }
        waitForScreen(PublicRouteSearchFragment.class);
    }

    protected void softSearch(int toggle, String text) throws Exception
    {
        choose(toggle, "Search places");
        waitForScreen(SoftSearchFragment.class);
        type(R.id.edittext_soft_search, text);
        ListView results = (ListView) activity.findViewById(R.id.listview_soft_search);
        // The screen searches once the text has stayed the same for a whole second.
        waitFor("places for " + text, () ->
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return results.getAdapter().getCount() > 0;
        });
        tapRow(results, 0, R.id.button_soft_search_tile);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    /** Picks the middle of the map by a long press there, and saves it. */
    protected void pickOnMap(int toggle) throws Exception
    {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(activity.getPackageManager()).installPackage(maps);
        choose(toggle, "Find on map");
        TctMapFragment map = waitForScreen(TctMapFragment.class);
        View surface = map.getChildFragmentManager().findFragmentById(R.id.map_container).getView();
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        tap(R.id.button_tct_map_save);
        waitForScreen(PublicRouteSearchFragment.class);
    }

    /** Taps "Get trip options" and returns what comes up: the texts of all the options, or a message. */
    protected String search() throws Exception
    {
        Object before = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        tap(R.id.button_show_public_route);
        waitFor("trip options", () -> screen() instanceof PublicRouteOptionsFragment
                || activity.getSupportFragmentManager().findFragmentByTag("dialog") != before);
        if (!(screen() instanceof PublicRouteOptionsFragment))
            return dialogText();
        ListView list = (ListView) activity.findViewById(R.id.listview_public_route_options);
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            options.append(allText(list.getAdapter().getView(i, null, list)));
        return options.toString();
    }

    protected void tapRow(ListView list, int position, int id)
    {
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        idle();
    }

    protected String text(int id)
    {
        return allText(activity.findViewById(id));
    }
}
