/*
 * Holds a list of PublicRoute results and a map of extra named values, both created empty.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicRoutes implements Serializable{

    private List<PublicRoute> results = new ArrayList<PublicRoute>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    /**
     * Returns the stored list itself, so changes through it alter this object; setResults replaces
     * the list wholesale.
     */
    public List<PublicRoute> getResults() {
        return results;
    }


    public void setResults(List<PublicRoute> results) {
        this.results = results;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
