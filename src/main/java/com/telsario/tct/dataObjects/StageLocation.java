/*
 * Read-only name and point pair; with no setters, both stay null here.
 */
package com.telsario.tct.dataObjects;

public class StageLocation {

    private String name;
    private Point point;

    public String getName() {
        return name;
    }

    public Point getPoint() {
        return point;
    }
}
