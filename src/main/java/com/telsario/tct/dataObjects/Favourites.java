/*
 * Holds a list of Favourite objects and a map of extra named values.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Favourites implements Serializable {

    /**
     * Starts as an empty list, but setFavourites may replace it with any list, null included,
     * which getFavourites then hands back as is.
     */
    private List<Favourite> favourites = new ArrayList<Favourite>();
    private Map<String, Object> additionalProperties = new HashMap<String,Object>();

    /**
     *
     * @return
     *     The favourites
     */
    public List<Favourite> getFavourites() {
        return favourites;
    }

    /**
     *
     * @param favourites
     *     The favourites
     */
    public void setFavourites(List<Favourite> favourites) {
        this.favourites = favourites;
    }

    /**
     * Returns the live map; a repeated name passed to setAdditionalProperty replaces the earlier
     * value.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
