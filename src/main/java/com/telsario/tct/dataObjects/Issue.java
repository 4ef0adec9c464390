/*
 * Write-only issue report: it has five setters and no getters, so the object is only filled in and
 * never read back here. Its phone number and point are object references, while the image and
 * comments are plain strings.
 */
package com.telsario.tct.dataObjects;

public class Issue {

    private String resourceId;
    private PhoneNumber mobileNumber;
    private String image;
    private String comments;
    private Point point;

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setMobileNumber(PhoneNumber mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
