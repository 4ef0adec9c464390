// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
    {
        return new CameraUpdate(latLng, zoom);
    }

    /**
     * The camera moves to the bounds' centre and keeps its zoom; the size and padding are not used.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding)
    {
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
