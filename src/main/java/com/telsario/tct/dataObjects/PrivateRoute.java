/*
 * Describes one route as a total distance, an estimated total time, two bounding-box corners, an
 * ordered list of steps and a list of points, plus a map of extra named values. Every member is a
 * plain getter or setter with no checks or derived values, so nothing here keeps the distance,
 * time, steps and points consistent with one another.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateRoute implements Serializable {

    /**
     * Both int fields default to 0 until set; this class fixes no unit for them.
     */
    private int totalDistance;
    private int estimatedTotalTime;
    /**
     * Two separate BoundingBox objects hold the corners; each is set independently of the other
     * and of the points.
     */
    private BoundingBox boundingBoxTopLeft;
    private BoundingBox boundingBoxBottomRight;
    /**
     * Steps and points start as empty lists rather than null, though the setters may still replace
     * them with null.
     */
    private List<Step> steps = new ArrayList<Step>();
    private List<Point> points = new ArrayList<Point>();
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The totalDistance
     */
    public int getTotalDistance() {
        return totalDistance;
    }

    /**
     * 
     * @param totalDistance
     *     The totalDistance
     */
    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * 
     * @return
     *     The estimatedTotalTime
     */
    public int getEstimatedTotalTime() {
        return estimatedTotalTime;
    }

    /**
     * 
     * @param estimatedTotalTime
     *     The estimatedTotalTime
     */
    public void setEstimatedTotalTime(int estimatedTotalTime) {
        this.estimatedTotalTime = estimatedTotalTime;
    }

    /**
     * 
     * @return
     *     The boundingBoxTopLeft
     */
    public BoundingBox getBoundingBoxTopLeft() {
        return boundingBoxTopLeft;
    }

    /**
     * 
     * @param boundingBoxTopLeft
     *     The boundingBoxTopLeft
     */
    public void setBoundingBoxTopLeft(BoundingBox boundingBoxTopLeft) {
        this.boundingBoxTopLeft = boundingBoxTopLeft;
    }

    /**
     * 
     * @return
     *     The boundingBoxBottomRight
     */
    public BoundingBox getBoundingBoxBottomRight() {
        return boundingBoxBottomRight;
    }

    /**
     * 
     * @param boundingBoxBottomRight
     *     The boundingBoxBottomRight
     */
    public void setBoundingBoxBottomRight(BoundingBox boundingBoxBottomRight) {
        this.boundingBoxBottomRight = boundingBoxBottomRight;
    }

    /**
     * 
     * @return
     *     The steps
     */
    public List<Step> getSteps() {
        // Returns the stored list itself, so adding steps through it changes this route.
        return steps;
    }

    /**
     * 
     * @param steps
     *     The steps
     */
    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    /**
     * 
     * @return
     *     The points
     */
    public List<Point> getPoints() {
        return points;
    }

    /**
     * 
     * @param points
     *     The points
     */
    public void setPoints(List<Point> points) {
        this.points = points;
    }


    /**
     * Returns the live map; setAdditionalProperty puts into it, and a repeated name replaces the
     * earlier value.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
