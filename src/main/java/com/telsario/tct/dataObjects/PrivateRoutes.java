/*
 * Holds a list of PrivateRoute objects and a map of extra named values, both starting empty.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateRoutes implements Serializable {

    private List<PrivateRoute> routes = new ArrayList<PrivateRoute>();

    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    /**
     * Returns the stored list itself, so callers adding routes through it change this object.
     */
    public List<PrivateRoute> getRoutes() {
        return routes;
    }

    public void setRoutes(List<PrivateRoute> routes) {
        this.routes = routes;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name overwrites the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
