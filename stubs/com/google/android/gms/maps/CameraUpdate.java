// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    final LatLng target;
    // null keeps the current zoom.
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom)
    {
        this.target = target;
        this.zoom = zoom;
    }
}
