// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromBitmap(Bitmap image)
    {
        return new BitmapDescriptor();
    }
}
