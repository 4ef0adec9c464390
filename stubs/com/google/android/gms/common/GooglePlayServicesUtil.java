// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
