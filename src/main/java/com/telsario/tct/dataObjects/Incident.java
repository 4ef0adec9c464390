/*
 * Read-only serializable incident: its five fields have getters only, so nothing here sets them.
 * The point holds latitude and longitude as floats, and startDate is kept as a plain string.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class Incident implements Serializable {

    private String resourceId;
    private String description;
    private String locationDescription;
    private String startDate;
    private Point point;

    public String getResourceId() {
        return resourceId;
    }

    public String getDescription() {
        return description;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public String getStartDate() {
        return startDate;
    }

    public Point getPoint() {
        return point;
    }
}
