/*
 * Pairs an operator's name with an excluded flag; the setters store values as given, without
 * checks.
 */
package com.telsario.tct.dataObjects;

public class OperatorListItem {

    private String name;
    /**
     * Defaults to false.
     */
    private boolean excluded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
}
