/*
 * Serializable stop record holding an operator name, a stop name, modes as one string, and a list
 * of StopPoint entries. The list is null until setStopPoints is called, and the getter and setter
 * share it rather than copying it.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.List;

public class Stop implements Serializable {

    private String operator;
    private String name;
    private String modes;
    private List<StopPoint> stopPoints;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModes() {
        return modes;
    }

    public void setModes(String modes) {
        this.modes = modes;
    }

    public List<StopPoint> getStopPoints() {
        return stopPoints;
    }

    public void setStopPoints(List<StopPoint> stopPoints) {
        this.stopPoints = stopPoints;
    }
}
