// Stand-in for the Google Maps SDK / Play services, which can't be used here (a map renderer and Play services are not rebuilt).
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
}
