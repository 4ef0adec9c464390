/*
 * Gathers the data for a map view of a public route: two bounding-box corners and a list of
 * coloured segments, each carrying its own points. Unlike most classes here, it does not implement
 * Serializable.
 */
package com.telsario.tct.dataObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicDisplayMapRoute {

    private BoundingBox boundingBoxTopLeft;
    private BoundingBox boundingBoxBottomRight;
    /**
     * Starts empty; getRoutes returns this list itself, so segments added through it are kept.
     */
    private List<PublicMapRouteSegment> routes = new ArrayList<PublicMapRouteSegment>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    public BoundingBox getBoundingBoxTopLeft() {
        return boundingBoxTopLeft;
    }


    public void setBoundingBoxTopLeft(BoundingBox boundingBoxTopLeft) {
        this.boundingBoxTopLeft = boundingBoxTopLeft;
    }

    public BoundingBox getBoundingBoxBottomRight() {
        return boundingBoxBottomRight;
    }


    public void setBoundingBoxBottomRight(BoundingBox boundingBoxBottomRight) {
        this.boundingBoxBottomRight = boundingBoxBottomRight;
    }


    public List<PublicMapRouteSegment> getRoutes() {
        return routes;
    }


    public void setRoutes(List<PublicMapRouteSegment> routes) {
        this.routes = routes;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Puts into the live map that getAdditionalProperties returns; a repeated name replaces the
     * earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
