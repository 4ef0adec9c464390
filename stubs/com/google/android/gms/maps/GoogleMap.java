// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polylines and camera given to it; draws nothing. The surface's long press and
 * tap are turned into map positions with Web Mercator: the world is 256 * 2^zoom density-independent
 * pixels wide and the camera target is at the surface's centre.
 */
public class GoogleMap
{
    public interface OnMapLongClickListener
    {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    // A tap this close to a marker's position (in dp) hits the marker.
    private static final double MARKER_HIT_RADIUS = 24;

    private final View surface;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 0;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View surface)
    {
        this.surface = surface;
        final GestureDetector detector = new GestureDetector(surface.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                if (mapLongClickListener != null)
                {
                    double[] world = toWorld(e.getX(), e.getY());
                    mapLongClickListener.onMapLongClick(toLatLng(world[0], world[1]));
                }
            }
        });
        surface.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector.onTouchEvent(event);
            }
        });
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options)
    {
        polylines.add(options);
    }

    public void clear()
    {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update)
    {
        target = update.target;
        if (update.zoom != null)
        {
            zoom = update.zoom;
        }
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener)
    {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    public List<Marker> getMarkers()
    {
        return markers;
    }

    public List<PolylineOptions> getPolylines()
    {
        return polylines;
    }

    public LatLng getCameraTarget()
    {
        return target;
    }

    /**
     * As a tap on the marker: the listener gets it, and unless it returns true the marker's info
     * window opens and the camera moves to it.
     */
    public void clickMarker(Marker marker)
    {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
        {
            marker.showInfoWindow();
            target = marker.getPosition();
        }
    }

    private void tap(float x, float y)
    {
        double[] world = toWorld(x, y);
        // The marker added last is on top.
        for (int i = markers.size() - 1; i >= 0; i--)
        {
            Marker marker = markers.get(i);
            if (marker.isVisible() && Math.hypot(worldX(marker.getPosition()) - world[0], worldY(marker.getPosition()) - world[1]) <= MARKER_HIT_RADIUS)
            {
                clickMarker(marker);
                return;
            }
        }
    }

    private double worldSize()
    {
        return 256 * Math.pow(2, zoom);
    }

    private double worldX(LatLng latLng)
    {
        return (latLng.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng latLng)
    {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private double[] toWorld(float x, float y)
    {
        float density = surface.getResources().getDisplayMetrics().density;
        return new double[] {worldX(target) + (x - surface.getWidth() / 2f) / density, worldY(target) + (y - surface.getHeight() / 2f) / density};
    }

    private LatLng toLatLng(double worldX, double worldY)
    {
        double longitude = worldX / worldSize() * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
        return new LatLng(latitude, longitude);
    }
}
