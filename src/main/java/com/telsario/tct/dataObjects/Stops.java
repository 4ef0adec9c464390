/*
 * Holds a list of Stop objects, a map of extra properties that have no named field, and an integer
 * tag recording how the list was sorted. Nothing here sorts the list; the tag is only stored, so
 * code that reorders the list must update it.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stops implements Serializable {
	/**
	 * Values for sortedState. The constructor starts at UNSORTED.
	 */
	public static final int UNSORTED = 0;
	public static final int SORTED_BY_DISTANCE = 1;
	public static final int SORTED_BY_NAME = 2;

	private List<Stop> stops = new ArrayList<Stop>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	private int sortedState;
	
	public Stops()
	{
		sortedState = UNSORTED;
	}
	
	public List<Stop> getStops() {
	return stops;
	}
	
	public void setStops(List<Stop> stops) {
	this.stops = stops;
	}
	
	public Map<String, Object> getAdditionalProperties() {
	return this.additionalProperties;
	}
	
	public void setAdditionalProperty(String name, Object value) {
	this.additionalProperties.put(name, value);
	}
	
	public int getSortedState()
	{
		return this.sortedState;
	}
	
	public void setSortedState(int state)
	{
		this.sortedState = state;
	}
	
	/**
	 * Returns a new list of the stops whose operator matches, ignoring case, in the original
	 * order. The stored list is not changed, and the result is empty when nothing matches.
	 */
	public List<Stop> filterByOperator(String operator)
	{
		List<Stop> filteredStops = new ArrayList<Stop>();
		
		for(Stop stop : this.stops)
		{
			if(stop.getOperator().equalsIgnoreCase(operator))
			{
				filteredStops.add(stop);
			}
		}
		
		return filteredStops;
	}
}
