// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

/**
 * The plain surface draws no controls and has no tilt, so these settings change nothing.
 */
public final class UiSettings
{
    public void setCompassEnabled(boolean enabled)
    {
    }

    public void setZoomControlsEnabled(boolean enabled)
    {
    }

    public void setTiltGesturesEnabled(boolean enabled)
    {
    }

    public void setMyLocationButtonEnabled(boolean enabled)
    {
    }
}
