/*
 * Holds a list of IssueCategory objects plus a map of extra named values; the list starts empty,
 * and both getters return the stored objects themselves, so changes through them alter this
 * object.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueCategories implements Serializable {

    private List<IssueCategory> issueCategories = new ArrayList<IssueCategory>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public List<IssueCategory> getIssueCategories() {
        return issueCategories;
    }

    public void setIssueCategories(List<IssueCategory> issueCategories) {
        this.issueCategories = issueCategories;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the previous value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
