/*
 * Serializable place record read through getters, where only the point has a setter. distance is
 * an Integer rather than an int, so it can be null and must be checked before unboxing.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class Location implements Serializable {

    private String name;
    private String description;
    private Point point;
    private Integer distance;
    private String resourceId;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getResourceId() {
        return resourceId;
    }
}
