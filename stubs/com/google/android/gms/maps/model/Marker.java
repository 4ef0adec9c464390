// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps.model;

public final class Marker
{
    private LatLng position;
    private final String title;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options)
    {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng latLng)
    {
        position = latLng;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void showInfoWindow()
    {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown()
    {
        return infoWindowShown;
    }
}
