package com.telsario.tct;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telsario.tct.fragments.SoftSearchFragment;
import com.telsario.tct.fragments.map.TctMapFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server and MainActivity as the host does, and drives the screens by taps and typing.
 * The main looper is paused: the helpers run it until what a job waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestBase.Places.class)
public abstract class JobTestBase
{
    /**
     * The device's geocoder, answering the places the tests search for by the start of their names (others: none).
     * Robolectric's ShadowGeocoder leaves the blocking getFromLocationName of SDK 35 unanswered, and keeps its
     * answers per Geocoder object while the app makes a new one for every search.
     */
    @Implements(Geocoder.class)
    public static class Places
    {
        private static final Object[][] PLACES = {
                { "Company's Garden, Government Avenue", "Cape Town", -33.9268, 18.418 },
                { "Cavendish Square, Dreyer Street", "Claremont", -33.9808, 18.4644 },
                { "Long Street, Cape Town", "Cape Town", -33.9226, 18.4175 },
                { "Main Road, Claremont", null, -33.9815, 18.4660 },
                { "Groote Schuur Hospital", null, -33.9413, 18.4637 },
                { "N1 Freeway", null, -33.8900, 18.5100 },
                { "Stellenbosch", null, -33.9321, 18.8602 } };

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults)
        {
            List<Address> found = new ArrayList<>();
            for (Object[] place : PLACES)
            {
                if (((String) place[0]).startsWith(name) && found.size() < maxResults)
                {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, (String) place[0]);
                    address.setLocality((String) place[1]);
                    address.setLatitude((Double) place[2]);
                    address.setLongitude((Double) place[3]);
                    found.add(address);
                }
            }
            return found;
        }
    }

    protected MainActivity activity;
    protected ActivityController<MainActivity> app;

    @Before
    public void startServer() throws Exception
    {
        StandInServer.start();
        // The API clients are built once, on the address set then; each test builds them again.
        for (Class<?> client : new Class<?>[] { com.telsario.tct.networking.TctApiClient.class, com.telsario.tct.networking.WimtApiClient.class })
        {
            for (java.lang.reflect.Field field : client.getDeclaredFields())
            {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive())
                {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected MainActivity startApp()
    {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        idle();
        return activity;
    }

    /** Starts the app and logs in as the stand-in's registered user, as a user does, up to the transport portals. */
    protected MainActivity startAndLogIn() throws Exception
    {
        startApp();
        waitFor("resources", () -> activity.hasResources);
        tap(R.id.button_welcome_login);
        type(R.id.edittext_login_email, SEEDED_EMAIL);
        tap(R.id.button_login_login);
        waitFor("PIN screen", () -> activity.findViewById(R.id.editTextOneTimePinForce) != null);
        type(R.id.editTextOneTimePinForce, StandInServer.lastPin(SEEDED_EMAIL));
        tap(R.id.button_authorisation_authorise_force);
        waitForScreen(com.telsario.tct.fragments.menu.TransportPortalsFragment.class);
        return activity;
    }

    protected static final String SEEDED_EMAIL = "thandi.mokoena@example.com";

    /** Logs in, opens a transport portal and taps one of its buttons. */
    protected <T extends Fragment> T openPortal(int portal, int button, Class<T> screen) throws Exception
    {
        startAndLogIn();
        tap(portal);
        tap(button);
        return waitForScreen(screen);
    }

    /**
     * Before the app starts: the Maps app installed and its first-use note seen, the app's location setting, the
     * location permission granted with GPS on, and the device's last fix (or none yet).
     */
    protected ShadowLocationManager setUpDevice(boolean locationOn, Location fix)
    {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("MapOnceOffDialog", true).putBoolean("location_on", locationOn).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (fix != null)
            locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return locationManager;
    }

    protected static Location fix(double latitude, double longitude)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    protected void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for up to 60 s of background work (network, AsyncTask).
     * Its clock moves on 100 ms a turn, for timers such as Picasso's batches and the soft search's ticker.
     */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Boolean done;
            try
            {
                done = condition.call();
            }
            catch (RuntimeException e)
            {
                done = false;
            }
            if (Boolean.TRUE.equals(done))
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    protected Fragment screen()
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_neutral);
    }

    protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception
    {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** The text of the dialog showing last, or null. */
    protected String dialogText()
    {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof DialogFragment) || ((DialogFragment) dialog).getDialog() == null)
            return null;
        return allText(((DialogFragment) dialog).getDialog().getWindow().getDecorView());
    }

    /** Taps a view of the dialog showing last. */
    protected void tapInDialog(int id)
    {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(id).performClick();
        idle();
    }

    /** Picks an item of a location field's pop-up list ("Get location", "Find on map", "Search places"...). */
    protected void choose(int toggle, String item)
    {
        tap(toggle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        idle();
    }

    /** Types into the soft search and waits for the places found; it looks a text up once it has stayed a whole second. */
    protected ListView findPlaces(String text) throws Exception
    {
        waitForScreen(SoftSearchFragment.class);
        type(R.id.edittext_soft_search, text);
        ListView results = (ListView) activity.findViewById(R.id.listview_soft_search);
        waitFor("places for " + text, () -> results.getAdapter().getCount() > 0);
        return results;
    }

    /** The map of the map screen. */
    protected GoogleMap map() throws Exception
    {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) waitForScreen(TctMapFragment.class).getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Long-presses the middle of the map. */
    protected void longPressMap()
    {
        View surface = screen().getChildFragmentManager().findFragmentById(R.id.map_container).getView();
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, surface.getWidth() / 2f, surface.getHeight() / 2f, 0));
        idle();
    }

    /** The check box of a label on the screen: each row of the category and mode lists adds its box, then its label. */
    protected CheckBox checkBox(String label)
    {
        View text = label(screen().getView(), label);
        ViewGroup row = (ViewGroup) text.getParent();
        return (CheckBox) row.getChildAt(row.indexOfChild(text) - 1);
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

    protected String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String error(int id)
    {
        return String.valueOf(((TextView) activity.findViewById(id)).getError());
    }

    protected void tap(int id)
    {
        View view = activity.findViewById(id);
        if (view == null)
            throw new AssertionError("No view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    protected void type(int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Every shown text under the view, one per line. */
    public static String allText(View view)
    {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), text);
        }
    }
}
