/*
 * Serializable wrapper whose incident list starts empty, not null; both the getter and the setter
 * hand over the list reference itself.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Incidents implements Serializable {

    private List<Incident> incidents = new ArrayList<Incident>();

    public List<Incident> getIncidents() {
        return incidents;
    }

    public void setIncidents(List<Incident> incidents) {
        this.incidents = incidents;
    }
}
