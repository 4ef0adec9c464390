/*
 * Serializable holder for a list of Operator objects.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Operators implements Serializable {

    /**
     * Starts empty, so getOperators returns null only after setOperators(null).
     */
    private List<Operator> operators = new ArrayList<Operator>();

    public List<Operator> getOperators() {
        return operators;
    }

    public void setOperators(List<Operator> operators) {
        this.operators = operators;
    }
}
