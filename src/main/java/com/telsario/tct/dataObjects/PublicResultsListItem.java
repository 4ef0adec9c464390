/*
 * Models one row of a public route result list. An int state, set through the named setters, marks
 * the row as a start, intermediate or end stop, a walking start, intermediate or end, or a walking
 * distance; the is- methods test it. Beside the state sit text for the row's top, bottom and right
 * positions, a fare string, a colour, and from/to locations and texts. A row may also carry its
 * own list of walking rows.
 */
package com.telsario.tct.dataObjects;

import java.util.List;

import transportapisdk.models.Geometry;

public class PublicResultsListItem {
    /**
     * State codes; each setter below writes one of them into state, so a row holds exactly one
     * state at a time.
     */
    public static final int START = 1;
    public static final int INTERMEDIATE = 2;
    public static final int END = 3;
    public static final int WALKING_DISTANCE = 4;
    public static final int WALKING_START = 5;
    public static final int WALKING_INTERMEDIATE = 6;
    public static final int WALKING_END = 7;
    /**
     * The starting state; no setter returns a row to it.
     */
    public static final int UNKNOWN = 0;
    private int state = UNKNOWN;
    /**
     * Strings default to empty rather than null, so reading them before any setter runs gives an
     * empty string.
     */
    private String topString = "";
    private String bottomString = "";
    private String rightString = "";
    private String maxFaresString = "";
    /**
     * Defaults to black in six-digit hex form.
     */
    private String colourHexCode = "#000000";
    private boolean walkingShowing = false;
    private Geometry toLocation;
    private Geometry fromLocation;
    private boolean hasWalkingDirections = false;
    /**
     * Starts null; hasWalkingDirections is a separate flag and is not derived from whether this
     * list is set.
     */
    private List<PublicResultsListItem> walkingSegments;

    private String fromLocationText;
    private String toDestinationText;

    /**
     * True only for the three walking-leg states; WALKING_DISTANCE is not counted, so a
     * walking-distance row returns false here.
     */
    public boolean isWalking(){
        return (state == WALKING_START || state == WALKING_INTERMEDIATE || state == WALKING_END);
    }
    public boolean isWalkingStart(){
        return state == WALKING_START;
    }
    public boolean isWalkingIntermediate(){
        return state == WALKING_INTERMEDIATE;
    }
    public boolean isWalkingEnd(){ return state == WALKING_END; }

    public boolean isStartStop(){ return state == START; }
    public boolean isIntermediateStop(){ return state == INTERMEDIATE; }
    public boolean isEndStop(){ return state == END; }

    public boolean isWalkingDistance(){ return state == WALKING_DISTANCE; }

    /**
     * Each setter overwrites state; for example, calling setWalkingStart then setEndStop leaves
     * isWalking false and isEndStop true.
     */
    public void setWalkingStart() { state = WALKING_START; }
    public void setWalkingIntermediate() { state = WALKING_INTERMEDIATE; }
    public void setWalkingEnd() { state = WALKING_END; }

    public void setStartStop(){ state = START; }
    public void setIntermediateStop(){ state = INTERMEDIATE; }
    public void setEndStop(){ state = END; }

    public void setWalkingDistance(){ state = WALKING_DISTANCE; }

    public int getState(){
        return state;
    }
    public String getTopString() {
        return topString;
    }

    public void setTopString(String topString) {
        this.topString = topString;
    }

    public String getBottomString() {
        return bottomString;
    }

    public void setBottomString(String bottomString) {
        this.bottomString = bottomString;
    }

    public String getRightString() {
        return rightString;
    }

    public void setRightString(String rightString) {
        this.rightString = rightString;
    }

    public String getColourHexCode() {
        return colourHexCode;
    }

    public void setColourHexCode(String colourHexCode) {
        this.colourHexCode = colourHexCode;
    }

    /**
     * Returns the mode field declared below, which is null until setMode runs.
     */
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    private String mode;

    public boolean isWalkingShowing() {
        return walkingShowing;
    }

    public void setWalkingShowing(boolean walkingShowing) {
        this.walkingShowing = walkingShowing;
    }

    public String getMaxFaresString() {
        return maxFaresString;
    }

    public void setMaxFaresString(String maxFaresString) {
        this.maxFaresString = maxFaresString;
    }

    public Geometry getToLocation() {
        return toLocation;
    }

    public void setToLocation(Geometry toLocation) {
        this.toLocation = toLocation;
    }

    public Geometry getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(Geometry fromLocation) {
        this.fromLocation = fromLocation;
    }



    /**
     * Returns the flag as last set by setHasWalkingDirections; it starts false.
     */
    public boolean hasWalkingDirections() {
        return hasWalkingDirections;
    }

    public void setHasWalkingDirections(boolean hasWalkingDirections) {
        this.hasWalkingDirections = hasWalkingDirections;
    }

    public List<PublicResultsListItem> getWalkingSegments() {
        return walkingSegments;
    }

    public void setWalkingSegments(List<PublicResultsListItem> walkingSegments) {
        this.walkingSegments = walkingSegments;
    }

    public String getFromLocationText() {
        return fromLocationText;
    }

    public void setFromLocationText(String fromLocationText) {
        this.fromLocationText = fromLocationText;
    }

    public String getToDestinationText() {
        return toDestinationText;
    }

    public void setToDestinationText(String toDestinationText) {
        this.toDestinationText = toDestinationText;
    }
}
