/*
 * Mutable record of five strings, not Serializable, unlike most sibling records. Each field has a
 * getter and setter that store and return the value unchanged, and nothing ties the fields to each
 * other, so any of them may be null.
 */
package com.telsario.tct.dataObjects;

public class Resource {

    private String resourceId;
    private String text;
    private String image;
    private String groupCategory;
    private String state;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGroupCategory() {
        return groupCategory;
    }

    public void setGroupCategory(String groupCategory) {
        this.groupCategory = groupCategory;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
