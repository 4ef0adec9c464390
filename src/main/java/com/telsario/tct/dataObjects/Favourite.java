/*
 * Stores a saved journey: start and end text and points, a public flag, an id, and the modes and
 * operators to exclude. A Favourite is either built empty and filled through setters or copied
 * from a RouteQuery, whose exclusion lists are turned into arrays. The array getters never return
 * null, so callers can loop over them without a check.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.List;

public class Favourite implements Serializable {

    /**
     * Not filled by the RouteQuery constructor; it stays null until setFavouriteId is called.
     */
    private String favouriteId;
    private boolean isPublic;
    private String startText;
    private String endText;
    private Point startPoint;
    private Point endPoint;
    String[] excludedModes;
    String[] excludedOperators;

    public Favourite(){
    }

    /**
     * Reads every field except the id from routeQuery, which must be non-null.
     */
    public Favourite(RouteQuery routeQuery) {
        isPublic = routeQuery.isPublic();
        startText = routeQuery.getStartLocationText();
        endText = routeQuery.getEndLocationText();
        startPoint = routeQuery.getStartLocation();
        endPoint = routeQuery.getEndLocation();

        List<String> modes = routeQuery.getExcludedModes();
        // An empty or null list leaves the array null rather than allocating a zero-length one;
        // getExcludedModes turns that into an empty array.
        if(modes != null && modes.size() > 0){
            excludedModes = new String[modes.size()];
            // Copies element by element into a new array, so later changes to the query's list
            // don't reach it; for example, a list of two modes gives an array of length 2 in the
            // same order.
            for(int i = 0; i < modes.size(); i++){
                excludedModes[i] = modes.get(i);
            }
        }

        List<String> operators = routeQuery.getExcludedOperators();
        if(operators != null && operators.size() > 0){
            excludedOperators = new String[operators.size()];
            for(int i = 0; i < operators.size(); i++){
                excludedOperators[i] = operators.get(i);
            }
        }
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getStartText() {
        return startText;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    public String getEndText() {
        return endText;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public String[] getExcludedModes() {
        // Returns a new zero-length array when unset; otherwise it returns the stored array
        // itself, so writes into the result change this favourite.
        if(excludedModes == null){
            return new String[0];
        }
        return excludedModes;
    }

    public void setExcludedModes(String[] excludedModes) {
        this.excludedModes = excludedModes;
    }

    public String[] getExcludedOperators() {
        // Same rule as getExcludedModes: an empty array when unset, else the stored array.
        if(excludedOperators == null){
            return new String[0];
        }
        return excludedOperators;
    }

    public void setExcludedOperators(String[] excludedOperators) {
        this.excludedOperators = excludedOperators;
    }
}
