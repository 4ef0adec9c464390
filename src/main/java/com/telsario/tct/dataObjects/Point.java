/*
 * Serializable latitude and longitude pair stored as floats. The no-argument constructor leaves
 * both at 0.0. Floats keep about seven significant digits, so a value like 12.3456789 is stored as
 * roughly 12.345679.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class Point implements Serializable {

    private float latitude;
    private float longitude;

    public Point() {
    }

    public Point(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
