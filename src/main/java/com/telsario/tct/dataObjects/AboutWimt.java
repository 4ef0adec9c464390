/*
 * Holds four text fields describing a developer, web address, email address and location policy,
 * plus a map of extra named values. Each field is read and written only through its own getter and
 * setter, with no checks, so every value stays null until set.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AboutWimt implements Serializable{

    private String developer;
    private String webAddress;
    private String emailAddress;
    private String locationPolicy;


    /**
     * Collects properties that have no dedicated field; it starts empty, and its keys are whatever
     * names callers pass in.
     */
    private Map<String, Object> additionalProperties = new HashMap<String,Object>();

    /**
     * 
     * @return
     *     The developer
     */
    public String getDeveloper() {
        return developer;
    }

    /**
     * 
     * @param developer
     *     The developer
     */
    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    /**
     * 
     * @return
     *     The webAddress
     */
    public String getWebAddress() {
        return webAddress;
    }

    /**
     * 
     * @param webAddress
     *     The webAddress
     */
    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    /**
     * 
     * @return
     *     The emailAddress
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * 
     * @param emailAddress
     *     The emailAddress
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * 
     * @return
     *     The locationPolicy
     */
    public String getLocationPolicy() {
        return locationPolicy;
    }

    /**
     * 
     * @param locationPolicy
     *     The locationPolicy
     */
    public void setLocationPolicy(String locationPolicy) {
        this.locationPolicy = locationPolicy;
    }


    /**
     * Returns the live map itself, so entries added or removed through it change this object
     * directly.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Uses HashMap.put, so a repeated name replaces the earlier value and a null name or value is
     * accepted.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
