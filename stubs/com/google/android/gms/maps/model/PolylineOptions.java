// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(float width)
    {
        return this;
    }

    public PolylineOptions color(int color)
    {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points)
    {
        for (LatLng point : points)
        {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints()
    {
        return points;
    }
}
