package com.telsario.tct.fragments.privateTransport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telsario.tct.JobTestBase;
import com.telsario.tct.R;
import com.telsario.tct.fragments.map.TctMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Drives the private transport portal: a device in central Cape Town, logged in, with the Maps app. */
abstract class PrivateTransportTestBase extends JobTestBase
{
    /**
     * The app asks the Geocoder synchronously; on SDK 35 Robolectric's ShadowGeocoder answers only the
     * asynchronous call, so this answers from two places, one of them (Stellenbosch) away from the stand-in's data.
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder
    {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max)
        {
            List<Address> found = new ArrayList<>();
            for (Object[] place : new Object[][] { { "Groote Schuur Hospital", -33.9413, 18.4637 }, { "Stellenbosch", -33.9321, 18.8602 } })
            {
                if (((String) place[0]).startsWith(name))
                {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, (String) place[0]);
                    address.setLatitude((Double) place[1]);
                    address.setLongitude((Double) place[2]);
                    found.add(address);
                }
            }
            return found;
        }
    }

    /** Logs in with a fix in central Cape Town, opens the private portal and taps one of its buttons. */
    protected <T extends Fragment> T openPortal(int button, Class<T> screen) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.9253);
        here.setLongitude(18.4239);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("location_on", true).commit();
        startAndLogIn();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(activity.getPackageManager()).installPackage(maps);
        tap(R.id.button_private_transport);
        tap(button);
        return waitForScreen(screen);
    }

    /** The texts of the screen, its lists laid out. */
    protected String shown()
    {
        idle();
        layOut(screen().getView());
        return allText(screen().getView());
    }

    private static void layOut(View view)
    {
        if (view instanceof ListView)
            shadowOf((ListView) view).populateItems();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                layOut(((ViewGroup) view).getChildAt(i));
    }

    /** Taps a view (0: the row itself) of the list's first row showing the text. */
    protected void tapRow(int list, String text, int view)
    {
        ListView listView = (ListView) activity.findViewById(list);
        shadowOf(listView).populateItems();
        View row = shadowOf(listView).findItemContainingText(text);
        (view == 0 ? row : row.findViewById(view)).performClick();
        idle();
    }

    /** The check box left of the label (each label's id is its box's id + 1). */
    protected CheckBox checkBox(String label)
    {
        return (CheckBox) activity.findViewById(label(screen().getView(), label).getId() - 1);
    }

    protected void tapCheckBox(String label)
    {
        checkBox(label).performClick();
        idle();
    }

    private static View label(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = label(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Picks an item of a route field's pop-up list ("Get location", "Favourites", "Find on map", "Search places"). */
    protected void choose(int toggle, String item)
    {
        tap(toggle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        idle();
    }

    /** Types into the soft search, lets its once-a-second ticker run the search and picks the first result. */
    protected void softSearch(String text) throws Exception
    {
        waitForScreen(com.telsario.tct.fragments.SoftSearchFragment.class);
        type(R.id.edittext_soft_search, text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tapRow(R.id.listview_soft_search, text, R.id.button_soft_search_tile);
        waitForScreen(PrivateRouteSearchFragment.class);
    }

    protected GoogleMap map() throws Exception
    {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) waitForScreen(TctMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Long-presses the middle of the map. */
    protected void longPressMap()
    {
        View surface = ((SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.map_container)).getView();
        long time = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        idle();
    }

    /** Taps a view of the dialog showing last. */
    protected void tapInDialog(int view)
    {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(view).performClick();
        idle();
    }
}
