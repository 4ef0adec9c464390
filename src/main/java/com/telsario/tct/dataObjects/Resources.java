/*
 * Non-serializable wrapper whose resource list starts empty and is returned uncopied.
 */
package com.telsario.tct.dataObjects;

import java.util.ArrayList;
import java.util.List;

public class Resources {

    private List<Resource> resources = new ArrayList<Resource>();

    public List<Resource> getResources() {
        return resources;
    }
}
