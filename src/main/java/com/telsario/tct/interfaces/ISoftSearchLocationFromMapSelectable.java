/*
 * Callback that receives a SearchItem chosen as a location from a map.
 */
package com.telsario.tct.interfaces;

import com.telsario.tct.dataObjects.SearchItem;

public interface ISoftSearchLocationFromMapSelectable
{
    void locationFromMapSelected(SearchItem searchItem);
}
