// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps.model;

/**
 * A marker icon; the plain surface draws no icons, so it holds nothing.
 */
public final class BitmapDescriptor
{
    BitmapDescriptor()
    {
    }
}
