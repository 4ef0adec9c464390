/*
 * Holds three lists for a public-transport result: an original and an active list of result items,
 * and a list of walking segments.
 */
package com.telsario.tct.dataObjects;

import java.util.ArrayList;

public class PublicResult {

    /**
     * None of the three lists is initialised, so each getter returns null until its setter runs.
     */
    private ArrayList<PublicResultsListItem> originalResultList;
    private ArrayList<PublicResultsListItem> activeResultList;
    private ArrayList<WalkingSegment> walkingSegmentArrayList;

    public ArrayList<PublicResultsListItem> getOriginalResultList() {
        return originalResultList;
    }

    public void setOriginalResultList(ArrayList<PublicResultsListItem> originalResultList) {
        this.originalResultList = originalResultList;
    }

    /**
     * Returns the stored list itself, not a copy, so changes through it alter this result.
     */
    public ArrayList<PublicResultsListItem> getActiveResultList() {
        return activeResultList;
    }

    public void setActiveResultList(ArrayList<PublicResultsListItem> activeResultList) {
        this.activeResultList = activeResultList;
    }

    public ArrayList<WalkingSegment> getWalkingSegmentArrayList() {
        return walkingSegmentArrayList;
    }

    public void setWalkingSegmentArrayList(ArrayList<WalkingSegment> walkingSegmentArrayList) {
        this.walkingSegmentArrayList = walkingSegmentArrayList;
    }

}
