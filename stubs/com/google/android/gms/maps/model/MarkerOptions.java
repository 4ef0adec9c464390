// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps.model;

/**
 * Only the position and title are kept; icon, anchor and draggable have no effect on the plain surface.
 */
public final class MarkerOptions
{
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng)
    {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }
}
