/*
 * Serializable named spot with a free-text address and a Point. The setters store values as given,
 * and the point is shared by reference, so changing it also changes this stop point.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class StopPoint implements Serializable {

    private String name;
    private String address;
    private Point point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
