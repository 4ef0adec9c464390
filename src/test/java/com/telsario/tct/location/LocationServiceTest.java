/*
 * Shows, with Robolectric's shadow location manager, that the activity's location service has no
 * fix until location permission is granted. Once granted, it takes the device's last known GPS
 * position and follows later updates. The provider is enabled and given a last known fix before
 * the activity is built, so it is in place when the permission result arrives.
 */
package com.telsario.tct.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telsario.tct.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
    @Test
    public void fixComesOnceLocationIsPermittedAndFollowsTheDevice()
    {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(manager);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.9249, 18.4241, 1000));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ILocatable service = activity.mLocationService;
        // Before permission the service is not initialised, and the activity has asked for
        // permission with request code 1000.
        assertFalse(service.isInitialised());
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
        // The permissions are granted in the shadow application first, then the result is
        // delivered with the same code, so any check the activity makes then sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1000, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertTrue(service.isInitialised());
        // The point must match the last known fix to within 1e-4 degrees.
        assertEquals(-33.9249f, service.getPoint().getLatitude(), 1e-4);
        assertEquals(18.4241f, service.getPoint().getLongitude(), 1e-4);

        // A later fix is simulated and the main looper idled so the update is handled before the
        // checks; both getPoint and getLocation must follow it.
        device.simulateLocation(fix(-34.0, 18.6, 60000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-34.0f, service.getPoint().getLatitude(), 1e-4);
        assertEquals(18.6, service.getLocation().getLongitude(), 1e-4);
    }

    private static Location fix(double latitude, double longitude, long time)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }
}
