/*
 * Serializable wrapper around a list that starts empty and has no accessor.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchItems implements Serializable {

    private List<SearchItem> searchItems = new ArrayList<SearchItem>();
}
