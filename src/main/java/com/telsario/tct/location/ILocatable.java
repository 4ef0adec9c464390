/*
 * Location source contract: start it, request fixes, and check isInitialised before reading the
 * fix.
 */
package com.telsario.tct.location;

import android.location.Location;

import com.telsario.tct.dataObjects.Point;

public interface ILocatable
{
    void startUp();

    void requestLocation();

    boolean isInitialised();

    Point getPoint();

    Location getLocation();
}
