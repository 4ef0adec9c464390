/*
 * Holds a list of WayFinder objects and a map of extra properties that have no named field. The
 * list starts empty, but setWayFinders replaces it with whatever list is passed.
 */
package com.telsario.tct.dataObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WayFinders {

	private List<WayFinder> wayFinders = new ArrayList<WayFinder>();

	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	* 
	* @return
	* The wayFinders
	*/
	public List<WayFinder> getWayFinders() {
	return wayFinders;
	}
	
	/**
	* 
	* @param wayFinders
	* The WayFinders
	*/
	public void setWayFinders(List<WayFinder> wayFinders) {
	this.wayFinders = wayFinders;
	}

	public Map<String, Object> getAdditionalProperties() {
	return this.additionalProperties;
	}

	/**
	 * Storing a name that is already present overwrites its earlier value, as HashMap.put does.
	 */
	public void setAdditionalProperty(String name, Object value) {
	this.additionalProperties.put(name, value);
	}
	
}
