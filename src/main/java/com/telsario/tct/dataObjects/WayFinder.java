/*
 * Plain bean for one way-finding item: a name, details, an image, a colour and its place in a
 * sequence, each with a getter and setter and none checked or converted.
 */
package com.telsario.tct.dataObjects;

public class WayFinder {

    private String name;
    private String details;
    private String image;
    private String colour;
    /**
     * Place of this item in its sequence; nothing here orders or validates it, and it stays 0
     * until set.
     */
    private int sequencePosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getSequencePosition() {
        return sequencePosition;
    }

    public void setSequencePosition(int sequencePosition) {
        this.sequencePosition = sequencePosition;
    }
}
