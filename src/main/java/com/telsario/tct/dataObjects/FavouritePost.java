/*
 * Wraps a single Favourite in an outer object; the constructor stores it through setFavourite, and
 * the favourite can be replaced later.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class FavouritePost implements Serializable {

    private Favourite favourite;

    public FavouritePost(Favourite f){
        setFavourite(f);
    }

    public Favourite getFavourite() {
        return favourite;
    }

    public void setFavourite(Favourite favourite) {
        this.favourite = favourite;
    }
}
