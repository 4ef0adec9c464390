/*
 * Keeps the device's latest known location. startUp asks the activity for location permission, or
 * calls requestLocation when permission is already held. requestLocation seeds location from the
 * newer of the GPS and network last-known fixes and subscribes to both providers;
 * onLocationChanged then overwrites it with each update. getPoint reads location without a null
 * check, so callers use isInitialised first. The local binder hands this same instance to bound
 * clients.
 */
package com.telsario.tct.location;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.telsario.tct.MainActivity;
import com.telsario.tct.dataObjects.Point;

/**
 * Keeps the device's latest fix. MainActivity creates it with new, so the activity is its Context.
 */
public class LocationService extends Service implements ILocatable, LocationListener
{
    /**
     * Request code sent with the permission request, so the activity's result callback can tell
     * this request apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Updates are asked for no more often than every 10000 ms and 10 m of movement.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;

    private final IBinder binder = new LocalBinder();
    private MainActivity activity;
    /**
     * Context used for permission checks and the LocationManager lookup: either the service itself
     * or the activity passed in.
     */
    private Context context;
    private Location location;

    public class LocalBinder extends Binder
    {
        public LocationService getService()
        {
            return LocationService.this;
        }
    }

    public LocationService()
    {
        context = this;
    }

    /**
     * Only this constructor sets activity, so startUp can request permissions only on an instance
     * built this way; activity also stands in as the Context.
     */
    public LocationService(MainActivity activity)
    {
        this.activity = activity;
        context = activity;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void startUp()
    {
        // MainActivity.onRequestPermissionsResult calls requestLocation for each granted permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Asked only when neither fine nor coarse permission is held. The answer arrives later
            // through the activity, so location stays null until then.
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSION_REQUEST_CODE);
        }
        else
        {
            requestLocation();
        }
    }

    @Override
    public void requestLocation()
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is tried separately, so a missing provider or permission does not stop the other.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
        {
            try
            {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                // Keeps the newer fix by timestamp. For example, a GPS fix at time 1000 and a
                // network fix at 2000 leave the network one, and a null last-known fix leaves
                // location unchanged.
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime()))
                {
                    location = lastKnown;
                }
                // Registers this object as the listener for each provider, so onLocationChanged
                // receives that provider's updates.
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public boolean isInitialised()
    {
        return location != null;
    }

    @Override
    public Point getPoint()
    {
        // Degrees are narrowed to float. location must be non-null here, which isInitialised
        // reports.
        return new Point((float) location.getLatitude(), (float) location.getLongitude());
    }

    @Override
    public Location getLocation()
    {
        return location;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Every update replaces the stored fix outright, without the timestamp comparison used for
        // last-known fixes.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
