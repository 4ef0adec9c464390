/*
 * Represents one coloured stretch of a public route map: a colour string, the points drawn in that
 * colour, and a map of extra named values.
 */
package com.telsario.tct.dataObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicMapRouteSegment {

    /**
     * Held as given; nothing here checks its format.
     */
    private String colour;

    /**
     * Read and written through getCoordinates and setCoordinates, not getPoints; it starts as an
     * empty list.
     */
    private List<Point> points = new ArrayList<Point>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The colour
     */
    public String getColour() {
        return colour;
    }

    /**
     * 
     * @param colour
     *     The colour
     */
    public void setColour(String colour) {
        this.colour = colour;
    }

    /**
     * 
     * @return
     *     The points
     */
    public List<Point> getCoordinates() {
        return points;
    }

    /**
     * 
     * @param points
     *     The coordinates
     */
    public void setCoordinates(List<Point> points) {
        this.points = points;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
