/*
 * Serializable search result whose four fields are all settable. distance is an Integer, so it may
 * be null and needs a check before unboxing. The point is stored by reference, so changing it
 * later also changes this item.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class SearchItem implements Serializable {

    private String name;
    private String description;
    private Point point;
    private Integer distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setDistance(Integer distance) {
        this.distance = distance;
    }
}
