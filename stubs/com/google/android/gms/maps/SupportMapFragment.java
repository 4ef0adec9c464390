// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A support Fragment whose view is a plain light surface. Its GoogleMap keeps what is put on it and
 * takes long presses and taps from the surface.
 */
public class SupportMapFragment extends Fragment
{
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static SupportMapFragment newInstance()
    {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout surface = new FrameLayout(inflater.getContext());
        surface.setBackgroundColor(0xFFF2EFE9);
        map = new GoogleMap(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting)
        {
            callback.onMapReady(map);
        }
        waiting.clear();
    }

    /**
     * The callback gets the map at once if the view exists, else once it is created.
     */
    public void getMapAsync(OnMapReadyCallback callback)
    {
        if (map == null)
        {
            waiting.add(callback);
        }
        else
        {
            callback.onMapReady(map);
        }
    }
}
