// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
