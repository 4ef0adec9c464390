/*
 * Serializable operator record of text fields plus a list of modes, all with plain getters and
 * setters and no validation. Every field starts null, including modes, so callers must check the
 * list before iterating it.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;

public class Operator implements Serializable {

    /**
     * Both a name and a display name are kept, and each is set and read on its own with no link
     * between them.
     */
    private String name;
    private String displayName;
    /**
     * Declared as ArrayList rather than List, so a caller must pass that concrete type; getModes
     * and setModes share the list reference rather than copying it.
     */
    private ArrayList<String> modes;
    private String category;
    /**
     * The social, web, map and contact fields are free strings, and nothing here checks their
     * format.
     */
    private String twitterHandle;
    private String facebookPage;
    private String websiteAddress;
    private String routeMapUrl;
    private String contactEmail;
    private String contactNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<String> getModes() {
        return modes;
    }

    public void setModes(ArrayList<String> modes) {
        this.modes = modes;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getFacebookPage() {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public void setWebsiteAddress(String websiteAddress) {
        this.websiteAddress = websiteAddress;
    }

    public String getRouteMapUrl() {
        return routeMapUrl;
    }

    public void setRouteMapUrl(String routeMapUrl) {
        this.routeMapUrl = routeMapUrl;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
