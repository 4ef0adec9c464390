/*
 * Serializable wrapper whose location list starts empty, has no setter and is returned uncopied.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Locations implements Serializable {

    private List<Location> locations = new ArrayList<Location>();

    public List<Location> getLocations() {
        return locations;
    }
}
